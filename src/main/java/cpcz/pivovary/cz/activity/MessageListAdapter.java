/*
 * A BaseAdapter that renders Message rows from the list it shares with MessageListActivity,
 * reusing recycled row views through a MessageViewHolder kept in the view tag. Each bind loads a
 * brewery logo and a message image with Picasso from addresses built from the message pin and id,
 * renders the comment as HTML and formats the timestamp by its age. Binding one of the last two
 * rows calls the DownloadListener for the latest-messages list, which is what drives paging in the
 * fragment.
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
import cpcz.pivovary.cz.data.Message;
import cpcz.pivovary.cz.data.MessageViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends BaseAdapter {
    private static final String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * The same list instance the fragment appends to; getCount reads its size on each call, so new
     * rows appear after notifyDataSetChanged.
     */
    private List messages;
    private LayoutInflater inflater;
    private Activity activity;
    private DownloadListener listener;
    private MessageListActivity.MessageType messageType;
    private SimpleDateFormat dateFormat;

    public MessageListAdapter(Activity activity,
                              List<Message> messages,
                              MessageListActivity.MessageType type,
                              DownloadListener listener) {
        super();
        this.inflater = LayoutInflater.from(activity);
        this.messages = messages;
        this.activity = activity;
        this.listener = listener;
        this.messageType = type;
        // Day, month, year and 24-hour time, used only for messages at least a week old.
        this.dateFormat = new SimpleDateFormat("d. M. yyyy, HH:mm", Locale.getDefault());
    }

    /**
     * Implemented by MessageListActivity to fetch the next page of messages.
     */
    public interface DownloadListener {
        void downloadMoreMessage();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row id is the position, which the fragment also uses to index its list on click.
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View slot, ViewGroup parent) {
        RelativeLayout view;

        MessageViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only when a
        // new row is inflated.
        if (slot != null) {
            view = (RelativeLayout) slot;
            holder = (MessageViewHolder) view.getTag();
        } else {
            view = (RelativeLayout) inflater.inflate(R.layout.list_item_message, parent, false);

            holder = new MessageViewHolder();

            holder.textUsername = view.findViewById(R.id.text_name);
            holder.textComment = view.findViewById(R.id.text_rating);
            holder.textDate = view.findViewById(R.id.text_date);

            holder.imageLogo = view.findViewById(R.id.image_logo);
            holder.imageMsg = view.findViewById(R.id.image_msg);
            holder.textBrewery = view.findViewById(R.id.text_company);

            view.setTag(holder);
        }

        bindView(view, holder, ((Message) messages.get(position)));

        maybeLoadMore(position);
        return view;
    }

    private void bindView(RelativeLayout view, MessageViewHolder holder, Message message) {
        // The logo, message image and brewery views are each checked for null before use.
        if (holder.imageLogo != null) {
            String imageUrl = String.format("https://brewery-images.example/data/pivovary/%s-mob.png", message.getPin());

            // A failed logo load shows blank_news; a failed message image shows blank_msg.
            Picasso.with(activity)
                    .load(imageUrl)
                    .error(R.drawable.blank_news)
                    .into(holder.imageLogo);
        }
        if (holder.textBrewery != null) {
            holder.textBrewery.setText(message.getName());
        }

        if (holder.imageMsg != null) {
            String imageUrl = String.format("https://brewery-images.example/data/novinky/%s.png", message.getIdd());

            Picasso.with(activity)
                    .load(imageUrl)
                    .error(R.drawable.blank_msg)
                    .into(holder.imageMsg);
        }

        holder.textComment.setText(Html.fromHtml(message.getComment()));
        holder.textUsername.setText(message.getUserName());

        CharSequence shortText;
        // Under a day uses a relative span with minute steps against now plus one minute; under a
        // week a relative date and time with a numeric date; otherwise dateFormat. An age of 3
        // hours takes the first branch, 3 days the second, 10 days the third.
        if (System.currentTimeMillis() - message.getTimestamp().getTime() < DateUtils.DAY_IN_MILLIS)
            shortText = DateUtils.getRelativeTimeSpanString(message.getTimestamp().getTime(), System.currentTimeMillis() +  DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
        else
            if (System.currentTimeMillis() - message.getTimestamp().getTime() < DateUtils.WEEK_IN_MILLIS)
                shortText = DateUtils.getRelativeDateTimeString(activity,
                        message.getTimestamp().getTime(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.WEEK_IN_MILLIS,
                        DateUtils.FORMAT_NUMERIC_DATE);
            else
                shortText = dateFormat.format(message.getTimestamp());

        holder.textDate.setText(shortText);

        // The message's web address is also stored on the row under tag_detail_www.
        view.setTag(R.id.tag_detail_www, message.getWww());
    }

    private void maybeLoadMore(int position) {
        // True only for the last two rows: with 20 messages, positions 18 and 19. Each bind of
        // those rows calls the listener again, and downloadMoreMessage filters the repeats.
        if (position > messages.size() - 3) {
            if (listener != null && messageType == MessageListActivity.MessageType.LatestMessages)
                listener.downloadMoreMessage();
        }
    }

}
