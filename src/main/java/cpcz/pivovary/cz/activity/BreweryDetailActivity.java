/*
 * Shows one brewery's details, looked up in the local database by the "cpcz.brewery_pin" intent
 * extra, and hosts message, beer and comment fragments below them. onCreate fills the views from
 * the stored record and then starts a background rating refresh. That refresh writes the server's
 * rating back to the database and redraws the rating, visit and photo views. Visit toggles, new
 * ratings, comments and bug reports go through separate tasks or child activities. Their results
 * come back in onActivityResult, which reloads the affected sections. Every network step is
 * skipped when Network reports no connection.
 */
package cpcz.pivovary.cz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.MainActivity;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Brewery;
import cpcz.pivovary.cz.data.BreweryDataSource;
import cpcz.pivovary.cz.data.Image;
import cpcz.pivovary.cz.data.RatingInfo;
import cpcz.pivovary.cz.utils.Network;
import cpcz.pivovary.cz.utils.StringHelper;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class BreweryDetailActivity extends AppCompatActivity {
	private static final String TAG = "BreweryDetailActivity";
	/**
	 * Loaded by loadBrewery and read by almost every handler and task, so it must be set before
	 * onCreate creates the fragments.
	 */
	private Brewery mBrewery;
	/**
	 * Created only in loadBrewery; saveVisitedState reuses it, so it is null if the intent had no
	 * pin extra.
	 */
	private BreweryDataSource mBreweryDataSource = null;

	public SetVisitedTask mVisitedTask;

	private CheckBox mCheckbox_visited;
	/**
	 * At most one rating refresh runs at a time: loadRating cancels the previous task before
	 * starting a new one.
	 */
	private SetRatingViewTask mRatingTask;
	private ViewPhotosTask mPhotosTask;
	private MessageListActivity messagesFragment;
	public BeerListActivity mBeerListActivity;
	private CommentListActivity commentsFragment;
	/**
	 * Set by the add-comment and add-rating click handlers before the child activity starts;
	 * onActivityResult uses it to choose between rating and comment toast texts.
	 */
	private boolean isRatingMode;

	public void reloadBeer() {
		if (mBeerListActivity != null) {
			mBeerListActivity.reloadBeerInfo();
		}
	}

	public void reloadNews() {
		if (messagesFragment != null)
			messagesFragment.reloadMessages();
	}

	public void reloadComments() {
		if (commentsFragment != null)
			commentsFragment.reloadComment();
	}

	public void tryAgainClicked(View v) {
		// The retry button reloads only comments and news; rating and beers stay as they are.
		refreshData(false, true, true, false);
	}

	private void updateVisitedView(int visits) {
		mCheckbox_visited = findViewById(R.id.checkbox_visited);
		mCheckbox_visited.setText(Html.fromHtml(getString(R.string.visited, visits)));
		// When offline the checkbox is disabled and a connect hint is shown, because a visit
		// toggle needs the server call in SetVisitedTask.
		if (!Network.isNetworkAvailable(getApplicationContext())) {
			mCheckbox_visited.setEnabled(false);
			findViewById(R.id.text_connect).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the checkbox first and then the label, so the state and the visit count are shown
	 * together.
	 */
	private void setVisitedState(boolean isVisited, int visits) {
		mCheckbox_visited = findViewById(R.id.checkbox_visited);
		mCheckbox_visited.setChecked(isVisited);
		updateVisitedView(visits);
	}

	private void startAddRating(String ratingType) {
		// The two-argument form shows the no-connection message itself, so an offline tap only
		// shows that message. Request code 0 is shared with bug reports; onActivityResult tells
		// results apart by resultCode only.
		if (Network.isNetworkAvailable(this, R.string.internet_no_connect)) {
			Intent intent = new Intent(this, AddRatingActivity.class);
			intent.putExtra("cpcz.rating_type", ratingType);
			intent.putExtra("cpcz.brewery_pin", mBrewery.getPin());
			startActivityForResult(intent, 0);
		}
	}

	private void startBugReport() {
		// The catch leaves the screen unchanged if the report activity cannot be started.
		try {
			if (Network.isNetworkAvailable(this, R.string.internet_no_connect)) {
				Intent intent = new Intent(this, BugReportActivity.class);
				intent.putExtra("cpcz.brewery_pin", mBrewery.getPin());
				startActivityForResult(intent, 0);
			}
		} catch (ActivityNotFoundException e) {
		}
	}

	private void setupActionBar() {
		// Enables the Up arrow, which onOptionsItemSelected handles as android.R.id.home by
		// finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void populateBreweryDetails() {
		// Must run first: every later line reads mBrewery.
		loadBrewery();
		String logoUrl = String.format("https://brewery-logos.example/data/pivovary/%s-mob.png", mBrewery.getPin());
		Picasso.with(BreweryDetailActivity.this).load(logoUrl).error(R.drawable.blank_logo).into((ImageView) findViewById(R.id.image_logo));
		setTextOrHide(-1, R.id.text_name, mBrewery.getName());
		setTextOrHide(-1, R.id.text_company, mBrewery.getCompany());
		String type = mBrewery.getType();
		ImageView imgmark = findViewById(R.id.image_mark);
		// The marker icon is picked by type code; codes in none of these lists, such as "MP" or
		// "MR", fall through to marker_m.
		if (type.equalsIgnoreCase("PP") || type.equalsIgnoreCase("PS") || type.equalsIgnoreCase("PM") || type.equalsIgnoreCase("PV")) {
			imgmark.setImageResource(R.drawable.marker_p);
		} else if (type.equalsIgnoreCase("LP") || type.equalsIgnoreCase("LM") || type.equalsIgnoreCase("LD")) {
			imgmark.setImageResource(R.drawable.marker_l);
		} else if (type.equalsIgnoreCase("SP") || type.equalsIgnoreCase("SM") || type.equalsIgnoreCase("SE")) {
			imgmark.setImageResource(R.drawable.marker_s);
		} else if (type.equalsIgnoreCase("N")) {
			imgmark.setImageResource(R.drawable.marker_n);
		} else if (type.equalsIgnoreCase("Z") || type.equalsIgnoreCase("ZL")) {
			imgmark.setImageResource(R.drawable.marker_z);
		} else {
			imgmark.setImageResource(R.drawable.marker_m);
		}
		// Type codes not listed below keep this default label.
		String typePivo = "pivovar";
		if (type.equalsIgnoreCase("PP"))
			typePivo = "průmyslový pivovar";
		else if (type.equalsIgnoreCase("PV"))
			typePivo = "velký průmyslový pivovar";
		else if (type.equalsIgnoreCase("PS"))
			typePivo = "střední průmyslový pivovar";
		else if (type.equalsIgnoreCase("PM"))
			typePivo = "malý průmyslový pivovar";
		else if (type.equalsIgnoreCase("MP"))
			typePivo = "minipivovar";
		else if (type.equalsIgnoreCase("MR"))
			typePivo = "restaurační minipivovar";
		else if (type.equalsIgnoreCase("MH"))
			typePivo = "minipivovar s pohostinstvím";
		else if (type.equalsIgnoreCase("MS"))
			typePivo = "řemeslný pivovar";
		else if (type.equalsIgnoreCase("MT"))
			typePivo = "řemeslný pivovar s pohostinstvím";
		else if (type.equalsIgnoreCase("SE"))
			typePivo = "experimentální minipivovar";
		else if (type.equalsIgnoreCase("SM") || type.equalsIgnoreCase("SP"))
			typePivo = "školní minipivovar";
		else if (type.equalsIgnoreCase("LP") || type.equalsIgnoreCase("LM"))
			typePivo = "létající pivovar";
		else if (type.equalsIgnoreCase("LD"))
			typePivo = "pivní distributor";
		else if (type.equalsIgnoreCase("N"))
			typePivo = "pivovar se připravuje";
		else if (type.equalsIgnoreCase("Z"))
			typePivo = "pivovar je uzavřený nebo mimo provoz";
		else if (type.equalsIgnoreCase("ZL"))
			typePivo = "létající pivovar je již nečinný";
		String openHours = mBrewery.getOpen();
		// Opening hours are prefixed only when present, giving "hours, type"; with empty hours
		// only the type label is shown.
		if (!StringHelper.isStrEmpty(openHours)) openHours = openHours + ", ";
		setTextOrHide(-1, R.id.text_type, openHours + typePivo);
		// Draws the stored rating first; SetRatingViewTask redraws it once the server answers.
		updateRatingView(mBrewery.getRating(), mBrewery.getRatings(), mBrewery.isRated());
		TextView itemText = findViewById(R.id.item_text_vote);
		itemText.setText(Html.fromHtml(getString(R.string.click_rating)));
		setVisitedState(mBrewery.isVisited(), mBrewery.getVisits());
		setTextOrHide(R.id.row_owner, R.id.text_owner, mBrewery.getOwner());
		setTextOrHide(R.id.row_brewer, R.id.text_brewer, mBrewery.getBrewer());
		// Address parts and phone numbers are split onto separate lines with <br>, which works
		// because setTextOrHide renders through Html.fromHtml.
		setTextOrHide(R.id.row_address, R.id.text_address, mBrewery.getAddress().replace(", ", "<br>"));
		setTextOrHide(R.id.row_phone, R.id.text_phone, mBrewery.getPhone().replace(",", "<br>"));
		setTextOrHide(R.id.row_web, R.id.text_web, mBrewery.getWww());
		setTextOrHide(R.id.row_email, R.id.text_email, mBrewery.getEmail());
		itemText = findViewById(R.id.item_text_photo);
		// Starts with a zero photo count; updatePhotoCount replaces it when the rating task
		// reports the real number.
		itemText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.photos_in_gallery, 0, 0)));
		// For closed types the beer section gets the former-products label.
		if (type.equalsIgnoreCase("Z") || type.equalsIgnoreCase("ZL")) {
			((TextView) findViewById(R.id.label_beers)).setText(getString(R.string.products_old));
		}
		// Products are stored separated by "|" and shown one per line.
		setTextOrHide(-1, R.id.text_beers, mBrewery.getProduct().replace("|", "<br>"));
		TableLayout tblProduct;
		tblProduct = findViewById(R.id.table_beers);
		Context ctx = getApplicationContext();
		RadioButton rb = findViewById(R.id.spinner_panorama);
		// The panorama button is shown only when a street value exists, because onPanoramaClicked
		// builds its Street View URI from it.
		if (StringHelper.isStrEmpty(mBrewery.getStreet())) {
			rb.setVisibility(View.GONE);
		} else {
			rb.setVisibility(View.VISIBLE);
		}
		// Only the rating is refreshed here; the fragments load their own data.
		refreshData(true, false, false, false);
	}

	/**
	 * Precondition: the launching intent carries "cpcz.brewery_pin". The database is opened only
	 * for this one lookup and closed again.
	 */
	private void loadBrewery() {
		if (getIntent().hasExtra("cpcz.brewery_pin")) {
			String pin = getIntent().getStringExtra("cpcz.brewery_pin");
			mBreweryDataSource = new BreweryDataSource(getApplicationContext());
			mBreweryDataSource.open();
			mBrewery = mBreweryDataSource.getBreweryByPin(pin);
			mBreweryDataSource.close();
		}
	}

	/**
	 * Every flag is ignored when there is no network, so offline callers leave all sections as
	 * they are without any message.
	 */
	private void refreshData(boolean setRating, boolean setComment, boolean setNews, boolean setBeer) {
		if (Network.isNetworkAvailable(this)) {
			if (setRating) {
				loadRating();
			}
			if (setBeer) {
				reloadBeer();
			}
			if (setNews) {
				reloadNews();
			}
			if (setComment) {
				reloadComments();
			}
		}
	}

	private void loadRating() {
		// Cancels a still-running refresh so an older result cannot overwrite newer views after
		// it.
		if (mRatingTask != null) {
			mRatingTask.cancel(true);
			mRatingTask = null;
		}
		mRatingTask = new SetRatingViewTask(BreweryDetailActivity.this);
		// Runs on the thread pool so it does not wait behind other AsyncTasks on the serial
		// executor.
		mRatingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Depends on mBreweryDataSource from loadBrewery; it reopens and closes the same source for
	 * each write.
	 */
	private void saveVisitedState() {
		mBreweryDataSource.open();
		mBreweryDataSource.updateVisited(mBrewery.getPin(), mBrewery.isVisited());
		mBreweryDataSource.close();
	}

	private void updatePhotoCount(int photos) {
		TextView itemText = findViewById(R.id.item_text_photo);
		LinearLayout layoutBox = findViewById(R.id.item_layout_photo);
		// Zero or a negative count hides the photo box, so there is no gallery entry to tap.
		if (photos > 0) {
			itemText.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.photos_in_gallery, photos, photos)));
			layoutBox.setVisibility(View.VISIBLE);
		}
		else {
			layoutBox.setVisibility(View.GONE);
		}
	}

	private void updateRatingView(float rating, int ratings, boolean rated) {
		((RatingBar) findViewById(R.id.ratingbar)).setRating(rating);
		((TextView) findViewById(R.id.text_ratings)).setText(Html.fromHtml(getString(R.string.ratings_count, ratings)));
		ImageView imgVote = findViewById(R.id.item_image_vote);
		TextView itemText = findViewById(R.id.item_text_vote);
		LinearLayout layoutBox = findViewById(R.id.item_layout_vote);
		// Once the user has rated, the vote prompt is hidden and the box stops being clickable, so
		// a brewery can't be rated from here twice.
		if (rated) {
			itemText.setVisibility(View.GONE);
			imgVote.setVisibility(View.GONE);
			layoutBox.setClickable(false);
		} else {
			itemText.setVisibility(View.VISIBLE);
			imgVote.setVisibility(View.VISIBLE);
			layoutBox.setClickable(true);
		}
		TextView ratingText = findViewById(R.id.text_rating);
		// The numeric label appears only when the rating rounds to at least 1. For example, 0.4
		// rounds to 0 and is hidden, while 4.0 shows "4.0". Locale.US keeps a dot as the decimal
		// separator.
		if (Math.round(rating) > 0) {
			ratingText.setText(String.format(Locale.US, "%.1f", rating));
			ratingText.setVisibility(View.VISIBLE);
		} else {
			ratingText.setVisibility(View.GONE);
		}
	}

	private void shareBrewery() {
		try {
			// Shares the brewery link formatted from Constants.LINK_BREWERY with the pin, through
			// the system chooser.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_signature));
			sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Constants.LINK_BREWERY, mBrewery.getPin()));
			startActivity(Intent.createChooser(sendIntent, getString(R.string.title_share)));
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * A positive layoutId names a row that is hidden when the text is empty or the literal "null".
	 * Callers pass -1 when there is no row, so rowView is never touched and the text is always
	 * set.
	 */
	private void setTextOrHide(Integer layoutId, Integer textViewId, String text) {
		RelativeLayout rowView = findViewById(layoutId);
		if (layoutId > 0) {
			if (TextUtils.isEmpty(text) || text.equals("null")) {
				rowView.setVisibility(View.GONE);
				return;
			} else {
				rowView.setVisibility(View.VISIBLE);
			}
		}
		((TextView) findViewById(textViewId)).setText(Html.fromHtml(text));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode alone. A brewery rating or comment refreshes rating and comments;
		// a beer rating refreshes comments and beers.
		if (resultCode == Constants.RESULT_RATING_BREWERY_OK) {
			refreshData(true, true, false, false);
			Toast.makeText(this, getString(isRatingMode ? R.string.rating_added : R.string.comment_added), Toast.LENGTH_SHORT).show();
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Constants.RESULT_RATING_BEER_OK) {
			refreshData(false, true, false, true);
			Toast.makeText(this, getString(R.string.rating_added), Toast.LENGTH_SHORT).show();
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Constants.RESULT_RATING_CANCELED) {
			// Cancellations only show a toast. Here isRatingMode picks whether the message
			// mentions the rating or the comment.
			Toast.makeText(this, getString(isRatingMode ? R.string.rating_no_added : R.string.comment_no_added), Toast.LENGTH_LONG).show();
		} else if (resultCode == Constants.RESULT_REPORT_OK) {
			Toast.makeText(this, getString(R.string.report_added), Toast.LENGTH_SHORT).show();
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Constants.RESULT_REPORT_CANCELED) {
			Toast.makeText(this, getString(R.string.report_no_added), Toast.LENGTH_SHORT).show();
		}
	}

	public void onAddCommentClicked(View v) {
		isRatingMode = false;
		startAddRating("comment");
	}

	public void onAddRatingClicked(View v) {
		isRatingMode = true;
		startAddRating("rating");
	}

	public void onCallClicked(View v) {
		try {
			String phones = mBrewery.getPhone();
			// Stored numbers are comma-separated; only the first one is dialled. ACTION_DIAL opens
			// the dialer without placing the call.
			String[] phone = phones.split(",");
			@SuppressLint("UnsupportedChromeOsCallIntent") Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone[0]));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.no_connection_call_phone), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		setupActionBar();
		// Loads mBrewery, which the fragment arguments below need for the pin.
		populateBreweryDetails();
		Bundle args = new Bundle();
		args.putString("cpcz.brewery_pin", mBrewery.getPin());
		// Looks fragments up by tag first, so fragments restored after a recreation are reused
		// rather than added a second time.
		messagesFragment = (MessageListActivity) getSupportFragmentManager().findFragmentByTag("messageFragment");
		if (messagesFragment == null) {
			messagesFragment = new MessageListActivity();
			// Each fragment gets its own type key so the shared list fragments know which brewery
			// data to load.
			args.putInt("cpcz.newspaper_type_key", Constants.DEF_MESSAGE_TYPE_PID);
			messagesFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_messages, messagesFragment, "messageFragment").commit();
		}
		mBeerListActivity = (BeerListActivity) getSupportFragmentManager().findFragmentByTag("beersFragment");
		if (mBeerListActivity == null) {
			mBeerListActivity = new BeerListActivity();
			args.putInt("cpcz.beer_type_key", Constants.DEF_BEER_TYPE_PID);
			mBeerListActivity.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_beers, mBeerListActivity, "beersFragment").commit();
		}
		commentsFragment = (CommentListActivity) getSupportFragmentManager().findFragmentByTag("commentsFragment");
		if (commentsFragment == null) {
			commentsFragment = new CommentListActivity();
			args.putInt("cpcz.comment_type_key", Constants.DEF_COMMENT_TYPE_PID);
			commentsFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_comments, commentsFragment, "commentsFragment").commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail, menu);
		// Inflates the detail menu, whose share and bug items are handled in
		// onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending tasks before the activity goes away, then saves the visited flag to the
		// database.
		if (mRatingTask != null) {
			mRatingTask.cancel(true);
		}
		if (mPhotosTask != null) {
			mPhotosTask.cancel(true);
		}
		saveVisitedState();
		super.onDestroy();
	}

	public void onMapClicked(View v) {
		Intent intent = new Intent(BreweryDetailActivity.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity on the back stack instead
		// of stacking a new one; the extras tell the map which brewery and coordinates to move to.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.putExtra("cpcz.map_move_id", mBrewery.getId());
		intent.putExtra("cpcz.map_latitude", mBrewery.getLatitude());
		intent.putExtra("cpcz.map_longitude", mBrewery.getLongitude());
		startActivity(intent);
	}

	public void onMoreClicked(View v) {
		try {
			// The brewery link is lowercased before opening; if no browser handles it, nothing
			// happens.
			Uri weblink = Uri.parse(String.format(Constants.LINK_BREWERY, mBrewery.getPin()).toLowerCase());
			Intent webintent = new Intent(Intent.ACTION_VIEW, weblink);
			startActivity(webintent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case handles the Up arrow enabled in setupActionBar.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_share:
				shareBrewery();
				return true;
			case R.id.menu_bug:
				startBugReport();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPanoramaClicked(View v) {
		// The stored street value goes directly into the Street View URI as its location.
		String strUri = "google.streetview:cbll=" + mBrewery.getStreet() + ",0,0,0";
		try {
			//Create a Uri from an intent string. Use the result to create an Intent.
			Uri gmmIntentUri = Uri.parse(strUri);
			//Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			//Make the Intent explicit by setting the Google Maps package
			mapIntent.setPackage("com.google.android.apps.maps");
			//Attempt to start an activity that can handle the Intent
			if (mapIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(mapIntent);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(BreweryDetailActivity.this, getString(R.string.no_connection_navigation), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onStreetClicked(View v) {
		double curLat = mBrewery.getLatitude();
		double curLon = mBrewery.getLongitude();
		try {
			// Locale.ENGLISH keeps a dot in the coordinates; %f gives six decimals, so 50.0755
			// becomes "50.075500".
			String strUri = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", curLat, curLon);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
			startActivity(mapIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(BreweryDetailActivity.this, getString(R.string.no_connection_navigation), Toast.LENGTH_SHORT).show();
		}
	}

	public void onViewPhotoClicked(View v) {
		// A new tap cancels any pending photo load, so only one slideshow can open at a time.
		if (mPhotosTask != null) {
			mPhotosTask.cancel(true);
			mPhotosTask = null;
		}
		if (Network.isNetworkAvailable(this, R.string.internet_no_connect)) {
			Toast.makeText(this, getString(R.string.run_loading_photos), Toast.LENGTH_SHORT).show();
			mPhotosTask = new ViewPhotosTask(this);
			mPhotosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void onVisiteClicked(View v) {
		int visits = mBrewery.getVisits();
		// The new visited flag is stored on mBrewery before the task starts, because
		// SetVisitedTask reads it in the background.
		mBrewery.setVisited(mCheckbox_visited.isChecked());
		mVisitedTask = new SetVisitedTask(BreweryDetailActivity.this);
		mVisitedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The count is adjusted locally without waiting for the server. For example, checking at 3
		// visits gives 4, and unchecking at 0 stays 0 instead of going negative.
		mBrewery.setVisits(mCheckbox_visited.isChecked() ? ++visits : (visits > 0 ? --visits : 0));
		updateVisitedView(mBrewery.getVisits());
		// Persists the flag right away, so it is not kept only until onDestroy.
		saveVisitedState();
	}

	/**
	 * Fetches photos on the calling thread, unlike ViewPhotosTask. On a JSON or IO error the list
	 * stays empty and no slideshow is shown.
	 */
	public void viewPhotos() {
		Bundle newArguments = new Bundle();
		ArrayList<Image> photos = new ArrayList<>();
		try {
			photos = BreweryRestClient.getPhotosBreweries(mBrewery.getPin(), this);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photos != null && !photos.isEmpty()) {
			newArguments.putSerializable("images", photos);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			SlideshowActivity sliderFragment = SlideshowActivity.newInstance();
			sliderFragment.setArguments(newArguments);
			sliderFragment.show(ft, "slideshow");
		}
	}

	/**
	 * Sends the visited flag from mBrewery to the server; a failure is printed and returned as the
	 * task result.
	 */
	private class SetVisitedTask extends AsyncTask<Void, Void, Exception> {
		private Context context;

		private SetVisitedTask(Activity activity) {
			this.context = new WeakReference<>(activity).get();
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				BreweryRestClient.postVisited(mBrewery.getPin(), mBrewery.isVisited(), context);
			} catch (JSONException e) {
				e.printStackTrace();
				return e;
			} catch (IOException e) {
				e.printStackTrace();
				return e;
			} catch (Exception e) {
				e.printStackTrace();
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
		}
	}

	/**
	 * Loads rating, visits and photo count from the server, then stores the rating and refreshes
	 * the views on the main thread.
	 */
	private class SetRatingViewTask extends AsyncTask<Void, Void, RatingInfo> {
		private Context context;

		private SetRatingViewTask(Activity activity) {
			this.context = new WeakReference<>(activity).get();
		}

		@Override
		protected RatingInfo doInBackground(Void... params) {
			RatingInfo ratingInfo = null;
			try {
				// getSave is passed along with the pin; onPostExecute later calls setSaved on the
				// brewery.
				ratingInfo = BreweryRestClient.getRatingInfo(mBrewery.getPin(), mBrewery.getSave(), context);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fall back to the locally stored values when the server gave no answer
			return ratingInfo != null ? new RatingInfo(ratingInfo.getRating(), ratingInfo.getRatings(), ratingInfo.getRated(), ratingInfo.getVisits(), ratingInfo.isVisited(), ratingInfo.getPhotos()) :
					new RatingInfo(mBrewery.getRating(), mBrewery.getRatings(), mBrewery.getRated(), mBrewery.getVisits(), mBrewery.isVisited(), 0);
		}

		@Override
		protected void onPostExecute(RatingInfo ratingInfo) {
			// Returns early when the task holds no context, so it neither writes to the database
			// nor touches views.
			if (context == null) {
				return;
			}
			mBrewery.setSaved();
			// The server's visit count replaces the value onVisiteClicked adjusted locally.
			mBrewery.setVisits(ratingInfo.getVisits());
			BreweryDataSource dataSource = new BreweryDataSource(context);
			dataSource.open();
			// Writes the rating to the local database, so the next open of this screen starts from
			// these values.
			dataSource.updateRating(mBrewery.getPin(), ratingInfo.getRating(), ratingInfo.getRatings(), ratingInfo.getRated());
			dataSource.close();
			updateRatingView(ratingInfo.getRating(), ratingInfo.getRatings(), ratingInfo.isRated());
			updateVisitedView(ratingInfo.getVisits());
			// Uses the photo count only the server supplies; the fallback result has 0, which
			// hides the photo box.
			updatePhotoCount(ratingInfo.getPhotos());
		}
	}

	/**
	 * Background photo fetch started from onViewPhotoClicked; any exception is printed and gives a
	 * null list.
	 */
	private class ViewPhotosTask extends AsyncTask<Void, Void, ArrayList<Image>> {
		private Context context;

		private ViewPhotosTask(Activity activity) {
			this.context = new WeakReference<>(activity).get();
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			ArrayList<Image> photos = null;
			try {
				photos = BreweryRestClient.getPhotosBreweries(mBrewery.getPin(), context);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return photos;
		}

		@Override
		protected void onPostExecute(ArrayList photos) {
			if (context == null) {
				return;
			}
			// A null or empty list shows a no-photos toast instead of the slideshow.
			if (photos != null && !photos.isEmpty()) {
				Bundle newArguments = new Bundle();
				newArguments.putSerializable("images", photos);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				SlideshowActivity sliderFragment = SlideshowActivity.newInstance();
				sliderFragment.setArguments(newArguments);
				sliderFragment.show(ft, "slideshow");
			} else {
				Toast.makeText(context, BreweryDetailActivity.this.getString(R.string.no_photos), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
