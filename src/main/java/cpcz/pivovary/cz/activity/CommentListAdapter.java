/*
 * Renders Comment rows over the list that the fragment fills, inflating one of two row layouts by
 * comment type and caching child views in a CommentViewHolder kept in each row's tag. Binding
 * picks the date text by the comment's age. After each row is bound, the adapter may ask its
 * listener for the next page.
 */
package cpcz.pivovary.cz.activity;

import android.app.Activity;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Comment;
import cpcz.pivovary.cz.data.CommentViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends BaseAdapter
{
	private static final String TAG = "CommentListAdapter";

	public interface DownloadListener
	{
		void downloadMoreComments();
	}

	/**
	 * The same list object that the fragment appends to. getCount follows it directly.
	 */
	private List items;
	private Activity activity;
	private LayoutInflater inflater;
	private DownloadListener listener = null;
	private CommentListActivity.CommentType commentType;
	private SimpleDateFormat dateFormat;


	public CommentListAdapter(Activity activity, List<Comment> items, CommentListActivity.CommentType type, DownloadListener listener)
	{
		inflater = LayoutInflater.from(activity);
		this.items = items;
		this.activity = activity;
		this.listener = listener;
		this.commentType = type;
		this.dateFormat = new SimpleDateFormat("d. M. yyyy, HH:mm", Locale.getDefault());
	}

	/**
	 * Example: with 20 items, positions 18 and 19 are greater than 17 and trigger a request. This
	 * can fire again for the same rows, so the listener itself decides whether a download actually
	 * starts. Rating lists never page.
	 */
	private void maybeLoadMore(int position)
	{
		// Start new download thread if we are close to the end
		if (position > items.size() - 3
				&& listener != null && commentType == CommentListActivity.CommentType.LatestComments)
		{
			listener.downloadMoreComments();
		}
	}

	private void bindComment(CommentViewHolder holder, Comment comment)
	{
		String dateText;

		// A timestamp in the future gives a negative value, which falls into the first branch.
		long elapsedTime = System.currentTimeMillis() - comment.getTimestamp().getTime();

		// Example: a comment 3 hours old gets a relative span in minute steps, one 3 days old gets
		// a relative date and time, and one 10 days old gets the "d. M. yyyy, HH:mm" format.
		if (elapsedTime < DateUtils.DAY_IN_MILLIS)			// mene nez den
		{
			dateText = DateUtils.getRelativeTimeSpanString(comment.getTimestamp().getTime(), System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS).toString();
		}
		else if (elapsedTime < DateUtils.WEEK_IN_MILLIS)	// mene nez tyden
		{
			dateText = DateUtils.getRelativeDateTimeString(activity, comment.getTimestamp().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE).toString();
		}
		else	// more than week ago
		{
			dateText = dateFormat.format(comment.getTimestamp());
		}

		// Only layouts that contain this view fill it. findViewById leaves the holder field null
		// otherwise.
		if (holder.textBrewery != null) {
			holder.textBrewery.setText(comment.getName());
		}
		holder.textComment.setText(Html.fromHtml(comment.getComment()));
		holder.textUsername.setText(comment.getUserName());

		// Both branches set visibility because holders are recycled. A rating of zero or below
		// hides the bar but keeps its space.
		if (comment.getRating() > 0)
		{
			holder.ratingBar.setRating(comment.getRating());
			holder.ratingBar.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.ratingBar.setVisibility(View.INVISIBLE);
		}

		holder.textDate.setText(dateText);

		if (holder.imageLogo != null) {
			// The logo URL is built from the comment's pin, and a blank logo is shown if loading
			// fails.
			String url = String.format("https://logos.example/data/pivovary/%s-mob.png", comment.getPin());
			Picasso.with(activity).load(url)
					.error(R.drawable.blank_logo)
					.into(holder.imageLogo);
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout layoutItem = null;

		// A recycled row already carries its holder in the tag. A new row is inflated with the
		// layout for the comment type, and its holder is attached.
		if (convertView == null)
		{
			if (commentType == CommentListActivity.CommentType.LatestComments)
			{
				layoutItem = (RelativeLayout) inflater.inflate(R.layout.list_item_comment, parent, false);
			}
			else
			{
				layoutItem = (RelativeLayout) inflater.inflate(R.layout.list_item_rating, parent, false);
			}
			CommentViewHolder holder = new CommentViewHolder();
			holder.textUsername = layoutItem.findViewById(R.id.text_name);
			holder.textComment = layoutItem.findViewById(R.id.text_rating);
			holder.textDate = layoutItem.findViewById(R.id.text_date);
			holder.ratingBar = layoutItem.findViewById(R.id.ratingbar);
			holder.imageLogo = layoutItem.findViewById(R.id.image_logo);
			holder.textBrewery = layoutItem.findViewById(R.id.text_company);
			layoutItem.setTag(holder);
		}
		else
		{
			layoutItem = (RelativeLayout) convertView;
		}
		CommentViewHolder holder = (CommentViewHolder) layoutItem.getTag();

		bindComment(holder, (Comment) items.get(position));
		// Runs after binding so the position is checked against the list as it stands now.
		maybeLoadMore(position);
		return layoutItem;
	}

}
