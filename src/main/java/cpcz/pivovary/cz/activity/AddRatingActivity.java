/*
 * Collects a rating, the author's name and email, and a comment for a brewery or for one beer,
 * then sends them with SendRatingTask. Intent extras set the type ("tasted" means a beer;
 * otherwise the brewery is rated or commented on) and the brewery pin; beers also carry an idd and
 * a name. The name and email are prefilled from a private preferences file, and fields that
 * already hold valid values are locked or hidden. Submitting validates the input, saves the name
 * and email back to that file, fills the Comment and starts the task; onDestroy cancels it.
 */
package cpcz.pivovary.cz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Comment;
import cpcz.pivovary.cz.task.SendRatingTask;
import cpcz.pivovary.cz.utils.StringHelper;

/**
 * Aktivita pro zadani hodnoceni piva.
 */
public class AddRatingActivity extends
        AppCompatActivity {
    private static final String TAG = "AddRatingActivity";

    // hodnoceni/komentar
    private Comment comment;
    /**
     * The input views are kept in fields because validateAndSubmit reads them later.
     */
    private TextView userNameView;
    private TextView emailView;
    private TextView commentView;
    private RatingBar ratingBar;

    /**
     * Private preferences file "cpcz.input_key", holding the last accepted user name and email.
     */
    private SharedPreferences prefs;

    /**
     * Kept so that onDestroy can cancel a send that is still running.
     */
    private SendRatingTask sendRatingTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        comment = new Comment();

        setContentView(R.layout.activity_add_rating);

        // The type extra decides the idd, the name, the header, the prompt and the hint below.
        comment.setType(getIntent().getStringExtra("cpcz.rating_type"));
        comment.setPin(getIntent().getStringExtra("cpcz.brewery_pin"));

        // For beers, the idd extra arrives as a String and is parsed here. For brewery types, idd
        // is 0 and the name is empty.
        comment.setIdd((comment.getType().equals("tasted") ? Integer.valueOf(getIntent().getStringExtra("cpcz.beer_idd")) : 0));
        comment.setName((comment.getType().equals("tasted") ? getIntent().getStringExtra("cpcz.beer_name") : ""));

        prefs = getApplicationContext().getSharedPreferences("cpcz.input_key", Context.MODE_PRIVATE);

        TextView textHeader = findViewById(R.id.dialog_title);
        assert textHeader != null;
        // Only the "comment" type gets the comment header; every other type gets the rating
        // header.
        textHeader.setText(getString((comment.getType().equals("comment") ? R.string.comment_label : R.string.rating_label)));

        comment.setUserName(prefs.getString("cpcz.input_user_key", ""));
        comment.setUserMail(prefs.getString("cpcz.input_mail_key", ""));

        userNameView = findViewById(R.id.edit_user);
        assert userNameView != null;
        emailView = findViewById(R.id.edit_email);
        assert emailView != null;
        final TextView txtRated = findViewById(R.id.edit_rated);
        assert txtRated != null;
        commentView = findViewById(R.id.edit_comment);
        assert commentView != null;

        userNameView.setText(comment.getUserName());
        emailView.setText(comment.getUserMail());
        // A stored name of 3 or more characters is the same minimum that validateAndSubmit
        // enforces. Such a name is treated as settled: removing the key listener makes the field
        // uneditable, and its background is greyed.
        if (comment.getUserName().length() >= 3) {
            userNameView.setKeyListener(null);
            userNameView.setBackgroundColor(getResources().getColor(R.color.col_edit_readonly));
            emailView.setFocusable(true);
        }
        // A valid stored email hides its field completely. Its text is still set, so submit reads
        // the stored address.
        if (StringHelper.isValidEmail(comment.getUserMail())) {
            emailView.setVisibility(View.GONE);
            commentView.setFocusable(true);
        }
        // The rules text is hidden only when both the name and the email are already valid.
        if (comment.getUserName().length() >= 3 && StringHelper.isValidEmail(comment.getUserMail())) {
            TextView textRules = findViewById(R.id.text_rules);
            assert textRules != null;
            textRules.setVisibility(View.GONE);
            commentView.setFocusable(true);
        }

        txtRated.setText(getString((comment.getType().equals("tasted") ? R.string.rating_how_beer : R.string.rating_how_brewery)));

        // The hint is chosen in this order: "tasted" gets the beer hint followed by the beer name,
        // "rating" gets the brewery rating hint, and anything else gets the comment hint.
        commentView.setHint((comment.getType().equals("tasted") ? getString(R.string.rating_beer_hint) + " " + comment.getName() : getString((comment.getType().equals("rating") ? R.string.rating_brewery_hint : R.string.comment_brewery_hint))));

        ratingBar = findViewById(R.id.ratingbar);
        assert ratingBar != null;
    }

    @Override
    protected void onDestroy() {
        // cancel(true) makes AsyncTask skip onPostExecute, so no result reaches a destroyed
        // activity.
        if (sendRatingTask != null) {
            sendRatingTask.cancel(true);
        }
        super.onDestroy();
    }

    private void validateAndSubmit() {
        String userName = userNameView.getText().toString();
        // Only the first line is kept, trimmed; for example, "Jan \nx" becomes "Jan".
        String[] tokens = userName.split("\n");
        userName = tokens[0].trim();
        String email = emailView.getText().toString();
        tokens = email.split("\n");
        email = tokens[0].trim();
        // The comment is stored untrimmed; trimming is used only for the length check.
        String commentText = commentView.getText().toString();

        // The checks run in a fixed order, and only the first failure shows its dialog. A rating
        // of 3 with a 19-character comment therefore shows comment_must_be_filled. A rating of 0
        // shows rating_must_be_filled whatever the other fields hold.
        if (ratingBar.getRating() == 0) {
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            String msg = getString(R.string.rating_must_be_filled);
            b.setMessage(msg);
            b.setNeutralButton(android.R.string.ok, null);
            b.show();
        } else if (userName.length() < 3) {
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            String msg = getString(R.string.user_must_be_filled);
            b.setMessage(msg);
            b.setNeutralButton(android.R.string.ok, null);
            b.show();
        } else if (!(StringHelper.isValidEmail(email))) {
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            String msg = getString(R.string.email_must_be_filled);
            b.setMessage(msg);
            b.setNeutralButton(android.R.string.ok, null);
            b.show();
        } else if (commentText.trim().length() < 20) {
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            String msg = getString(R.string.comment_must_be_filled);
            b.setMessage(msg);
            b.setNeutralButton(android.R.string.ok, null);
            b.show();
        } else {
            //ulozeni do preferenci
            prefs.edit().putString("cpcz.input_user_key", userName).apply();
            prefs.edit().putString("cpcz.input_mail_key", email).apply();


            comment.setRating(ratingBar.getRating());
            comment.setUserName(userName);
            comment.setUserMail(email);
            comment.setComment(commentText);

            // A new task is created for each accepted submit, replacing the field's earlier
            // reference.
            sendRatingTask = new SendRatingTask(this);
            sendRatingTask.execute(comment);
        }
    }

    public void onCancelClicked(View view) {
        // CLEAR_TOP with SINGLE_TOP returns to an existing BreweryDetailActivity, which gets this
        // intent through onNewIntent, and closes the activities above it, this one included.
        Intent intent = new Intent(this, BreweryDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Like onCancelClicked, this has the public (View) form used by android:onClick handlers.
     */
    public void onSubmitClicked(View view) {
        validateAndSubmit();
    }
}
