/*
 * Hosts a comment list fragment in latest-comments mode, records in shared preferences when the
 * screen was last opened, and resets a shared counter each time it starts.
 */
package cpcz.pivovary.cz.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cpcz.pivovary.cz.AppController;
import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;

public class CommentsLatestActivity extends AppCompatActivity
{
	private static final String TAG = "CommentsLatestActivity";

	private CommentListActivity commentListFragment;

	private void configureActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void tryAgainClicked(View view)
	{
		commentListFragment.reloadComment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		configureActionBar();

		// After recreation the retained fragment is found by its tag. It is only created and added
		// when absent, which avoids a duplicate and keeps the list it already loaded.
		commentListFragment = (CommentListActivity) getSupportFragmentManager().findFragmentByTag("commentsFragment");

		if (commentListFragment == null)
		{
			commentListFragment = new CommentListActivity();

			Bundle arguments = new Bundle();
			// The fragment maps any key other than DEF_COMMENT_TYPE_PID to LatestComments.
			arguments.putInt("cpcz.comment_type_key", Constants.DEF_COMMENT_TYPE_LAST);
			commentListFragment.setArguments(arguments);

			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_comments, commentListFragment, "commentsFragment")
				.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	 {
	    switch (item.getItemId())
	    {
		    // Respond to the action bar's Up/Home button
		    case android.R.id.home:
			    // Up closes this screen instead of navigating to a parent activity.
			    finish();
			    return true;
	    }
	    return super.onOptionsItemSelected(item);
	 }

	@Override
	protected void onStart()
	{
		super.onStart();

		// remember timestamp of last opening
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = prefs.edit();
		// Stored in seconds since the epoch, and rewritten every time the screen becomes visible.
		editor.putLong("cpcz.last_comments_readtime", System.currentTimeMillis() / 1000L);
		editor.apply();

		AppController.countNewsComment = -1;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
