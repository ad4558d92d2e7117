/*
 * Holds public references to five text views and two image views for one beer row; it has no
 * behaviour, and each field stays null until a caller assigns it.
 */
package cpcz.pivovary.cz.data;

import android.widget.ImageView;
import android.widget.TextView;

public class BeerViewHolder {

	public TextView textBeer;
	public TextView textStyle1;
	public TextView textStyle2;
	public TextView textRating;
	public TextView textInfo;
	public ImageView imageRated;
	public ImageView imageLogo;

}
