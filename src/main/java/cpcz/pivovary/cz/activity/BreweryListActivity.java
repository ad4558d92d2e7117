/*
 * Shows brewery rows from a content provider in a list, either all rows or only the discount rows,
 * depending on a boolean argument read in onCreate. In onActivityCreated the fragment creates its
 * adapter and registers itself as the callbacks of a CursorLoader. Each finished load is swapped
 * into a BreweryListAdapter, which then decides whether the two empty-state texts are shown. A
 * location passed to setLastLocation goes on to the adapter so rows can show distances. Tapping a
 * row opens the detail screen with the pin stored on that row's view.
 */
package cpcz.pivovary.cz.activity;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cpcz.pivovary.cz.MainActivity;
import cpcz.pivovary.cz.R;

public class BreweryListActivity extends ListFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "BreweryListActivity";

    /**
     * Key of the boolean argument that selects the discount-only query; without arguments the full
     * list is loaded.
     */
    private static final String DISCOUNT_LIST_ARG = "DISCOUNT_LIST_ARG";

    /**
     * Id under which the activity's loader manager keeps this fragment's loader; initLoader reuses
     * an existing loader with the same id instead of starting a new one.
     */
    private static final Integer loaderId = 5;

    private TextView emptyTitleView;
    private TextView emptySubtitleView;

    private BreweryListAdapter listAdapter;
    private Location lastLocation;

    private boolean discountOnly = false;
    /**
     * The empty texts appear only once a cursor has been delivered and it holds zero rows. Before
     * the first load, with no cursor, they stay hidden, so the list is not shown as empty while
     * data is still loading.
     */
    private void updateEmptyViews() {
        boolean emptyList = listAdapter != null && listAdapter.getCursor() != null && listAdapter.getCursor().getCount() == 0;
        emptyTitleView.setVisibility(emptyList ? View.VISIBLE : View.GONE);
        emptySubtitleView.setVisibility(emptyList ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as discountOnly, lastLocation and the adapter
        // across configuration changes.
        setRetainInstance(true);

        // The adapter starts without a cursor; rows appear only after onLoadFinished swaps one in.
        listAdapter = new BreweryListAdapter(getActivity().getApplicationContext(), null, lastLocation);
        setListAdapter(this.listAdapter);
        getActivity().getSupportLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.discountOnly = getArguments().getBoolean(DISCOUNT_LIST_ARG, false);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri contentUri;
        // The flag set in onCreate picks the provider URI. The loader passes no projection,
        // selection or sort, so it gets all columns and rows in the provider's own order.
        if (!discountOnly ) {
            contentUri = Uri.parse(BreweryContentProvider.CONTENT_URI.toString());
        }
        else {
            contentUri = Uri.parse(BreweryContentProvider.CONTENT_URI_DISCOUNT.toString());
        }
        return new CursorLoader(getActivity().getApplicationContext(), contentUri, null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Intent showContent = new Intent(getActivity(), BreweryDetailActivity.class);
        // The pin was stored on the row view by the adapter's bindView, so the clicked view, not
        // the position, identifies the brewery.
        showContent.putExtra("cpcz.brewery_pin", (String)v.getTag(R.id.tag_detail_pin));
        startActivity(showContent);
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object data) {
        // The raw LoaderCallbacks interface passes data as Object; the cast sends it to the typed
        // overload below.
        onLoadFinished(cursorLoader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // Dropping the cursor when the loader resets keeps the adapter from reading a cursor that
        // the loader is about to close.
        listAdapter.swapCursor(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTitleView = view.findViewById(R.id.empty_text_title);
        emptySubtitleView = view.findViewById(R.id.empty_text_subtitle);
        // Applies the current cursor state as soon as the empty-text views are found, because a
        // retained fragment may already hold a loaded cursor.
        updateEmptyViews();
    }

    public void setLastLocation(Location location, MainActivity activity) {
        this.lastLocation = location;

        // The toolbar is refreshed on every call, even for a null location, but only a non-null
        // location reaches the adapter, so a null keeps the distances already shown.
        activity.invalidateOptionToolbar();

        if (lastLocation != null){
            listAdapter.setLastLocation(lastLocation);
        }
    }

    public void onLoadFinished(Loader loader, Cursor cursor) {
        listAdapter.swapCursor(cursor);
        updateEmptyViews();
    }
}
