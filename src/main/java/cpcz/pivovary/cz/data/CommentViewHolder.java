/*
 * Holds public references to the logo image, the rating bar and four text views of one comment
 * row; it has no behaviour, and each field stays null until a caller assigns it.
 */
package cpcz.pivovary.cz.data;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class CommentViewHolder {

	public ImageView imageLogo;
	public TextView textUsername;
	public RatingBar ratingBar;
	public TextView textDate;
	public TextView textBrewery;
	public TextView textComment;

}
