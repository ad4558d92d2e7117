package cpcz.pivovary.cz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cpcz.pivovary.cz.data.FilterData;

import java.net.URI;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.ws.BreweryWsServer;

/**
 * Plays the part of Android and of the outside world around the app under Robolectric: the
 * brewery web-service stand-in on loopback (the port of the setting cpcz.ws_url), the services
 * that the app starts and the main loop. The app's own classes do the work.
 */
public final class Host {
    private static BreweryWsServer server;

    private Host() {
    }

    /**
     * A fresh web-service stand-in with the data file's state, the app's shared state reset and the
     * device's id (ANDROID_ID) given, as Android gives it on first boot.
     */
    public static void start() throws Exception {
        stop();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        server = BreweryWsServer.start(URI.create(Constants.WS_URL).getPort());
        AppController.countNewsComment = 0;
        AppController.countNewsMessage = 0;
        AppController.isUnreadCountDownloaded = false;
        AppController.isAlreadySynced = false;
        AppController.isFilterChanged = false;
        AppController.tryAgainSync = 0;
        FilterData.reset();
    }

    /** The web service goes away, as when its server is down. */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs each service that the app has started, as Android would, then delivers what they sent. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        }
        idle();
    }

    /** Delivers what waits on the main loop. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background tasks run and delivers their results until done holds (10 s at most). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
