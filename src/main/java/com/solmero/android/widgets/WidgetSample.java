/*
 * Static helper that fills a given activity with the sample layout, then sets up each sample
 * widget in turn: a blurred background from a bundled drawable, a network image from the url
 * passed in, a pull-to-refresh head, and a tap target that opens a Bonus popup.
 */
package com.solmero.android.widgets;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;

import com.solmero.android.widgets.popup.Bonus;

/**
 * The widget library's sample: puts every widget that no screen uses into the activity from
 * layout widget_sample, with their attributes, and shows a Bonus under its anchor when tapped.
 */
public final class WidgetSample {

    private WidgetSample() {
    }

    /**
     * Sets the activity's content to the sample; the network image loads from imageUrl.
     */
    public static void show(Activity activity, String imageUrl) {
        activity.setContentView(R.layout.widget_sample);
        ((BlurBgImageView) activity.findViewById(R.id.sampleBlur)).setImage(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.drw_sample_background));
        ((NetImageView) activity.findViewById(R.id.sampleNetImage)).setImageUrl(imageUrl);
        final Pull2RefreshHead head = (Pull2RefreshHead) activity.findViewById(R.id.samplePullHead);
        // Posted rather than run now, so it runs later on the UI thread, after show has returned.
        head.post(new Runnable() {
            @Override
            public void run() {
                head.pullOrPush(head.getHomeSiteHeight());
            }
        });
        // Read once here; the same dimension is passed as both offset arguments of
        // Bonus.showAsDropDown.
        final int space = activity.getResources().getDimensionPixelSize(R.dimen.drw_p);
        activity.findViewById(R.id.sampleBonusAnchor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bonus.showAsDropDown(v, space, space, R.string.widgetSample_bonusTitle,
                        R.string.widgetSample_bonusContent);
            }
        });
    }
}
