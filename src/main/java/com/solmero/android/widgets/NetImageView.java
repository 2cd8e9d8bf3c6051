/*
 * Image view that loads images from URL strings through Glide, with a placeholder, an error image,
 * centre cropping and either a cross-fade or no animation. The setImageUrl overloads fill in
 * defaults and all end in the four-argument form. That form builds the request, attaches a
 * listener that relays load failure and success to the optional callbacks, and loads into this
 * view. setImageResource clears any pending Glide load before showing a local drawable, while
 * setImageResourceWithoutClean does not.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import unnamed.StringUtils;

/**
 * ImageView that loads URL images through Glide, with optional cross-fade and success/error
 * callbacks.
 */
public class NetImageView extends ImageView {

    private OnImageLoadErrorListener onImageLoadErrorListener;
    private OnImageLoadSuccessListener onImageLoadSuccessListener;
    /**
     * Cross-fade length in milliseconds, used until setAnimationDuration changes it.
     */
    protected static final int ANIM_DURATION = 1000;

    protected boolean playAnimation = true;
    protected int animationDuration = ANIM_DURATION;

    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void enableAnimation(boolean playAnimation) {
        this.playAnimation = playAnimation;
    }

    /**
     * The long is cast to int, the type the field passes to crossFade.
     */
    public void setAnimationDuration(long duration) {
        this.animationDuration = (int) duration;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        // Clears a pending load first, so a late network image does not replace this one.
        Glide.clear(this);
        super.setImageResource(resId);
    }

    /**
     * Skips Glide.clear, so a load still in flight can later replace this drawable.
     */
    public void setImageResourceWithoutClean(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    /**
     * 使用默认图片加载网络图片
     */
    public void setImageUrl(String url) {
        // Uses the default drawable as both placeholder and error image, with memory caching on.
        setImageUrl(url, R.drawable.drw_img_default);
    }

    public void setImageUrl(String url, int placeholder) {
        setImageUrl(url, placeholder, true, placeholder);
    }

    public void setImageUrl(String url, int placeholder, boolean cacheable, int errorPlaceholder) {
        // A URL that StringUtils judges empty returns at once, without touching the current image
        // or any pending load.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Passing cacheable as false only skips Glide's memory cache for this request; disk
        // caching is not changed here.
        DrawableRequestBuilder<Uri> requestBuilder = Glide.with(this.getContext())
                .load(Uri.parse(url))
                .placeholder(placeholder)
                .error(errorPlaceholder)
                .centerCrop()
                .skipMemoryCache(!cacheable);

        // The flag and duration are read when a load starts, so changing them affects later loads
        // only.
        if (playAnimation) {
            requestBuilder = requestBuilder.crossFade(animationDuration);
        } else {
            requestBuilder = requestBuilder.dontAnimate();
        }

        requestBuilder
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        // Returning false from either callback lets Glide go on to show the error
                        // image or the loaded drawable itself.
                        if (onImageLoadErrorListener != null) {
                            onImageLoadErrorListener.onError();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        if (onImageLoadSuccessListener != null) {
                            onImageLoadSuccessListener.onSuccess();
                        }
                        return false;
                    }
                })
                .into(NetImageView.this);
    }

    public void setImageUrl(String url, boolean cacheable) {
        setImageUrl(url, R.drawable.drw_img_default, cacheable, R.drawable.drw_img_default);
    }

    /**
     * Unlike the (url, placeholder) overload, this one takes cacheable before the placeholder. The
     * placeholder also serves as the error image.
     */
    public void setImageUrl(String url, boolean cacheable, int placeholder) {
        setImageUrl(url, placeholder, cacheable, placeholder);
    }

    /**
     * One listener of each kind is kept. A new one replaces the old one, and null turns the
     * callback off.
     */
    public void setOnImageLoadErrorListener(OnImageLoadErrorListener onImageLoadErrorListener) {
        this.onImageLoadErrorListener = onImageLoadErrorListener;
    }

    public void setOnImageLoadSuccessListener(OnImageLoadSuccessListener onImageLoadSuccessListener) {
        this.onImageLoadSuccessListener = onImageLoadSuccessListener;
    }

    public interface OnImageLoadErrorListener {
        void onError();
    }

    public interface OnImageLoadSuccessListener {
        void onSuccess();
    }

}
