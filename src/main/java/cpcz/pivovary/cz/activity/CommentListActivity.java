/*
 * A list fragment that pages brewery comments from a REST client into one list and shows them
 * through CommentListAdapter. reloadComment clears the list and calls downloadComments for the
 * first page. After that, the adapter calls downloadMoreComments as rows near the end are drawn,
 * and each call asks for the next page starting at the current list size. Each
 * DownloadCommentsTask appends its page on the main thread, then swaps the progress view for the
 * list. setRetainInstance keeps the list and any running task when the activity is recreated, and
 * onActivityCreated puts the progress view back if a task is still running.
 */
package cpcz.pivovary.cz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Comment;
import cpcz.pivovary.cz.utils.Network;
import cpcz.pivovary.cz.utils.StringHelper;
import cpcz.pivovary.cz.utils.Utility;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommentListActivity extends ListFragment implements CommentListAdapter.DownloadListener
{
	private final static String TAG = "CommentListActivity";

	/**
	 * LatestComments rows open the brewery detail and page without limit, while RatingComments
	 * does a single read and its rows are not clickable.
	 */
	public enum CommentType
	{
		LatestComments,
		RatingComments
	};

	protected View progressLayout;
	protected View layoutList;
	private String breweryPin;
	/**
	 * Passed by reference to the adapter, so additions here appear once notifyDataSetChanged is
	 * called. Its size is also the offset of the next page.
	 */
	private List comments = new ArrayList();
	private int lastRequestedCount = 0; // last commentsCount where download was requested
	private DownloadCommentsTask downloadTask;
	private CommentType commentType;

	/**
	 * When true, onActivityCreated skips the initial reload.
	 */
	public boolean isDownloadedComments = false;


	/**
	 * Returns early when the list already has the requested state, so the fade animations are not
	 * replayed. A hidden list uses INVISIBLE rather than GONE, so it keeps its layout space.
	 */
	private void switchListVisibility(boolean shown, boolean animate)
	{
		int visibility = layoutList.getVisibility();
		if ((shown && visibility == View.VISIBLE) || (!shown && visibility != View.VISIBLE))  {
			return;
		}
		if (shown) {
			if (animate) {
				progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				layoutList.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			progressLayout.setVisibility(View.GONE);
			layoutList.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				layoutList.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			progressLayout.setVisibility(View.VISIBLE);
			layoutList.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * Start download comments from the first comment in the current brewery
	 */
	private void downloadComments()
	{
		// Runs only when no task object exists; reloadComment clears the field first. The page
		// size is DEF_COMMENT_READ_PID for ratings and DEF_COMMENT_READ_FIRST otherwise. All
		// arguments are passed as strings and parsed back in doInBackground.
		if (downloadTask == null) {
			setListShownNoAnimation(false);
			lastRequestedCount = 0;
			downloadTask = new DownloadCommentsTask(getActivity());
			downloadTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					String.valueOf(breweryPin),
					String.valueOf(0),
					String.valueOf((commentType == CommentType.RatingComments) ? Constants.DEF_COMMENT_READ_PID : Constants.DEF_COMMENT_READ_FIRST));
		}
	}

	@Override
	public void downloadMoreComments()
	{
		// Starts a task when none exists, or when the previous one is not running and the list has
		// grown since the last request. Example: the first page gives 20 comments, so offset 20 is
		// requested and lastRequestedCount becomes 20. If that page is empty the size stays 20,
		// and later calls request nothing, which ends paging.
		if (downloadTask == null || (downloadTask.getStatus() != AsyncTask.Status.RUNNING &&  // download thread is running, so just wait
				lastRequestedCount != comments.size())) // we already requested these comments
		{
			lastRequestedCount = comments.size();
			downloadTask = new DownloadCommentsTask(getActivity());
			downloadTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					String.valueOf(breweryPin),
					String.valueOf(comments.size()),
					String.valueOf(Constants.DEF_COMMENT_READ_NEXT));
		}
	}

	// ===========================================================
	// Fragment Lifecycle
	// ===========================================================

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// A new adapter is built on each activity creation, but it wraps the same retained list.
		setListAdapter(new CommentListAdapter(getActivity(), comments, commentType, this));

		// In case this fragment was restarted, we should check possible running tasks
		if (downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			if (isDownloadedComments == false)
				reloadComment();
		}
		else
		{
			// A task from before the restart is still running, so the progress stays visible until
			// its onPostExecute reveals the list.
			setListShownNoAnimation(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it comments and downloadTask, across configuration
		// changes.
		setRetainInstance(true);

		Bundle arguments = getArguments();
		if (arguments != null) {
			breweryPin = arguments.getString("cpcz.brewery_pin");
			// The default key maps to RatingComments, and any key other than DEF_COMMENT_TYPE_PID
			// gives LatestComments.
			int commentTypeKey = arguments.getInt("cpcz.comment_type_key", Constants.DEF_COMMENT_TYPE_PID);
			commentType = (commentTypeKey == Constants.DEF_COMMENT_TYPE_PID) ? CommentType.RatingComments : CommentType.LatestComments;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.list_comments, container, false);

		progressLayout = rootView.findViewById(R.id.progress_list_layout);
		layoutList = rootView.findViewById(R.id.layout_list);

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		if (downloadTask != null) {
			// A cancelled AsyncTask does not get onPostExecute, so a late page is not added.
			downloadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		try
		{
			// Only latest-comment rows navigate. A row with an empty pin shows a toast instead.
			if (commentType == CommentType.LatestComments)
			{
				String pin = ((Comment) comments.get(position)).getPin();
				if (StringHelper.isStrEmpty(pin) == true)
				{
					Toast.makeText(this.getActivity(), this.getString(R.string.no_detail_brewery), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent(this.getActivity(), BreweryDetailActivity.class);
					intent.putExtra("cpcz.brewery_pin", pin);
					Context ctx = getActivity();
					if (ctx != null) {
						ctx.startActivity(intent);
					}
				}
			}
		}
		catch (NullPointerException e)
		{ }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if (commentType == CommentType.RatingComments)
		{
			// Rating rows get no click handler and a transparent selector, so pressing them shows
			// no highlight.
			getListView().setOnItemClickListener(null);
			getListView().setSelector(android.R.color.transparent);
		}
	}

	// functions related to downloading ratings

	public void reloadComment()
	{
		// With a network available, the connection-error layout is hidden and the list is reloaded
		// from offset 0. Without one, that layout is shown and the current list is left as it is.
		View rootView = getView();
		FragmentActivity activity = getActivity();
		if (activity != null && Network.isNetworkAvailable(activity)) {
			if (commentType == CommentType.RatingComments) {
				rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			}
			rootView.findViewById(R.id.connect_layout).setVisibility(View.GONE);

			// An earlier task still running is cancelled, so its page is not added to the new list.
			if (downloadTask != null) {
				downloadTask.cancel(true);
			}
			downloadTask = null;
			comments.clear();
			downloadComments();
		} else {
			rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.connect_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListShown(boolean value)
	{
		// Routes ListFragment's show and hide calls to this layout's own progress and list views.
		switchListVisibility(value, true);
	}

	@Override
	public void setListShownNoAnimation(boolean value)
	{
		switchListVisibility(value, false);
	}

	// ===========================================================
	// Nested classes
	// ===========================================================

	private class DownloadCommentsTask extends AsyncTask<String, Void, List<Comment>>
	{

		private Context context;

		private DownloadCommentsTask(Activity activity)
		{
			WeakReference<Activity> activityReference = new WeakReference<Activity>(activity);
			context = activityReference.get();
		}

		@Override
		protected List<Comment> doInBackground(String... params)
		{
			try
			{
				// The pin, offset and count arrive as strings. Any exception is printed and null
				// is returned.
				return BreweryRestClient.getRatingsWithComments(String.valueOf(params[0]), Integer.valueOf(params[1]), Integer.valueOf(params[2]));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Null marks a failed download, so onPostExecute adds nothing but still reveals the
			// list.
			return null;
		}

		@Override
		protected void onPostExecute(List<Comment> result)
		{
			// no context, nothing to update
			if (context == null) {
				return;
			}
			// The rows are added before notifyDataSetChanged, so the adapter sees the new count.
			if (result != null)
			{
				comments.addAll(result);
				if (commentType == CommentType.RatingComments) {
					Utility.setListViewHeightBasedOnChildren(context, getListView(), 0);
				}
				((CommentListAdapter)getListAdapter()).notifyDataSetChanged();
			}

			// Called on failure too, so the progress view never stays up after a task ends.
			setListShown(true);
		}
	}
}
