/*
 * Shows a lot's images full screen, one per page of a ViewPager, with the screen title giving the
 * page's position. The image list and starting page come from the intent. On first creation only,
 * thumbnail bounds in the intent make the pager start over the thumbnail's spot and size and grow
 * to full screen. Up in the toolbar finishes the activity.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.ImageLoaderWrapper;

import java.util.ArrayList;

/**
 * Full-screen, swipeable gallery of a lot's images (ARG_IMAGE_RECORDS), opened at
 * ARG_SELECTED_IMAGE_POS. Given the tapped thumbnail's screen bounds, it zooms in from them.
 */
public class ImageReviewActivity extends ToolbarActivity {

    public static final String ARG_IMAGE_RECORDS = "imageRecords";
    public static final String ARG_SELECTED_IMAGE_POS = "selectedImagePos";
    /**
     * Prefix of the thumbnail bound extras: leftPos, topPos, width and height. Only leftPos's
     * presence is checked before the zoom reads all four.
     */
    private static final String EXTRA_PREFIX = "com.fentazo.auctions.";

    private ArrayList<LotImageRecord> mImages;

    @Override
    protected int getContentView() {
        return R.layout.activity_image_review;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter's page count and every title read this list, so the intent must carry it.
        mImages = (ArrayList<LotImageRecord>) getIntent().getSerializableExtra(ARG_IMAGE_RECORDS);
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageReviewActivity.this);
                // A new ImageView is made for each page the pager asks for, and destroyItem
                // removes it again.
                ImageLoaderWrapper.getImageLoader().load(mImages.get(position).getUrl()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based: page 2 of 5 images passes 3 and 5 to the string.
                setTitle(getString(R.string.image_position, position + 1, mImages.size()));
            }
        });
        int selected = getIntent().getIntExtra(ARG_SELECTED_IMAGE_POS, 0);
        pager.setCurrentItem(selected);
        // The listener runs only on a change of page, so the first title is set here; with
        // position 0 it would otherwise stay unset.
        setTitle(getString(R.string.image_position, selected + 1, mImages.size()));
        // A null saved state means first creation, so a recreated screen does not zoom again.
        if (savedInstanceState == null && getIntent().hasExtra(EXTRA_PREFIX + "leftPos")) {
            zoomInFromThumbnail(pager);
        }
    }

    private void zoomInFromThumbnail(final View view) {
        final Bundle extras = getIntent().getExtras();
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the zoom runs on the first frame only, once the pager has its
                // size.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // With the pivot at the top-left corner, translation places that corner at the
                // thumbnail's. For a 200 px wide thumbnail in a 1000 px pager, scaleX is 0.2.
                view.setPivotX(0);
                view.setPivotY(0);
                view.setScaleX((float) extras.getInt(EXTRA_PREFIX + "width") / view.getWidth());
                view.setScaleY((float) extras.getInt(EXTRA_PREFIX + "height") / view.getHeight());
                view.setTranslationX(extras.getInt(EXTRA_PREFIX + "leftPos") - location[0]);
                view.setTranslationY(extras.getInt(EXTRA_PREFIX + "topPos") - location[1]);
                view.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300);
                // True lets this frame draw, already shrunk over the thumbnail.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
