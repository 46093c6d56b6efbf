/*
 * Hosts a video child fragment and a lot review child fragment in two containers, built from the
 * video metadata and auction lot passed at creation. The video part can later be swapped for new
 * metadata with showVideo, or hidden and removed with hideVideo, while isVideoVisible reports the
 * container's visibility. showVideo needs the view to exist, since it sets the visibility of
 * mVideoContainer.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseFragment;

public class VideoItemReviewContainerFragment extends BaseFragment {

    private static final String TAG = VideoItemReviewContainerFragment.class.getName();

    private static final String ARG_VIDEO_META_DATA = TAG + ".videoMetaData";

    private static final String ARG_AUCTION_LOT = TAG + ".auctionLot";

    private FrameLayout mVideoContainer;
    private FrameLayout mItemReviewContainer;

    private VideoMetaData mVideoMetaData;
    private AuctionLotDetailEntry mAuctionLot;

    public static VideoItemReviewContainerFragment newInstance(VideoMetaData videoMetaData,
                                                               AuctionLotDetailEntry auctionLotDetailEntry) {
        VideoItemReviewContainerFragment videoItemReviewContainerFragment = new VideoItemReviewContainerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_VIDEO_META_DATA, videoMetaData);
        bundle.putParcelable(ARG_AUCTION_LOT, auctionLotDetailEntry);
        videoItemReviewContainerFragment.setArguments(bundle);
        return videoItemReviewContainerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_video_item_review_container, viewGroup, false);

        // Read without a null check, so the fragment has to be made through newInstance.
        Bundle bundle = getArguments();
        mVideoMetaData = bundle.getParcelable(ARG_VIDEO_META_DATA);
        mAuctionLot = bundle.getParcelable(ARG_AUCTION_LOT);

        mVideoContainer = (FrameLayout) view.findViewById(R.id.containerVideo);
        mItemReviewContainer = (FrameLayout) view.findViewById(R.id.containerItemReview);

        // The video transaction is committed only when metadata is present; without it the video
        // container stays empty until showVideo.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mVideoMetaData != null) {
            // Tagged like the one showVideo adds, so hideVideo finds it too.
            fragmentTransaction.replace(R.id.containerVideo, VideoFragment.newInstance(mVideoMetaData),
                    VideoFragment.class.getName());
            fragmentTransaction.commit();
        }

        // A fresh transaction is needed because the previous one may already be committed, and a
        // FragmentTransaction can be committed only once.
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Added each time the view is created, even when the lot is null.
        fragmentTransaction.replace(R.id.containerItemReview, AuctionRoomLotItemFragment.createInstance(mAuctionLot));
        fragmentTransaction.commit();
        return view;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    public void hideVideo() {
        showVideo(null, false);
    }

    public void showVideo(VideoMetaData videoMetaData) {
        showVideo(videoMetaData, true);
    }

    /**
     * The visibility changes at once, while the child fragment change waits for the commit. With
     * show false, hideVideo's null clears the metadata and the tagged video fragment is removed;
     * with show true but null metadata, the container is made visible and its contents are left as
     * they were.
     */
    public void showVideo(VideoMetaData videoMetaData, boolean show) {
        mVideoMetaData = videoMetaData;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        mVideoContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        if (!show) {
            Fragment initialVideoFragment =
                    getChildFragmentManager().findFragmentByTag(VideoFragment.class.getName());
            if (initialVideoFragment != null) {
                fragmentTransaction.remove(initialVideoFragment);
            }
        } else if (mVideoMetaData != null) {
            fragmentTransaction.replace(R.id.containerVideo, VideoFragment.newInstance(mVideoMetaData),
                    VideoFragment.class.getName());
        }

        // Committed even when no change was added, as when hiding with no video fragment present.
        fragmentTransaction.commit();
    }

    public boolean isVideoVisible() {
        // False before the view exists, since the container is still null then.
        return mVideoContainer != null && mVideoContainer.getVisibility() == View.VISIBLE;
    }

}
