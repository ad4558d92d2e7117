package cpcz.pivovary.cz;

/**
 * Build values. WS_KEY goes to the web service with every write (&wk=).
 */
public final class BuildConfig
{
    public static final String WS_KEY = System.getProperty("cpcz.ws_key", "");
}
