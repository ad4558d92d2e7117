/*
 * Shows a brewery's beers through BeerListAdapter and loads them in pages with DownloadBeersTask,
 * which calls BreweryRestClient. The fetched pages are appended to the single beers list that the
 * adapter reads. The adapter asks for further pages through the DownloadListener callback
 * downloadMoreBeers. The fragment instance is retained, so the list and any running task survive
 * the recreation of its activity. In rating mode, tapping a row starts AddRatingActivity from the
 * host activity and remembers that row. reloadBeerInfo then fetches the beer again with
 * BeerInfoTask, and setBeerInfo writes the new values into the cached Beer and the row. A progress
 * layout is swapped with the list while a download runs.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import cpcz.pivovary.cz.Constants;
import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Beer;
import cpcz.pivovary.cz.utils.Network;
import cpcz.pivovary.cz.utils.StringHelper;
import cpcz.pivovary.cz.utils.Utility;
import cpcz.pivovary.cz.ws.BreweryRestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class BeerListActivity extends ListFragment implements BeerListAdapter.DownloadListener {
    private static final String TAG = "BeerListActivity";

    /**
     * Brewery pin from the fragment arguments; it is sent with every page request.
     */
    private String breweryPin;
    /**
     * Set to RatingBeers only when arguments exist; otherwise it stays null.
     */
    private BeerType beerType;
    /**
     * The same list instance is given to the adapter, so it is only changed in place with clear
     * and addAll, never replaced.
     */
    private List<Beer> beers = new ArrayList<Beer>();

    /**
     * Null means no download has been started since the last reload.
     */
    private DownloadBeersTask downloadBeersTask;
    private BeerInfoTask beerInfoTask;
    private View progressLayout;
    private View listLayout;

    /**
     * The list size at the moment the last page was requested; it stops the same offset from being
     * requested twice.
     */
    private int requestedBeerCount = 0;

    /**
     * The tapped row and its index; reloadBeerInfo and setBeerInfo rely on both after a rating
     * returns.
     */
    private View clickedView;
    private int clickedPosition;
    /**
     * Selects the layout mode and the first page size; onCreate only ever sets RatingBeers.
     */
    public enum BeerType {
        LatestBeers, RatingBeers
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps beers and the task fields across activity recreation, which
        // lets onActivityCreated find a running task.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            breweryPin = args.getString("cpcz.brewery_pin");
            beerType = BeerType.RatingBeers;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_beers, container, false);
        progressLayout = view.findViewById(R.id.progress_list_layout);
        assert progressLayout != null;

        listLayout = view.findViewById(R.id.layout_list);
        assert listLayout != null;
        return view;
    }

    /**
     * When true, onActivityCreated does not start the initial download.
     */
    public boolean isDownloadedBeers = false;

    /**
     * Set list visibility
     * @param visible visibility of component
     * @param animate use or not use animation
     */
    private void updateListVisibility(boolean visible, boolean animate) {
        int visibility = listLayout.getVisibility();
        // Returns early when the list is already in the requested state, so the fade animations do
        // not replay.
        if ((visible == true && visibility == View.VISIBLE) || (visible == false && visibility != View.VISIBLE)) {
            return;
        }

        if (visible == true) {
            if (animate) {
                progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out));
                listLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

            progressLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

        } else {
            if (animate) {
                progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                listLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }

            progressLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's layout space while the progress view
            // shows.
            listLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both overrides route ListFragment's show/hide calls to this fragment's own progress and list
     * layouts.
     */
    @Override
    public void setListShown(boolean shown) { updateListVisibility(shown, true); }
    @Override
    public void setListShownNoAnimation(boolean shown) {
        updateListVisibility(shown, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new adapter is made each time the activity is created, but it wraps the retained beers
        // list.
        setListAdapter(new BeerListAdapter(getActivity(), beers, beerType, this));

        // co se deje s vlaknem pro beer listu
        if (downloadBeersTask != null && downloadBeersTask.getStatus() == AsyncTask.Status.RUNNING) {
            setListShownNoAnimation(false);
        } else if (isDownloadedBeers == false) {//pokud nemame vlakno, tak spustime stahovani piv
            reloadBeers();
        }

    }

    @Override
    public void onDestroy() {
        // The instance is retained, so this runs only when the fragment really goes away, not on
        // every rotation.
        if (downloadBeersTask != null) {
            downloadBeersTask.cancel(true);
        }
        if (beerInfoTask != null) {
            beerInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row does nothing without a network connection.
        if (Network.isNetworkAvailable(getActivity(), R.string.internet_no_connect) == false) {
            return;
        }

        try {
            if (beerType == BeerType.RatingBeers) {
                // A beer without a brewery pin cannot be rated, so only a toast is shown.
                if (StringHelper.isStrEmpty(beers.get(position).getPin()) == true) {
                    Toast.makeText(getActivity(), getString(R.string.no_detail_brewery), Toast.LENGTH_SHORT).show();
                } else {
                    Intent ratingIntent = new Intent(getActivity(), AddRatingActivity.class);
                    ratingIntent.putExtra("cpcz.rating_type", "tasted");
                    ratingIntent.putExtra("cpcz.brewery_pin", beers.get(position).getPin());
                    // The idd is passed as a String, because AddRatingActivity parses it with
                    // Integer.valueOf.
                    ratingIntent.putExtra("cpcz.beer_idd", String.valueOf(beers.get(position).getIdd()));
                    ratingIntent.putExtra("cpcz.beer_name", beers.get(position).getName());
                    clickedView = v;
                    clickedPosition = position;
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Started from the host activity, so the result goes to the activity's
                        // onActivityResult with request code 0, not to this fragment.
                        activity.startActivityForResult(ratingIntent, 0);
                    }
                }
            }
        } catch (NullPointerException npe) {
        }
    }

    public void reloadBeers() {
        getView();
        FragmentActivity activity = getActivity();

        // When the fragment is detached or offline, the current list is left as it is.
        if (activity == null || Network.isNetworkAvailable(activity) != true) {
                return;
        }

        // Dropping the task reference and clearing the list makes startDownload begin again at
        // offset 0.
        downloadBeersTask = null;
        beers.clear();

        startDownload();
    }

    private void startDownload() {
        // The first page is size DEF_BEER_READ_PID in rating mode and DEF_BEER_READ_FIRST
        // otherwise. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        if (downloadBeersTask == null) {
            setListShownNoAnimation(false);
            requestedBeerCount = 0;
            downloadBeersTask = new DownloadBeersTask(this.getActivity());
            downloadBeersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    String.valueOf(breweryPin), String.valueOf(0),
                    String.valueOf(beerType == BeerType.RatingBeers ? Constants.DEF_BEER_READ_PID : Constants.DEF_BEER_READ_FIRST));
        }
    }

    @Override
    public void downloadMoreBeers() {
        // && binds tighter than ||, so a request goes out when there is no task, or when the
        // previous task has finished and the list grew since the last request. Example: after a
        // first page of 20, requestedBeerCount is 0, so offset 20 is requested and
        // requestedBeerCount becomes 20. If that page comes back empty, the size stays 20 and no
        // further request is made.
        if (downloadBeersTask == null
                || downloadBeersTask.getStatus() != AsyncTask.Status.RUNNING && requestedBeerCount != beers.size()) {
            requestedBeerCount = beers.size();
            downloadBeersTask = new DownloadBeersTask(this.getActivity());
            // Unlike the first page, later pages use execute, the default serial executor.
            downloadBeersTask.execute(String.valueOf(breweryPin), String.valueOf(beers.size()),
                    String.valueOf(Constants.DEF_BEER_READ_NEXT));
        }
    }

    /**
     * Takes the pin, the offset and the count as Strings and parses the two numbers back before
     * the REST call.
     */
    private class DownloadBeersTask extends AsyncTask<String, Void, List<Beer>> {
        private Context context;

        private DownloadBeersTask(Activity context) {
            this.context = new WeakReference<Context>(context).get();
        }

        @Override
        protected List<Beer> doInBackground(String... params) {
            try {
                return BreweryRestClient.getBreweryBeers(String.valueOf(params[0]), Integer.valueOf(params[1]), Integer.valueOf(params[2]), context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Beer> breweryBeers) {
            if (context == null) {
                return;
            }
            // On a null result, the beers already loaded stay as they are, and the list is still
            // shown so the progress view does not stay up.
            if (breweryBeers != null) {
                beers.addAll(breweryBeers);
                if (beerType == BeerType.RatingBeers) { // nastaveni velkosti single ratingu
                    Utility.setListViewHeightBasedOnChildren(context, getListView(), 0);
                }
                ((BeerListAdapter) getListAdapter()).notifyDataSetChanged();
            }
            setListShown(true);
        }
    }


    /**
     * Takes the pin and the idd of one beer. On success it hands the rating, the number of ratings
     * and the rated value to setBeerInfo.
     */
    private class BeerInfoTask extends AsyncTask<String, Void, Beer> {
        private Context context;

        private BeerInfoTask(Activity context) {
            this.context = new WeakReference<Context>(context).get();
        }

        @Override
        protected Beer doInBackground(String... params) {
            Beer beer = null;
            try {
                beer = BreweryRestClient.getBeerInfo(String.valueOf(params[0]), Integer.valueOf(params[1]), context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e){
                e.printStackTrace();
            }
            return beer;
        }

        @Override
        protected void onPostExecute(Beer beer) {
            if (context == null) {
                return;
            }
            if (beer != null) {
                setBeerInfo(beer.getRating(), beer.getRatings(), beer.getRated());
            }
        }
    }

    /**
     * Any earlier lookup is cancelled so that only the newest result arrives. The lookup uses
     * clickedPosition, so a row must have been tapped first.
     */
    public void reloadBeerInfo() {
        if (beerInfoTask != null) {
            beerInfoTask.cancel(true);
            beerInfoTask = null;
        }
        beerInfoTask = new BeerInfoTask(this.getActivity());
        beerInfoTask.execute(beers.get(clickedPosition).getPin(),
                                     String.valueOf(beers.get(clickedPosition).getIdd()));
    }

    /**
     * Updates the cached Beer, patches the remembered row and has the adapter bind its rows again.
     */
    public void setBeerInfo(float rating, int rates, int rated) {
        beers.get(clickedPosition).setRating(rating);
        beers.get(clickedPosition).setRatings(rates);
        beers.get(clickedPosition).setRated(rated);

        TextView txtRating = clickedView.findViewById(R.id.text_beer_rating);
        // The rating text is changed only for a rating above 0; otherwise its visibility stays as
        // bound. Locale.US formats 3.456 as "3.5", with a dot.
        if (beers.get(clickedPosition).getRating() > 0) {
            txtRating.setVisibility(View.VISIBLE);
            txtRating.setText(String.format(Locale.US, "%1.1f", beers.get(clickedPosition).getRating()));
        }
        ImageView imgRated = clickedView.findViewById(R.id.image_beer_rated);
        // isRated chooses between the full rating icon and the vote icon.
        imgRated.setImageResource(beers.get(clickedPosition).isRated() ? R.drawable.rating_full : R.drawable.ic_vote);
        // The remembered view may have been recycled for another beer since: the list binds its
        // rows again from the updated beers.
        ((BeerListAdapter) getListAdapter()).notifyDataSetChanged();
    }


}
