/*
 * Lets the user send a text report about one brewery, identified by the pin extra of the launching
 * intent. onCreate fills in the name and email saved in private shared preferences. If the saved
 * values already pass validation, it locks the name field and hides the email field. Submitting
 * checks the name, email and comment, shows a dialog and stops at the first failure. Otherwise it
 * saves the name and email for next time, fills a Report and runs SendReportTask, which onDestroy
 * cancels.
 */
package cpcz.pivovary.cz.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Report;
import cpcz.pivovary.cz.task.SendReportTask;
import cpcz.pivovary.cz.utils.StringHelper;

public class BugReportActivity extends AppCompatActivity {

    private static final String TAG = "BugReportActivity";

    private TextView userNameView;
    private TextView emailView;
    private TextView commentView;

    private String pin;
    private Report report;
    private SharedPreferences prefs;

    private SendReportTask sendTask;

    private void submitReport() {
        // The Report is created on the first submit and reused by later attempts, with each field
        // set again before sending.
        if (report == null) {
            report = new Report();
        }

        String userName = userNameView.getText().toString();
        String userEmail = emailView.getText().toString();

        // pouze jeden radek pro jmeno
        userName = userName.split("\n")[0].trim();

        // pouze jeden radek pro email
        userEmail = userEmail.split("\n")[0].trim();

        // Names shorter than three characters after trimming are rejected: "Al" fails and "Ali"
        // passes. onCreate uses the same limit to decide whether the saved name is locked.
        if (userName.length() < 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BugReportActivity.this);
            builder.setMessage(getString(R.string.user_must_be_filled));
            builder.setNeutralButton(android.R.string.ok, null);
            builder.show();
            return;
        }

        if (!StringHelper.isValidEmail(userEmail)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BugReportActivity.this);
            builder.setMessage(getString(R.string.email_must_be_filled));
            builder.setNeutralButton(android.R.string.ok, null);
            builder.show();
            return;
        }

        // Unlike the name and email, the comment is neither cut to its first line nor trimmed
        // before the check.
        String comment = commentView.getText().toString();
        if (StringHelper.isStrEmpty(comment)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BugReportActivity.this);
            builder.setMessage(getString(R.string.report_must_be_filled));
            builder.setNeutralButton(android.R.string.ok, null);
            builder.show();
            return;
        }

        // Both values are saved before the send starts, so they are kept even if sending fails;
        // onCreate reads them back with the same keys.
        prefs.edit().putString("cpcz.input_user_key", userName).apply();
        prefs.edit().putString("cpcz.input_mail_key", userEmail).apply();
        report.setUserName(userName);
        report.setUserMail(userEmail);
        report.setComment(commentView.getText().toString());
        report.setPin(pin);

        // Each submit starts a new task, and only the latest one is held for cancellation in
        // onDestroy.
        sendTask = new SendReportTask(BugReportActivity.this);
        sendTask.execute(report);
    }

    public void onCancelClicked(View view) {
        Intent showContent = new Intent(BugReportActivity.this, BreweryDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to a detail activity that is already in the task and
        // closes this screen, rather than stacking a new detail screen; no pin extra is passed.
        showContent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(showContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report);

        Intent intent = getIntent();
        this.pin = intent.getStringExtra("cpcz.brewery_pin");
        // This is the same preference file and the same keys that submitReport writes.
        prefs = getApplicationContext().getSharedPreferences("cpcz.input_key", MODE_PRIVATE);

        String user = prefs.getString("cpcz.input_user_key", "");
        String email = prefs.getString("cpcz.input_mail_key", "");

        userNameView = findViewById(R.id.edit_user);
        emailView = findViewById(R.id.edit_email);
        commentView = findViewById(R.id.edit_comment);

        userNameView.setText(user);
        emailView.setText(email);

        // zobrazit rule jen v pripade ze nejsou data
        if (user.length() >= 3) {
            // Removing the key listener makes the saved name read-only, and the grey background
            // marks it as locked.
            userNameView.setKeyListener(null);
            userNameView.setBackgroundColor(getResources().getColor(R.color.col_edit_readonly));
            emailView.setFocusable(true);
        }
        // A valid saved email hides its field; submitReport still reads the field's text, which
        // holds the saved value.
        if (StringHelper.isValidEmail(email)) {
            emailView.setVisibility(View.GONE);
            commentView.setFocusable(true);
        }
        // The rules text is hidden only when both the saved name and the saved email pass their
        // checks.
        if (user.length() >= 3 && StringHelper.isValidEmail(email)) {
            findViewById(R.id.text_rules).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (sendTask != null) {
            // Cancels a pending or running send when the screen is destroyed; passing true allows
            // its thread to be interrupted.
            sendTask.cancel(true);
        }
        super.onDestroy();
    }

    public void onSubmitClicked(View view) {
        submitReport();
    }
}
