/*
 * Posts one report for a brewery pin in the background, with the user's name, mail and comment,
 * while a progress dialog is shown. When the request ends, the calling activity gets
 * RESULT_REPORT_OK on success or RESULT_REPORT_CANCELED on any exception, and is then finished.
 * Exceptions are caught and returned as the task result, so the UI thread decides the outcome.
 */
package cpcz.pivovary.cz.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Report;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class SendReportTask extends AsyncTask<Report, Void, Exception>
{
    private static final String TAG = SendReportTask.class.getSimpleName();
    private Context context;
    private ProgressDialog progressDialog;

    public SendReportTask(Activity parent)
    {
        this.context = new WeakReference<>(parent).get();
    }

    @Override
    protected Exception doInBackground(Report... params)
    {
        try
        {
            // Only the first report passed to execute is sent.
            Report report = params[0];
            BreweryRestClient.postReportWithComment(report.getPin(),  report.getUserName(), report.getUserMail(),
                    report.getComment(), context);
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
        // The dialog is dismissed before the activity is finished, so it is not left attached to a
        // closing window.
        progressDialog.dismiss();
        progressDialog = null;
        if(context != null)
        {
            Activity parent = ((Activity)context);
            if(result == null) parent.setResult(Constants.RESULT_REPORT_OK);
            else parent.setResult(Constants.RESULT_REPORT_CANCELED);
            parent.finish();
        }
    }

    @Override
    protected void onPreExecute()
    {
        // The dialog is shown only when a context is present, using the sending_report message.
        if(context != null) progressDialog = ProgressDialog.show(context, null, context.getString(R.string.sending_report));
    }
}
