/*
 * A form that collects a user name, an e-mail and an import UID. onCreate fills it from the
 * "cpcz.input_key" preferences, locks the name once a name of 3 or more characters is stored, and
 * hides the e-mail once a valid one is stored. onSubmitClicked validates the fields in order and
 * shows an alert for the first failure. Otherwise it saves the name and e-mail to those
 * preferences, and the import UID and "cpcz.sync_last" set to DEF_SYNC_NEXT to the default
 * preferences, then finishes.
 */
package cpcz.pivovary.cz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.utils.StringHelper;

public class SetImportActivity
        extends AppCompatActivity {
    private static final String TAG = SetImportActivity.class.getSimpleName();

    /**
     * A named preferences file separate from the default preferences that hold the import UID and
     * sync value.
     */
    private SharedPreferences preferences;

    private TextView userField;
    private TextView emailField;
    private TextView importUidField;

    private void validateAndSave()
    {
        // Only the first line of each field is kept, trimmed: "abc\nxyz " becomes "abc".
        String user = userField.getText().toString().split("\n")[0].trim();
        String email = emailField.getText().toString().split("\n")[0].trim();
        String importUid = importUidField.getText().toString().split("\n")[0].trim();

        // Checks run in order (name of at least 3 characters, valid e-mail, non-empty import UID),
        // and only the first failure is reported.
        if (user.length() < 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.user_must_be_filled));
            builder.setNeutralButton(android.R.string.ok, null);
            builder.show();
        } else
            // e-mail validity
            if (!StringHelper.isValidEmail(email)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.email_must_be_filled));
                builder.setNeutralButton(android.R.string.ok, null);
                builder.show();
            } else
                // text message
                if (StringHelper.isStrEmpty(importUid)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.report_must_be_filled));
                    builder.setNeutralButton(android.R.string.ok, null);
                    builder.show();
                } else {
                    // set the new values
                    preferences.edit().putString("cpcz.input_user_key", user).apply();
                    preferences.edit().putString("cpcz.input_mail_key", email).apply();

                    // store the import UID
                    PreferenceManager.getDefaultSharedPreferences((getApplicationContext())).edit().putString("cpcz.import_uid", importUid).apply();

                    // store the last sync time
                    PreferenceManager.getDefaultSharedPreferences((getApplicationContext())).edit().putLong("cpcz.sync_last", Constants.DEF_SYNC_NEXT).apply();
                    finish();

                }

    }


    public void onCancelClicked(View v)
    {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_import);

        // Private to the app and used for the stored name and e-mail.
        preferences = getApplicationContext().getSharedPreferences("cpcz.input_key", Context.MODE_PRIVATE);

        String sUser = preferences.getString("cpcz.input_user_key", "");
        String sEmail = preferences.getString("cpcz.input_mail_key", "");

        userField = findViewById(R.id.edit_user);
        emailField = findViewById(R.id.edit_email);
        importUidField = findViewById(R.id.edit_comment);

        userField.setText(sUser);
        emailField.setText(sEmail);

        // Same 3-character limit as validateAndSave: removing the key listener makes a stored name
        // read-only.
        if (sUser.length() >= 3) {
            userField.setKeyListener(null);
            userField.setBackgroundColor(getResources().getColor(R.color.col_edit_readonly));
            emailField.setFocusable(true);
        }

        if (StringHelper.isValidEmail(sEmail)) {
            // The hidden field still holds the stored e-mail, so the e-mail check in
            // validateAndSave passes.
            emailField.setVisibility(View.GONE);
            importUidField.setFocusable(true);
        }

        // hide the rules
        if ((sUser.length() >= 3) && StringHelper.isValidEmail(sEmail)) {
            findViewById(R.id.text_rules).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View, the signature a layout click handler needs.
     */
    public void onSubmitClicked(View v) {
        // test the input data and store them in the preferences
        validateAndSave();
    }

}
