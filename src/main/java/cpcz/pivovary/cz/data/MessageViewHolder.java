/*
 * Groups four text views and two image views of one message entry as public fields set by callers.
 */
package cpcz.pivovary.cz.data;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageViewHolder {

	public TextView textBrewery;
	public TextView textDate;
	public TextView textUsername;
	public TextView textComment;
	public ImageView imageLogo;
	public ImageView imageMsg;

}
