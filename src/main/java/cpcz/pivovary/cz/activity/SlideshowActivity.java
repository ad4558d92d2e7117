/*
 * A full-screen dialog fragment that pages through images passed as a serializable list under
 * "images", starting at the index under "position". MyViewPagerAdapter inflates one page per
 * image, runs a frame animation, and hides it when Glide reports the large image ready. The count,
 * title and date texts are set for the start page by showPosition and then by the page change
 * listener on each selected page.
 */
package cpcz.pivovary.cz.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cpcz.pivovary.cz.R;
import cpcz.pivovary.cz.data.Image;

import java.util.ArrayList;
import java.util.Locale;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.request.target.Target;

/**
 *  photos gallery
**/
public class SlideshowActivity extends DialogFragment {

    private String className = SlideshowActivity.class.getSimpleName();
    public MyViewPagerAdapter myViewPagerAdapter;
    private ViewPager viewPager;
    private ArrayList images;
    private TextView titleText;
    private TextView dateText;
    private TextView countText;

    /**
     * Starts at 0 and is replaced from the arguments in onCreateView.
     */
    private Integer position = 0;

    /**
     * Only onPageSelected acts; it keeps the texts in step with swiping.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
                updatePageInfo(pageIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void updatePageInfo(int pageIndex) {
        // The count is one-based: index 0 of 5 images shows "1 / 5". Locale.US keeps the digits
        // plain.
        countText.setText(String.format(Locale.US, "%d / %d", (pageIndex + 1), images.size()));
        Image image = (Image) images.get(pageIndex);

        titleText.setText(image.getName());
        dateText.setText(image.getTimestamp());
    }

    /**
     * Returns a bare fragment; the caller must set "images" and "position" arguments, because
     * getCount and updatePageInfo read images without a null check.
     */
    static SlideshowActivity newInstance() {
        return new SlideshowActivity();
    }

    /**
     * Called only with the position field, so the texts match the page it jumps to without smooth
     * scrolling.
     */
    private void showPosition(int position) {
        viewPager.setCurrentItem(position, false); // posilame do pozice (false/true = plynule kolem vsech)
      updatePageInfo(this.position);  // to je prvni nastaveni, dale se meni funkci onPageSelected
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen black theme without a title bar, so the gallery covers the screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewpager
        View v = inflater.inflate(R.layout.viewager_photo_slider, container, false);
        viewPager = v.findViewById(R.id.photo_viewpager);
        countText = v.findViewById(R.id.photo_count);
        titleText = v.findViewById(R.id.photo_title);
        dateText = v.findViewById(R.id.photo_date);

        // get parameters position and images data
        Bundle args = getArguments();
        if(args != null) {
            images = (ArrayList) args.getSerializable("images");
            position = args.getInt("position");
        }

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // show the position from parameters
        showPosition(position);
        return v;
    }

    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * Only created in onCreateView, after images is read from the arguments.
         */
        private MyViewPagerAdapter() {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are identified by the root view that instantiateItem returns.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is refreshed only while attached to an activity; otherwise the one from
            // an earlier call is used.
            if (getActivity() != null)
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View imageLayout = inflater.inflate(R.layout.activity_show_photo, container, false);

            ImageView imageView = imageLayout.findViewById(R.id.photo_images);

            final Image image = (Image) images.get(position);

            // rotate effect
            final ImageView progressView = imageLayout.findViewById(R.id.photo_progress);
            // The loading_photo background must be an AnimationDrawable for the cast;
            // setVisible(true, true) restarts it from its first frame before start.
            progressView.setBackgroundResource(R.drawable.loading_photo);
            AnimationDrawable frameAnimation = (AnimationDrawable) progressView.getBackground();
            // handle the items
            frameAnimation.setCallback(progressView);
            frameAnimation.setVisible(true, true);
            frameAnimation.start();

            // image settings
            com.bumptech.glide.Glide
                    .with(getActivity())
                    .load(image.getLarge())  // adresa bitmapy k zobrazeni
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .listener(new com.bumptech.glide.request.RequestListener<String, GlideDrawable>() {
                        // A half-size thumbnail loads first, and ALL caches both source and result
                        // on disk. Both callbacks return false, so Glide still sets the drawable
                        // itself; on failure the loading animation keeps running.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // hide the loading animation once the image is ready
                            progressView.setVisibility(View.GONE);

                            return false;
                        }
                    }).into(imageView);

            // The page must be added to the container and returned, since isViewFromObject and
            // destroyItem work on this same view.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

    }

}
