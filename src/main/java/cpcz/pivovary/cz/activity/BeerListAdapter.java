/*
 * Fills each row of a beer list with one Beer's logo, name, styles, numeric details and rating.
 * getView reuses a recycled row and its cached BeerViewHolder when one is passed in, and otherwise
 * inflates the layout and caches its views. It then hands the row to bindView, which resets every
 * field that differs between beers so a recycled row keeps nothing from the beer it showed before.
 * The logo is first loaded with Picasso from a per-variant image. PicassoReloadStickCallback
 * retries with a per-beer image and, if that also fails, shows a blank drawable.
 */
package cpcz.pivovary.cz.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Beer;
import cpcz.pivovary.cz.data.BeerViewHolder;
import cpcz.pivovary.cz.utils.StringHelper;

import java.util.List;
import java.util.Locale;

public class BeerListAdapter extends BaseAdapter {

	private static final String TAG = "BeertListAdapter";

	private LayoutInflater inflater;
	private Activity activity;
	private List beers;
	
	public BeerListAdapter(Activity activity, List<Beer> list, BeerListActivity.BeerType type, DownloadListener downloadListener) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.beers = list;
	}
	

	/**
	 * Nastaveni view
	 * @param layout the row
	 * @param holder
	 * @param beer data
	 */
	private void bindView(RelativeLayout layout, BeerViewHolder holder, Beer beer) {
		
		// Logo
		if (holder.imageLogo != null) {
			// The variant number is zero-padded to two digits, so pin "X" with idd 3 gives a name
			// ending "X-03e.png" and idd 12 gives "X-12e.png".
			String stickUrl = String.format(Locale.US, "https://ceskepivo-ceskezlato.cz/data/piva/%s-%02de.png", beer.getPin(), beer.getIdd());
			RequestCreator req = Picasso.with(activity).load(stickUrl);
			String fallbackUrl = String.format(Locale.US, "https://ceskepivo-ceskezlato.cz/data/piva/%s-e.png", beer.getPin());
			// If the variant image fails to load, the callback loads this name, which has no
			// variant number, into the same view.
			req.into(holder.imageLogo, new PicassoReloadStickCallback(activity, holder.imageLogo, fallbackUrl));
		}
		
		// Nazev piva
		if (holder.textBeer != null) {
			holder.textBeer.setText(beer.getName());
			// The typeface is set in both cases, so a recycled row drops the bold of a previous
			// beer.
			holder.textBeer.setTypeface(null, beer.isYear() ? Typeface.BOLD  : Typeface.NORMAL);
			if (beer.isNews()) holder.textBeer.setTextColor(activity.getResources().getColor(R.color.col_list_rate));
			// A recycled row may still carry the news colour: the style text keeps the plain one.
			else holder.textBeer.setTextColor(holder.textStyle1.getTextColors());
		}
		
		// Styly
		holder.textStyle1.setText(beer.getStyle1());
		
		holder.textStyle2.setText(beer.getStyle2());
		
		// Detaily o pive
		String info = "";
		// Only positive values are shown, and ABV gets two extra leading spaces only when EPM
		// comes first; e.g. EPM 12 and ABV 4.5 give "EPM:12.0%   ABV:4.5% ".
		if (beer.getEpm() > 0)
			info += "EPM:" + Float.valueOf(beer.getEpm()) + "% ";
		if (beer.getObj() > 0)
			info += (beer.getEpm() > 0 ? "  " : "") + "ABV:" + String.valueOf(Float.valueOf(beer.getObj())) + "% ";
		if (!StringHelper.isStrEmpty(beer.getIbu()))
			info += "  " + beer.getIbu();
		if (!StringHelper.isStrEmpty(beer.getEbc()))
			info += "  " + beer.getEbc();
		if (!StringHelper.isStrEmpty(beer.getDate()))
			info += "   PV:" + beer.getDate();
		holder.textInfo.setText(info);
		
		// Rated
		holder.imageRated.setImageResource(beer.isRated() ? R.drawable.rating_full : R.drawable.ic_vote);
		// Rating
		if (beer.getRating() > 0) {
			holder.textRating.setVisibility(View.VISIBLE);
			// The US locale fixes a dot as the separator on any device, and one decimal place
			// makes a rating of 3.456 show as "3.5".
			holder.textRating.setText(String.format(Locale.US, "%1.1f", beer.getRating()));
		} else {
			// A recycled row may still show the rating of the beer it held before.
			holder.textRating.setVisibility(View.GONE);
		}
		
		// Keyed tags leave the row's plain tag free for the view holder stored in getView, so the
		// row carries both the holder and these detail values.
		layout.setTag(R.id.tag_detail_pin, beer.getPin());
		layout.setTag(R.id.tag_detail_idd, beer.getIdd());
		layout.setTag(R.id.tag_detail_name, beer.getName());
	}

	
	
	@Override
	public int getCount() {
		return beers.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View holding pattern, to reduce number of calls to inflate and findViewById
		RelativeLayout itemView = (RelativeLayout) convertView;
		BeerViewHolder holder;
		
		// A null convertView means no row is free for reuse, so the layout is inflated and its
		// views are looked up once and cached on the row.
		if (itemView == null) {
			// Toto bude drobne zpomalovat, spravne by to melo byt v background!
			itemView = (RelativeLayout) inflater.inflate(
					R.layout.list_item_beer, parent, false);
			
			// Nalezeni views
			holder = new BeerViewHolder();
			holder.imageLogo = itemView.findViewById(R.id.image_beer_stick);
			holder.textBeer = itemView.findViewById(R.id.text_beer_name);
			holder.textStyle1 = itemView.findViewById(R.id.text_beer_style1);
			holder.textStyle2 = itemView.findViewById(R.id.text_beer_style2);
			holder.textInfo = itemView.findViewById(R.id.text_beer_info);
			holder.textRating = itemView.findViewById(R.id.text_beer_rating);
			holder.imageRated = itemView.findViewById(R.id.image_beer_rated);
			itemView.setTag(holder);
		}
		else {
			// Zobrazim view, ktery uz je dostupny
			holder = (BeerViewHolder) itemView.getTag();
		}
		
		// Zobrazeni aktualnich dat
		Beer beer = (Beer) this.beers.get(position);
		// Binding runs for new and reused rows alike, which is why bindView must overwrite or hide
		// every field.
		bindView(itemView, holder, beer);
		
		// Po nastaveni dat
		onItemBound(position);
		
		return itemView;
	}
	
	/**
	 * Po nastaveni dat
	 * @param position
	 */
	private void onItemBound(int position) {
	}

	// Picasa-Stick callback
	public class PicassoReloadStickCallback extends Callback.EmptyCallback {

		private Context context;
		private ImageView imageView;
		private String url;
		
		public PicassoReloadStickCallback(Context context, ImageView imageView, String url) {
			this.context = context;
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		public void onSuccess() {
		}
		
		@Override
		public void onError() {
			// This runs only after the first load has failed; if this load fails too, Picasso
			// shows the blank_stick drawable.
			Picasso.with(this.context)
					.load(this.url)
					.error(R.drawable.blank_stick)
					.into(this.imageView);
		}
	}
	
	/**
	 * Callback pro zobrazeni dalsich zaznamu
	 *
	 */
	public interface DownloadListener {
		/**
		 * Start loading more beers.
		 */
		void downloadMoreBeers();
	}

}
