/*
 * Binds brewery cursor rows to list item views. newView inflates a row and caches its child views
 * in a ViewHolder tagged on the row, and bindView fills those cached views from the current cursor
 * row by column name. Each row shows the name, address, beers, an icon chosen from the type
 * column, an optional rating, an optional distance from the last location and a logo loaded over
 * the network. The row also carries the brewery pin as a tag for the list's click handler.
 * setLastLocation replaces the location and makes the list rebind so the distances are recomputed.
 */
package cpcz.pivovary.cz.activity;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.utils.GPS;

import java.util.Locale;

public class BreweryListAdapter extends CursorAdapter {

    private static final String TAG = "BreweryListAdapter";

    private Context context;
    private LayoutInflater inflater;
    private Location lastLocation;

    public BreweryListAdapter(Context context, Cursor cursor, Location lastLocation) {
        // Passing true makes CursorAdapter register a content observer, so changes to the cursor's
        // data cause a requery.
        super(context, cursor, true);
        this.context = context;
        this.lastLocation = lastLocation;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reads the brewery coordinates of the row the cursor is on as floats, then leaves the
     * distance and its unit to GPS.getDistanceWithMetric. The caller must keep the cursor
     * positioned on the row being bound.
     */
    private String formatDistance(double lat, double lng, Cursor cursor) {
        float breweryLat = cursor.getFloat(cursor.getColumnIndex("lat"));
        float breweryLng = cursor.getFloat(cursor.getColumnIndex("lng"));

        return GPS.getDistanceWithMetric(breweryLat, breweryLng, lat, lng);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is here because newView tags each row it creates with one; bindView relies on
        // that tag being present.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_list_holder);

        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
        holder.addressView.setText(cursor.getString(cursor.getColumnIndex("suggest_text_2")));
        holder.beersView.setText(cursor.getString(cursor.getColumnIndex("beers")));

        // Type codes are compared case-insensitively in groups, and each group picks one marker
        // drawable. Any code not listed falls through to marker_m.
        String breweryType = cursor.getString(cursor.getColumnIndex("type"));

        if (breweryType.equalsIgnoreCase("PP") || breweryType.equalsIgnoreCase("PS") ||
            breweryType.equalsIgnoreCase("PM") || breweryType.equalsIgnoreCase("PV")) {
            holder.ratingImageView.setImageResource(R.drawable.marker_p);
        }
        else if (breweryType.equalsIgnoreCase("LP") || breweryType.equalsIgnoreCase("LM") ||
                breweryType.equalsIgnoreCase("LD")) {
            holder.ratingImageView.setImageResource(R.drawable.marker_l);
        }
        else if (breweryType.equalsIgnoreCase("SP") || breweryType.equalsIgnoreCase("SM") ||
                breweryType.equalsIgnoreCase("SE")) {
            holder.ratingImageView.setImageResource(R.drawable.marker_s);
        }
        else if (breweryType.equalsIgnoreCase("N")) {
            holder.ratingImageView.setImageResource(R.drawable.marker_n);
        }
        else if (breweryType.equalsIgnoreCase("Z") || breweryType.equalsIgnoreCase("ZL")) {
            holder.ratingImageView.setImageResource(R.drawable.marker_z);
        }
        else {
            holder.ratingImageView.setImageResource(R.drawable.marker_m);
        }

        // The rating is hidden when it is zero. Locale.US keeps a dot separator on every
        // device, e.g. 3.75 is shown as "3.8".
        if (cursor.getFloat(cursor.getColumnIndex("rating")) > 0) {
            holder.ratingView.setText(String.format(Locale.US, "%.1f", cursor.getFloat(cursor.getColumnIndex("rating"))));
            holder.ratingView.setVisibility(View.VISIBLE);
        }
        else {
            holder.ratingView.setVisibility(View.GONE);
        }

        // Without a location the distance view is INVISIBLE rather than GONE, so the row keeps the
        // same layout space either way.
        if (lastLocation != null) {
            holder.distanceView.setText(formatDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), cursor));
            holder.distanceView.setVisibility(View.VISIBLE);
        }
        else {
            holder.distanceView.setVisibility(View.INVISIBLE);
        }

        // loading brewery logo
        final String url = String.format("https://breweries.example/data/pivovary/%s-mob.png", cursor.getString(cursor.getColumnIndex("suggest_intent_data")));
        // The logo name comes from the row's suggest_intent_data value. If the image cannot be
        // loaded, Picasso shows blank_logo instead.
        Picasso.with(this.context).load(url).error(R.drawable.blank_logo).into(holder.logoView);

        // The same value that names the logo is read by BreweryListActivity.onListItemClick and
        // passed as the brewery pin extra.
        view.setTag(R.id.tag_detail_pin, cursor.getString(cursor.getColumnIndex("suggest_intent_data")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_brewery, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.nameView = view.findViewById(R.id.text_name);

        holder.addressView = view.findViewById(R.id.text_address);
        holder.beersView = view.findViewById(R.id.text_beers);
        holder.ratingView = view.findViewById(R.id.text_rating);
        holder.distanceView = view.findViewById(R.id.text_distance);
        holder.ratingImageView = view.findViewById(R.id.image_rating);
        holder.logoView =  view.findViewById(R.id.image_logo);
        view.setTag(R.id.tag_list_holder, holder);

        return view;
    }

    public void setLastLocation(Location location) {
        this.lastLocation = location;
        // notifyDataSetChanged rebinds the visible rows, so each one recomputes its distance from
        // the new location without reloading the cursor.
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, found once in newView, so bindView does not repeat the
     * findViewById lookups for a reused row.
     */
    class ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private TextView beersView;
        private TextView ratingView;
        private TextView distanceView;
        private ImageView ratingImageView;
        private ImageView logoView;
    }
}
