/*
 * Pager adapter that creates a fit-centered ImageView for each URL when the pager asks for that
 * page, and loads the picture into it with Glide over a placeholder. The view is removed again
 * when the pager destroys the page. The view itself serves as the page key, so isViewFromObject
 * compares identity. A tap on any page calls the optional tap listener.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solnono.android.R;

import java.util.List;

/**
 * Pages of full-size pictures loaded from their URLs.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    /** Told when a picture is tapped, with the tap's place in the picture's view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final Context context;
    private final List<String> photoUrls;
    private OnViewTapListener onViewTapListener;

    public PhotoPagerAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after pages were created still
                // receives their taps.
                if (onViewTapListener != null) {
                    // A click gives no touch point, so the center of the view is reported instead:
                    // a 1080 by 1920 view gives 540, 960.
                    onViewTapListener.onViewTap(v, v.getWidth() / 2f, v.getHeight() / 2f);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(photoUrls.get(position)).placeholder(R.drawable.drw_img_default).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
