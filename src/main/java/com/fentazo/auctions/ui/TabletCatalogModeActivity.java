/*
 * Shows one auction's lots as full-screen pages that the user swipes through, loading the lots a
 * page at a time from the server. onCreate reads the auction from the intent extras, builds a
 * CatalogModeLotQueryController on top of AuctionsApi and the application's RequestQueue, and
 * requests the first page without an auth token. Each page that arrives through onLotQueryResponse
 * is appended to LotDetailsAdapter, which builds a review fragment per lot. onPageSelected asks
 * for the next page, with the current auth token, once the user nears the end.
 * DepthPageTransformer supplies the swipe animation.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.fentazo.auctions.CatalogLotItemReviewFragment;
import com.fentazo.auctions.LotItemReviewBaseFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.CatalogModeLotQueryController;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class TabletCatalogModeActivity extends ToolbarActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener,
        CatalogModeLotQueryController.Listener,
        LotItemReviewBaseFragment.ItemReviewCallbacks {

    private static final String TAG = TabletCatalogModeActivity.class.getSimpleName();
    public static final String ARG_AUCTION = TAG + ".auction";

    private CatalogModeLotQueryController mCatalogModeLotQueryController;
    private ViewPager mViewPager;
    private LotDetailsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extras, lotUrl stays null and is still passed to the controller as both the base
        // URL and the first page to load.
        String lotUrl = null;
        AuctionSummaryEntry auction = null;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            auction = (AuctionSummaryEntry)args.get(ARG_AUCTION);
            lotUrl = auction.getLotUrl();
        }

        RequestQueue requestQueue = ((BaseApplication)getApplication()).getRequestQueue();
        mCatalogModeLotQueryController = new CatalogModeLotQueryController(new AuctionsApi(requestQueue));
        mCatalogModeLotQueryController.setListener(this);
        mCatalogModeLotQueryController.setBaseUrl(lotUrl);
        // The pager and adapter are created after this request is issued, and onLotQueryResponse
        // writes into mAdapter.
        mCatalogModeLotQueryController.loadPage(lotUrl, null);

        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setOnPageChangeListener(this);
        mAdapter = new LotDetailsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        if (auction != null) {
            TextView lblAuctionTitle = (TextView)findViewById(R.id.lblAuctionTitle);
            lblAuctionTitle.setText(auction.getTitle());

            // The info line is the full date, then a space, then the location name. With no start
            // time it is just the location, and with neither it is left empty.
            String auctionInfo = "";
            Date eventDate = auction.getStartTime();
            if (eventDate != null) {
                auctionInfo += DateUtils.convertDateToFullString(eventDate);
                auctionInfo += " ";
            }
            String location = auction.getLocationName();
            if (!TextUtils.isEmpty(location)) {
                auctionInfo += location;
            }
            TextView lblAuctionInfo = (TextView)findViewById(R.id.lblAuctionInfo);
            lblAuctionInfo.setText(auctionInfo);
        }

        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.imgLogo).setOnClickListener(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_catalog_mode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The close button and the logo both end the activity.
            case R.id.btnClose:
            case R.id.imgLogo:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Preloading starts three pages before the end. For example, with 20 lots loaded,
        // selecting position 17, 18 or 19 issues a request for the next URL while the controller
        // reports more data.
        final int offsetToPreloadNextPage = 3;
        if (position >= mAdapter.getCount() - offsetToPreloadNextPage && mCatalogModeLotQueryController.hasMoreData()) {
            String nextPageUrl = mCatalogModeLotQueryController.getNextUrl();
            mCatalogModeLotQueryController.loadPage(nextPageUrl, AuthController.getInstance().getAuthToken());
            LogUtil.LOGD(TAG, "position %d issued next page request : %s", position, nextPageUrl);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLotQueryResponse(AuctionLotsResponse response) {
        // New lots are only appended, so the positions of pages already shown stay valid.
        // notifyDataSetChanged makes the ViewPager read getCount again and allow swiping onto the
        // new lots.
        Collection<AuctionLotSummaryEntry> lots = response.result_page;
        mAdapter.addLots(lots);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLotQueryUserAuthError(SessionException err) {
        // A session error on a lot query only clears the stored tokens; the pager keeps whatever
        // it has already loaded.
        AuthController.getInstance().clearTokens();
    }

    @Override
    public boolean onLotQueryError(VolleyError error) {
        CroutonWrapper.showAlert(this, R.string.error_unknown);
        return false;
    }

    @Override
    public void onWatchLotError(Exception error) {

    }

    @Override
    public void onWatchArtistError(Exception error) {

    }

    @Override
    public void onItemThumbnailClick(LotImageRecord[] lotImageRecords, ImageView thumbnail, int selectedImageIdx) {
        // The image array is copied into an ArrayList so it can travel in the intent as a single
        // extra, together with the index of the tapped thumbnail.
        ArrayList<LotImageRecord> imageRecords = new ArrayList<>(lotImageRecords.length);
        for(LotImageRecord imageRecord : lotImageRecords) {
            imageRecords.add(imageRecord);
        }

        Intent intent = new Intent(this, ImageReviewActivity.class);
        intent.putExtra(ImageReviewActivity.ARG_IMAGE_RECORDS, imageRecords);
        intent.putExtra(ImageReviewActivity.ARG_SELECTED_IMAGE_POS, selectedImageIdx);
        startActivity(intent);
        // Passing 0 for both animations turns off the window transition into the image viewer.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDescriptionClick(View v, AuctionLotDetailEntry detailEntry) {

    }

    @Override
    public void onLotDetailResponse(AuctionLotDetailEntry resp) {

    }

    @Override
    public void onLotDetailErrorResponse(Exception error) {

    }

    /**
     * The position argument is the page's offset from the centred page: 0 is centred, -1 is one
     * full page to the left, and 1 is one full page to the right.
     */
    static class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // These values are reset here because a page that earlier sat on the right keeps
                // its shrunken scale and translation until something resets them.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Pages are built on demand from mLots, and the state adapter may destroy and recreate page
     * fragments as the user swipes. getItem therefore always creates a fresh fragment for the lot
     * at that position.
     */
    class LotDetailsAdapter extends FragmentStatePagerAdapter {
        private ArrayList<AuctionLotSummaryEntry> mLots = new ArrayList<>();

        LotDetailsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CatalogLotItemReviewFragment.createInstance(mLots.get(position));
        }

        @Override
        public int getCount() {
            return mLots.size();
        }

        public void addLots(Collection<AuctionLotSummaryEntry> lots) {
            mLots.addAll(lots);
        }
    }
}
