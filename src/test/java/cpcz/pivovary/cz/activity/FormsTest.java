/*
 * Robolectric tests of three input forms: the rating form, the bug report and the import form.
 * Each test first submits input that is wrong in one field at a time and expects that field's
 * message from submit. It then submits valid input and checks the result code, the toast, what
 * Host's server recorded, or what landed in preferences. Helpers such as submit, sync, open, list,
 * row, ws and stored come statically from BreweryDetailActivityTest. Failures leave the form open,
 * so one form instance serves every rejected attempt.
 */
package cpcz.pivovary.cz.activity;

import static cpcz.pivovary.cz.activity.BreweryDetailActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.ListFragment;

import cpcz.pivovary.cz.AppTestRunner;
import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.Host;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Brewery;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FormsTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences input() {
        // The private preferences file where the remembered sender name and e-mail are kept.
        return app.getSharedPreferences("cpcz.input_key", Context.MODE_PRIVATE);
    }

    @Test
    public void ratingFromTheDetailIsCheckedPostedShownStoredAndItsSenderRemembered() throws Exception {
        sync();
        BreweryDetailActivity detail = openLoaded("hruskovice");
        click(detail, R.id.item_layout_vote);
        // The intent is kept so the form's result can be fed back to the detail later.
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("rating", started.intent.getStringExtra("cpcz.rating_type"));
        AddRatingActivity form = rating(started.intent, 0);
        // Name and e-mail carry surrounding whitespace and a second line. comment19 is 19
        // characters long.
        String name = " Jana \nNová";
        String mail = " jana.nova@example.cz \n";
        String comment19 = "Pivo bylo příjemné.";

        // With no stars set, the rating check fires first, even though every text field is valid.
        assertEquals(app.getString(R.string.rating_must_be_filled), submit(form, name, mail, comment19 + "!"));
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(2);
        assertEquals(app.getString(R.string.user_must_be_filled), submit(form, "Al", mail, comment19 + "!"));
        assertEquals(app.getString(R.string.email_must_be_filled), submit(form, name, "jana@example", comment19 + "!"));
        // Trimmed, this comment is 19 characters and is rejected. The accepted submit below trims
        // to 20 (with the "!"), so 20 passes where 19 fails.
        assertEquals(app.getString(R.string.comment_must_be_filled), submit(form, name, mail, "  " + comment19 + " \n"));
        assertFalse(form.isFinishing());
        // name and e-mail keep their first line, trimmed; the comment counts trimmed
        submit(form, name, mail, "  " + comment19 + "!\n");
        // The post is asynchronous; the form finishes only after the answer arrives.
        Host.idleUntil(form::isFinishing);
        assertEquals(Constants.RESULT_RATING_BREWERY_OK, shadowOf(form).getResultCode());

        // Robolectric does not deliver the form's result by itself, so it is handed to the detail
        // here.
        shadowOf(detail).receiveResult(started.intent, Constants.RESULT_RATING_BREWERY_OK, null);
        assertEquals(detail.getString(R.string.rating_added), ShadowToast.getTextOfLatestToast());
        ListFragment comments = list(detail, "commentsFragment");
        String ratings = detail.getString(R.string.ratings_count, 4);
        // The rating summary and the comment list refresh separately, so the wait holds until both
        // show the new state.
        Host.idleUntil(() -> text(detail, R.id.text_ratings).equals(ratings)
                && count(comments) > 0 && text(row(comments, 0), R.id.text_name).equals("Jana"));
        assertEquals(ratings, text(detail, R.id.text_ratings));
        assertEquals("3.5", text(detail, R.id.text_rating));
        // After voting, the vote item no longer accepts clicks.
        assertFalse(detail.findViewById(R.id.item_layout_vote).isClickable());
        assertEquals("Jana", text(row(comments, 0), R.id.text_name));
        // SetRatingViewTask stores the WS answer under the brewery's pin
        Brewery brewery = stored("hruskovice");
        assertEquals(3.5f, brewery.getRating(), 0.001);
        assertEquals(4, brewery.getRatings());
        // The stored rated value is the 2 set on the RatingBar.
        assertEquals(2, brewery.getRated());

        // The comment spinner opens a second rating form. It is prefilled with the remembered name
        // and hides the e-mail field.
        click(detail, R.id.spinner_comment);
        AddRatingActivity next = rating(shadowOf(detail).getNextStartedActivityForResult().intent, 0);
        assertEquals("Jana", text(next, R.id.edit_user));
        assertEquals(View.GONE, next.findViewById(R.id.edit_email).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bugReportFromTheDetailChecksNameEmailTextInOrderThenIsPostedAndToasted() throws Exception {
        sync();
        BreweryDetailActivity detail = open("zlaty-cap");
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_bug));
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        BugReportActivity form = Robolectric.buildActivity(BugReportActivity.class, started).setup().get();
        String name = " Petr Malý \n";
        String mail = " petr.maly@example.cz";

        // The first line, trimmed, is "Al" and is rejected, even though the whole string is
        // longer.
        assertEquals(app.getString(R.string.user_must_be_filled), submit(form, " Al \nPetr", mail, "Špatná adresa."));
        assertEquals(app.getString(R.string.email_must_be_filled), submit(form, name, "petr.maly@", "Špatná adresa."));
        // A report of only whitespace and newlines fails the text check.
        assertEquals(app.getString(R.string.report_must_be_filled), submit(form, name, mail, " \n "));
        assertFalse(form.isFinishing());

        submit(form, name, mail, "Špatná adresa.");
        Host.idleUntil(form::isFinishing);
        assertEquals(Constants.RESULT_REPORT_OK, shadowOf(form).getResultCode());
        shadowOf(detail).receiveResult(started, shadowOf(form).getResultCode(), null);
        assertEquals(detail.getString(R.string.report_added), ShadowToast.getTextOfLatestToast());
        // Reads, through the ws reflection helper, the first "report" record kept by Host's
        // server.
        Object report = ((Map<String, List<?>>) ws(ws(ws(Host.class, "server"), "data"), "recs")).get("report").get(0);
        // The record holds the trimmed name and e-mail, the brewery pin and the report text.
        assertEquals("{pid=zlaty-cap, user=Petr Malý, email=petr.maly@example.cz, comment=Špatná adresa., dev=NONE}", ws(report, "f").toString());
    }

    @Test
    public void importFormChecksNameEmailUidInOrderThenStoresThemAndTheUid() {
        // This instance takes only the failing submits and is checked again at the end.
        SetImportActivity form = Robolectric.buildActivity(SetImportActivity.class).setup().get();
        assertEquals(app.getString(R.string.user_must_be_filled), submit(form, "Al", "jana.nova@example.cz", "demo-import-1"));
        assertEquals(app.getString(R.string.email_must_be_filled), submit(form, "Jana", "jana.nova@example", "demo-import-1"));
        // A blank uid fails with the report message.
        assertEquals(app.getString(R.string.report_must_be_filled), submit(form, "Jana", "jana.nova@example.cz", "  "));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // No uid may be stored after rejected input.
        assertFalse(prefs.contains("cpcz.import_uid"));

        SetImportActivity next = Robolectric.buildActivity(SetImportActivity.class).setup().get();
        // A fresh form; submit returns null when no error appears, and each field is stored
        // trimmed.
        assertNull(submit(next, "Jana Nová \n", " jana.nova@example.cz", " demo-import-1 \n"));
        assertTrue(next.isFinishing());
        assertEquals("Jana Nová", input().getString("cpcz.input_user_key", null));
        assertEquals("jana.nova@example.cz", input().getString("cpcz.input_mail_key", null));
        assertEquals("demo-import-1", prefs.getString("cpcz.import_uid", null));
        // The -9 default makes sure the value was actually written as DEF_SYNC_NEXT, not merely
        // absent.
        assertEquals(Constants.DEF_SYNC_NEXT, prefs.getLong("cpcz.sync_last", -9));
        // a failed check leaves the form open under its dialog, as in the other two forms
        assertFalse("the import form closed after a failed check", form.isFinishing());
    }
}
