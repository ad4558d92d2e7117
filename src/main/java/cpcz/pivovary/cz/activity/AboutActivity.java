/*
 * Builds the about dialog: it inflates the about layout without a title bar, fills its text views
 * from HTML string resources, and adds the app version, the last database update and the user's
 * mobile UID from the default shared preferences. Two text views open external pages through
 * ACTION_VIEW intents: one opens the store page of this package, and the other opens a statistics
 * address built from the UID. If no app can handle either intent, a short toast appears instead.
 * The OK button dismisses the dialog.
 */
package cpcz.pivovary.cz.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;

/**
 * Aktivita, zobrazující informace aplikaci/pivovaru.
 */
public class AboutActivity extends DialogFragment {
    private static final String TAG = "AboutActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, because the dialog supplies the container once this method
        // returns.
        View view = inflater.inflate(R.layout.dialog_about, null);

        // A window feature only takes effect before content is added to the window, so the title
        // is removed here, while the view is still being built.
        Window window = getDialog().getWindow();
        if (window != null) window.requestFeature(Window.FEATURE_NO_TITLE);

        final TextView txtAboutLink = view.findViewById(R.id.about_text_link);
        assert txtAboutLink != null;
        txtAboutLink.setText(Html.fromHtml(getString(R.string.about_link)));
        // LinkMovementMethod makes the anchors inside the HTML text respond to taps.
        txtAboutLink.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView txtAboutGPlay = view.findViewById(R.id.about_text_gplay);
        assert txtAboutGPlay != null;
        txtAboutGPlay.setText(Html.fromHtml(getString(R.string.about_gplay)));
        txtAboutGPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=cpcz.pivovary.cz"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.no_open_market), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // vytahnuti verze aplikace
        try {
            TextView txtVersion = view.findViewById(R.id.about_text_version);
            assert txtVersion != null;

            // If the fragment is detached, getActivity() is null and the version line keeps the
            // text from the layout.
            Context context = getActivity();
            if (context != null) {
                // The lookup asks for no extra flags (0) and only versionName is used. A
                // NameNotFoundException for the app's own package is swallowed, which leaves the
                // line unchanged.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                txtVersion.setText(getString(R.string.about_version, packageInfo.versionName));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final TextView txtUpdated = view.findViewById(R.id.about_text_updated);
        assert txtUpdated != null;
        // An empty string is inserted when no database update has been recorded yet.
        txtUpdated.setText(Html.fromHtml(getString(R.string.about_db_updated, sPref.getString("cpcz.last_update_db", ""))));

        // unikatni UID uzivatele
        final TextView txtReid2 = view.findViewById(R.id.about_text_reid2);
        assert txtReid2 != null;
        // Shows "NONE" when no UID has been stored.
        txtReid2.setText(sPref.getString("cpcz.mobile_uid", "NONE"));

        // link na statistiky
        final TextView txtStat = view.findViewById(R.id.about_text_stat);
        assert txtStat != null;
        // Constants.LINK_STAT is filled with the platform name and the UID; the click handler
        // below rebuilds the same address, so the shown and the opened links match.
        String strUrl = String.format(Constants.LINK_STAT, "android", sPref.getString("cpcz.mobile_uid", "NONE"));
        txtStat.setText(Html.fromHtml(getString(R.string.about_stat, strUrl)));

        txtStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Preferences are read again at click time instead of reusing strUrl, so the
                // current UID is used.
                String strStatUrl = String.format(Constants.LINK_STAT, "android", prefs.getString("cpcz.mobile_uid", "NONE"));
                Uri uri = Uri.parse(strStatUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getString(R.string.no_open_market), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button button = view.findViewById(R.id.button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        return view;
    }

}
