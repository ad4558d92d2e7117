/*
 * Sends one beer or brewery rating to the server off the UI thread while a progress dialog is
 * shown. It then closes the calling activity with a result code that tells the caller whether the
 * send worked. doInBackground keeps the comment in a field so that onPostExecute can choose the
 * result code from its type. Any exception is returned as the task result instead of being thrown.
 */
package cpcz.pivovary.cz.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Comment;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class SendRatingTask extends AsyncTask<Comment, Void, Exception>
{
    private static final String TAG = SendRatingTask.class.getSimpleName();
    private Context context;
    private ProgressDialog progressDialog;
    private Comment comment;

    public SendRatingTask(Activity parent)
    {
        this.context = new WeakReference<>(parent).get();
    }

    @Override
	protected Exception doInBackground(Comment... params)
	{
        // Each failure is logged and passed to onPostExecute as a non-null result, which is turned
        // into the canceled result code.
        try
        {
            // Only the first comment passed to execute is sent. It is kept in the field because
            // onPostExecute reads its type.
            comment = params[0];
            BreweryRestClient.postRatingWithComment(comment.getType(), comment.getPin(), comment.getIdd(),
                    comment.getRating(), comment.getUserName(), comment.getUserMail(), comment.getComment(),
                    context);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return e;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return e;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception result)
    {
        progressDialog.dismiss();
        progressDialog = null;
        if(context != null)
        {
            Activity parent = ((Activity)context);
            // A type of "tasted" gives the beer-rating code and any other type gives the
            // brewery-rating code, but only when the result is null.
            if(result == null) parent.setResult(comment.getType().equals("tasted") ? Constants.RESULT_RATING_BEER_OK : Constants.RESULT_RATING_BREWERY_OK);
            else parent.setResult(Constants.RESULT_RATING_CANCELED);
            parent.finish();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // The dialog is created only when a context is present; onPostExecute dismisses it.
        if(context != null) progressDialog = ProgressDialog.show(context, null, context.getString(R.string.sending_rating));
    }
}
