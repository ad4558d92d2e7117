/*
 * A screen hosting the message list fragment set up for latest messages. onCreate reuses the
 * fragment restored under tag "messageFragment" or adds a new one with the DEF_MESSAGE_TYPE_LAST
 * argument. onStart stores the current read time in seconds in the default preferences and sets
 * AppController.countNewsMessage to -1.
 */
package cpcz.pivovary.cz.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cpcz.pivovary.cz.AppController;
import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;

public class MessagesLatestActivity
        extends AppCompatActivity {

    private static final String TAG = MessagesLatestActivity.class.getSimpleName();

    private MessageListActivity listFragment;

    private void tryAgainClicked(View v) {
        // Restarts the fragment's download; if still offline, reloadMessages shows the connection
        // layout again.
        listFragment.reloadMessages();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages);

        setupActionBar();

        // Looking the fragment up by tag first avoids adding a second copy when the activity is
        // recreated and the fragment is restored.
        if( (listFragment = (MessageListActivity) getSupportFragmentManager().findFragmentByTag("messageFragment")) == null) {

            listFragment = new MessageListActivity();
            Bundle args = new Bundle();
            args.putInt("cpcz.newspaper_type_key", Constants.DEF_MESSAGE_TYPE_LAST);

            listFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_messages, listFragment, "messageFragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // set the last read time
        PreferenceManager.getDefaultSharedPreferences((getApplicationContext())).edit().putLong("cpcz.last_newspaper_readtime", System.currentTimeMillis() / 1000).apply();
        // set to situation: no news
        AppController.countNewsMessage = -1;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
