/*
 * Shows a swipeable full-screen pager of image URLs, starting at a chosen position, with a
 * position/total title. launch builds the URL list from an ImageContent and passes it with the
 * start index in intent extras. initData reads these back, lays the content under transparent
 * system bars on API 21 and above, and attaches a PhotoPagerAdapter to the pager. The title
 * follows the pages as they scroll.
 */
package com.solnono.android.ui.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.lidong.photopicker.widget.ViewPagerFixed;
import com.solnono.android.R;
import com.solnono.android.base.BaseActivity;
import com.solnono.android.net.response.social.ImageContent;

import java.util.ArrayList;

import unnamed.PhotoPagerAdapter;

public class ImagePreviewActivity extends BaseActivity implements PhotoPagerAdapter.OnViewTapListener {
  private int currentItem = 0;
  private ViewPagerFixed viewPager;
  private PhotoPagerAdapter adapter;

  private ArrayList<String> photoUrls;
  @BindView(R.id.status_bar) View status_bar;

  /**
   * Starts nothing when the content or its image list is missing, or its total is zero. URLs are
   * copied in list order, so extra_current_item has to index into that same list.
   */
  public static void launch(Activity activity, ImageContent imageContent) {
    if (imageContent != null && imageContent.getImages() != null && imageContent.getTotal() != 0) {
      ArrayList<String> urls = new ArrayList<>();
      for (ImageContent.Image image : imageContent.getImages()) {
        urls.add(image.getUrl());
      }
      Intent intent = new Intent(activity, ImagePreviewActivity.class);
      intent.putExtra("extra_current_item", imageContent.getCurrent());
      intent.putExtra("extra_photos", urls);
      intent.putExtra("extra_total", imageContent.getTotal());
      activity.startActivity(intent);
    }
  }

  private void findPager() {
    viewPager = (ViewPagerFixed) findViewById(R.id.vp_photos);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    setTitle("");
    // From API 21 on, content is drawn behind the status and navigation bars, with a transparent
    // status bar and a black navigation bar. On older versions the status_bar view is hidden.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();

      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
          .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
          .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.BLACK);
    } else {
      status_bar.setVisibility(View.GONE);

    }
    findPager();

    photoUrls = getIntent().getStringArrayListExtra("extra_photos");
    currentItem = getIntent().getIntExtra("extra_current_item", 0);
    // Precondition: extra_photos must be present. The title is 1-based, so start index 0 of 3
    // images shows 1/3.
    setTitle(currentItem + 1 + "/" + photoUrls.size());
    adapter = new PhotoPagerAdapter(this, photoUrls);
    adapter.setOnViewTapListener(this);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(currentItem);
    // Keeps up to five pages on each side of the current one alive.
    viewPager.setOffscreenPageLimit(5);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Follows the position reported while scrolling rather than onPageSelected, so the title
        // can change before a swipe settles.
        setTitle(position + 1 + "/" + photoUrls.size());
      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_image_preview;
  }

  @Override
  public void onViewTap(View view, float x, float y) {

  }
}
