/*
 * A dialog shown on exit that displays information and a store link. It counts down ten seconds on
 * a progress bar, then dismisses itself and finishes the host activity. The exit button does the
 * same at once. onDestroy sets the destroyed flag and cancels the timer, so it cannot act after
 * the fragment is gone.
 */
package cpcz.pivovary.cz.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cpcz.pivovary.cz.R;

public class ExitActivity extends DialogFragment
{
	private static final String TAG = "ExitActivity";

	private CountDownTimer countDownTimer;
	private boolean destroyed = false;
	private ProgressBar progressBar;

	/**
	 * Acts only while resumed. A timer that ends while the dialog is paused leaves it open.
	 */
	void closeAndFinish()
	{
		if (isResumed())
		{
			dismissAllowingStateLoss();
			Activity act = getActivity();
			if (act != null) {
				act.finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_exit, null);
		Window dialogWindow = getDialog().getWindow();
		if (dialogWindow != null) {
			// The title feature must be requested before the dialog's content is set, so the title
			// bar is removed here in onCreateView.
			dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		}

		TextView textExitInfo = view.findViewById(R.id.about_text_link);
		textExitInfo.setText(Html.fromHtml(getString(R.string.exit_info)));

		final TextView textPlayStore = view.findViewById(R.id.about_text_gplay);
		textPlayStore.setText(Html.fromHtml(getString(R.string.about_gplay)));
		textPlayStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceManager.getDefaultSharedPreferences(getActivity());
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=cpcz.pivovary.cz"));
				// With no app to open the store link, a toast is shown instead of crashing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), getString(R.string.no_open_market),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		progressBar = view.findViewById(R.id.progress_countdown);
		// tick starts at 0 and post-increments, so the first tick shows 0. ProgressBar clamps any
		// value above 8 to the maximum.
		progressBar.setMax(8);
		progressBar.setProgress(0);

		countDownTimer = new CountDownTimer(10000, 1000)
		{
			int tick = 0;

			@Override
			public void onFinish()
			{
				// Guards against finishing the activity after this fragment was destroyed.
				if (! destroyed) {
					closeAndFinish();
				}
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				progressBar.setProgress(tick++);
			}
		};

		Button exitButton = view.findViewById(R.id.button_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAndFinish();
			}
		});

		countDownTimer.start();

		return view;
	}	

    @Override
	public void onDestroy()
	{
    	destroyed = true;
    	// Stops further onTick and onFinish calls once the view and fragment are gone.
    	countDownTimer.cancel();
		super.onDestroy();
	}
}
