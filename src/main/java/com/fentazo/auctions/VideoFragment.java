/*
 * Uses a bare VideoView as the whole layout. On each start it points the view at the URL held in
 * the argument VideoMetaData and starts playback, and on each stop it stops playback. Coming back
 * to the screen therefore loads the stream from its URL again rather than resuming.
 */
package com.fentazo.auctions;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseFragment;

/**
 * Plays the live room's video stream from the start of the fragment until it stops.
 */
public class VideoFragment extends BaseFragment {

    private static final String ARG_VIDEO_META_DATA = "videoMetaData";

    private VideoView mVideoView;

    public static VideoFragment newInstance(VideoMetaData videoMetaData) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_META_DATA, videoMetaData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout file; the field keeps it so onStart and onStop can reach
        // it.
        mVideoView = new VideoView(getActivity());
        return mVideoView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read from the arguments on every start instead of being cached, so the URL given to
        // newInstance is parsed again each time.
        VideoMetaData videoMetaData = getArguments().getParcelable(ARG_VIDEO_META_DATA);
        mVideoView.setVideoURI(Uri.parse(videoMetaData.getUrl()));
        mVideoView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mVideoView.stopPlayback();
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Reports the runtime class name, so a subclass gets its own screen name.
        return getClass().getSimpleName();
    }
}
