/*
 * A list fragment that pages brewery messages from a REST client into one in-memory list and opens
 * a tapped message's web address in a viewer app. startDownload fetches the first page from offset
 * 0. downloadMoreMessage is called back by MessageListAdapter when rows near the end are bound,
 * and fetches the next page from offset messages.size(). DownloadMessagesTask appends each result
 * to the same list the adapter reads and then notifies the adapter. reloadMessages cancels any
 * running download, clears the list and starts again, or shows the connection layout when offline;
 * the instance is retained across configuration changes so list and tasks survive.
 */
package cpcz.pivovary.cz.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import cpcz.pivovary.cz.data.Message;
import cpcz.pivovary.cz.utils.Network;
import cpcz.pivovary.cz.utils.Utility;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MessageListActivity
        extends ListFragment
        implements MessageListAdapter.DownloadListener {

    private static final String TAG = MessageListActivity.class.getSimpleName();

    protected View progressLayout;
    protected View layoutList;
    /**
     * The list object is shared with MessageListAdapter and is cleared and appended in place,
     * never replaced, so the adapter keeps seeing current data.
     */
    private List messages = new ArrayList();
    private MessageType messageType;
    private String breweryPin;
    /**
     * List size at the time of the last paging request. downloadMoreMessage skips when the size
     * has not changed, so an empty or failed page is not requested again and again: size 20,
     * request sent, task returns null, size stays 20, equal to 20, no new request.
     */
    private int lastRequestedCount = 0;
    private DownloadMessagesTask downloadTask;
    private SetReadMessageTask readTask;

    /**
     * When true, onActivityCreated does not start the initial reload.
     */
    public boolean isDownloadedMessages = false;

    /**
     * Chosen from the arguments in onCreate; decides the first page size, whether the list height
     * is recalculated, and whether the adapter asks for more pages.
     */
    public enum MessageType {
        LatestMessages,
        RatingMessages
    }

    /**
     * Parameters are brewery pin, offset and count as strings; offset and count are parsed back to
     * Integer before the REST call.
     */
    private class DownloadMessagesTask extends AsyncTask<String , Void, List<Message>> {

        private Context context;
        private DownloadMessagesTask(Activity activity)
        {
            WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
            context = weakActivity.get();
        }

        @Override
        protected List<Message> doInBackground(String... params) {
            try {
                // Any exception is printed and null is returned, so onPostExecute leaves the list
                // unchanged but still replaces the spinner.
                return BreweryRestClient.getRatingsWithMessages(String.valueOf(params[0]), Integer.valueOf(params[1]), Integer.valueOf(params[2]));
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (IOException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List newMessages) {
            // Without a context the method returns before setListShown, leaving the current
            // visibility as it is.
            if (context == null)
                return;
            if (newMessages != null) {
                messages.addAll(newMessages);

                // Only the rating list has its height recalculated through Utility, after the new
                // rows are added.
                if (messageType == MessageType.RatingMessages) {
                    Utility.setListViewHeightBasedOnChildren(context, getListView(),0);
                }

                ((MessageListAdapter) getListAdapter()).notifyDataSetChanged();
            }

            setListShown(true);
        }
    }

    /**
     * Posts a read mark for one message id and returns any caught exception; onPostExecute ignores
     * it, so a failed mark leaves only a printed stack trace.
     */
    private class SetReadMessageTask extends AsyncTask<String , Void, Exception> {

        private Context context;
        private SetReadMessageTask(Activity activity)
        {
            WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
            context = weakActivity.get();
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception retEx = null;

            try {
                BreweryRestClient.postReadMessage(String.valueOf(params[0]), context);
            } catch (JSONException je) {
                je.printStackTrace();
                retEx = je;
            } catch (IOException je) {
                je.printStackTrace();
                retEx = je;
            } catch (Exception e) {
                e.printStackTrace();
                retEx = e;
            }

            return retEx;
        }

        @Override
        protected void onPostExecute(Exception ex) {
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked position indexes the fragment's list directly, matching the adapter's
        // position-based rows; the message's www value is parsed as the URI to view.
        Intent intentNews = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(((Message) (messages.get(position))).getWww()));
        try {
            startActivity(intentNews);
            // The read mark is sent only after startActivity succeeds; if no app handles the URI,
            // the toast is shown and no mark is posted.
            markMessageRead(((Message) (messages.get(position))).getIdd());
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.no_open_message), Toast.LENGTH_SHORT).show();
        }
    }

    private void setContentShown(boolean shown, boolean animate) {
        // Returns without change when the list's visibility already matches the request, so
        // repeated calls do not replay the fade animations; hiding uses INVISIBLE, which keeps the
        // list's layout size.
        boolean listShown = layoutList.getVisibility() == View.VISIBLE;

        if (listShown != shown) {
            if (shown) {
                if (animate) {
                    progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_out));
                    layoutList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                }
                progressLayout.setVisibility(View.GONE);
                layoutList.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                    layoutList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_out));
                }
                progressLayout.setVisibility(View.VISIBLE);
                layoutList.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both overrides route ListFragment's show/hide calls to the progressLayout and layoutList
     * views taken from the custom layout in onCreateView.
     */
    @Override
    public void setListShown(boolean shown) {
        setContentShown(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    private void startDownload() {
        // Runs only when no task reference exists; it resets lastRequestedCount and requests
        // offset 0 with DEF_MESSAGE_READ_PID items for ratings, DEF_MESSAGE_READ_FIRST otherwise.
        if (downloadTask == null) {
            setListShownNoAnimation(false); // First time... show the spinner
            lastRequestedCount = 0;
            downloadTask = new DownloadMessagesTask(getActivity());
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    String.valueOf(breweryPin),
                    String.valueOf(0),
                    String.valueOf((MessageType.RatingMessages == messageType) ? Constants.DEF_MESSAGE_READ_PID : Constants.DEF_MESSAGE_READ_FIRST));
        }
    }

    private void markMessageRead(String messageId) {
        // A still pending earlier mark is cancelled, so at most one read task is tracked at a
        // time.
        if (readTask != null) {
            readTask.cancel(true);
            readTask = null;
        }

        readTask = new SetReadMessageTask(getActivity());
        readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(messageId));
    }

    @Override
    public void downloadMoreMessage() {
        // Starts a page when no task exists yet, or when the last task is not running and the list
        // grew since the last request. Example: the first page brings 10 messages, 0 differs from
        // 10, offset 10 is requested with DEF_MESSAGE_READ_NEXT items and lastRequestedCount
        // becomes 10.
        if (downloadTask == null
                || (downloadTask.getStatus() != AsyncTask.Status.RUNNING
                && lastRequestedCount != messages.size())) {
            lastRequestedCount = messages.size();
            downloadTask = new DownloadMessagesTask(getActivity());
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    String.valueOf(breweryPin),
                    String.valueOf(messages.size()),
                    String.valueOf(Constants.DEF_MESSAGE_READ_NEXT));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is built over the same messages list each time, so rows kept by the
        // retained instance reappear.
        setListAdapter(new MessageListAdapter(getActivity(), messages, messageType, this));

        // A download still running from before recreation only needs the spinner again; otherwise
        // a reload starts unless isDownloadedMessages is set.
        if (downloadTask == null || downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (!isDownloadedMessages)
                reloadMessages();
        } else
            setListShownNoAnimation(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields and running tasks across configuration changes instead of recreating the
        // fragment.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            breweryPin = args.getString("cpcz.brewery_pin");
            // A missing type key defaults to DEF_MESSAGE_TYPE_PID, giving RatingMessages; any
            // other value gives LatestMessages. With no arguments messageType stays null, so the
            // first page uses DEF_MESSAGE_READ_FIRST and the adapter never asks for more.
            int type = args.getInt("cpcz.newspaper_type_key", Constants.DEF_MESSAGE_TYPE_PID);
            messageType = (type == Constants.DEF_MESSAGE_TYPE_PID) ? MessageType.RatingMessages : MessageType.LatestMessages;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_messages, container, false);
        progressLayout = v.findViewById(R.id.progress_list_layout);
        layoutList = v.findViewById(R.id.layout_list);
        return v;
    }

    @Override
    public void onDestroy() {
        // Only the download task is cancelled here.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void reloadMessages() {
        // Needs the fragment's view, since the empty and connect layouts are looked up in it.
        View v = getView();

        final FragmentActivity activity = getActivity();

        if (activity != null && Network.isNetworkAvailable(activity)) {
            if (messageType == MessageType.RatingMessages) {
                // The empty layout is made visible on reload only for the rating list.
                View empty = v.findViewById(R.id.empty_layout);
                empty.setVisibility(View.VISIBLE);
            }

            View connect = v.findViewById(R.id.connect_layout);
            connect.setVisibility(View.GONE);

            // An earlier task still running is cancelled, so its page is not added to the new list.
            // Clearing the reference lets startDownload run.
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            downloadTask = null;
            messages.clear();
            startDownload();

        } else {
            // Offline, the list and any running task are left untouched; only the connection
            // layout is shown.
            View empty = v.findViewById(R.id.empty_layout);
            empty.setVisibility(View.GONE);

            View connect = v.findViewById(R.id.connect_layout);
            connect.setVisibility(View.VISIBLE);
        }
    }

}
