/*
 * Draws a status strip with a connection icon, a static label holding mText, and a label that
 * slides transient messages in and out with a background colour set by message type. From Ice
 * Cream Sandwich on, a new message fades out the current label. The fade listener then calls
 * showNextMessage, which slides the message up from below and schedules mDismissRunnable. On
 * dismiss, the message slides down and the static text slides back in. Older platforms take a
 * compat path that sets the text and colour directly without animation. mNextMessage and
 * mNextMessageType carry the pending message across the fade. mMessageDisplayDuration is a
 * one-shot override that resets to the default after each scheduling.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.Utils;

public class AuctionMessagePopupView extends FrameLayout {

    /**
     * Error and warning share the red background; any unrecognised type is drawn with the info
     * colour.
     */
    private static final int BACKGROUND_INFO_COLOR_RES_ID = R.color.black80;
    private static final int BACKGROUND_ERROR_COLOR_RES_ID = R.color.red;
    private static final int BACKGROUND_WARNING_COLOR_RES_ID = R.color.red;
    private static final int BACKGROUND_NEUTRAL_COLOR_RES_ID = R.color.grey_66;

    private TextView mLabel;
    private TextView mStaticLabel;
    private ImageView mStatusImageView;

    private Interpolator mAnimInterpolator;
    private int mPopupHeight;
    private int mAnimDuration;
    private String mText = "";
    private boolean mIsConnected;
    /**
     * The pending message is held here while the current label fades out, and the fade listener
     * reads it.
     */
    private String mNextMessage;

    private AnimatorListenerAdapter mDismissAnimatorListener;
    private AnimatorListenerAdapter mFadeOutExistingMessageAnimatorListener;
    private int mNextMessageType;

    public static final int TYPE_ERROR = 1;
    public static final int TYPE_INFO = 0;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_NEUTRAL = 3;

    private static final long DURATION_MESSAGE_DISPLAYED = 3000;
    /**
     * The duration in milliseconds applies to the next scheduled dismiss only. For example,
     * showWarning(msg, 5000) keeps that warning for 5 s, and the message after it gets 3000 ms
     * again.
     */
    private long mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;

    public AuctionMessagePopupView(Context context) {
        super(context);
        init();
    }

    public AuctionMessagePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuctionMessagePopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_auction_message_popup, this);
        getContext().getResources().getBoolean(R.bool.isTablet);

        // This is the initial background; each shown message replaces it with its type colour.
        setBackgroundColor(getResources().getColor(R.color.theme_color_statusbar));

        mLabel = (TextView) findViewById(R.id.lblLabel);
        mStaticLabel = (TextView) findViewById(R.id.lblStaticLabel);
        mStatusImageView = (ImageView) findViewById(R.id.imgConnectionStatus);
        mAnimInterpolator = new AccelerateDecelerateInterpolator();
        // The popup height is the slide distance: a label translated by this many pixels sits just
        // below the strip, and translation 0 is on screen.
        mPopupHeight = getResources().getDimensionPixelSize(R.dimen.auction_room_message_popup_height);
        mAnimDuration = getResources().getInteger(R.integer.auction_message_popup_animTime);

        if (Utils.isICS()) {
            mDismissAnimatorListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(VISIBLE);
                }
            };

            // The fade-out listener stays attached to the label's property animator until
            // showNextMessage clears it. Without that, the later slide and dismiss animations
            // would call showNextMessage again.
            mFadeOutExistingMessageAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showNextMessage(mNextMessage, mNextMessageType);
                }
            };

        }

        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getBackgroundColorForType(int type) {
        int colorResId;
        switch (type) {
            case TYPE_ERROR:
                colorResId = BACKGROUND_ERROR_COLOR_RES_ID;
                break;
            case TYPE_WARNING:
                colorResId = BACKGROUND_WARNING_COLOR_RES_ID;
                break;
            case TYPE_NEUTRAL:
                colorResId = BACKGROUND_NEUTRAL_COLOR_RES_ID;
                break;
            case TYPE_INFO:
            default:
                colorResId = BACKGROUND_INFO_COLOR_RES_ID;
                break;
        }

        return getResources().getColor(colorResId);
    }

    public void showInfo(String message) {
        showMessage(message, TYPE_INFO);
    }

    public void showWarning(String message) {
        showMessage(message, TYPE_WARNING);
    }

    public void showWarning(String message, long messageDisplayDuration) {
        // A zero duration keeps the current value rather than setting it.
        if(messageDisplayDuration != 0) {
            mMessageDisplayDuration = messageDisplayDuration;
        }
        showMessage(message, TYPE_WARNING);
    }

    public void showError(String message) {
        showMessage(message, TYPE_ERROR);
    }

    public void showMessage(String message) {
        showMessage(message, TYPE_INFO);
    }

    public void showNeutral(String message) {
        showMessage(message, TYPE_NEUTRAL);
    }

    public void showMessage(String message, int type) {
        // The animated path uses View property animators, so it runs only on Ice Cream Sandwich or
        // later.
        if (Utils.isICS()) {
            showMessageImpl(message, type);
        } else {
            showMessageImplCompat(message, type);
        }
    }

    public void setText(String text) {
        mText = text;
        mStaticLabel.setText(mText);
    }

    public void clearText() {
        mText = "";
        // After clearing, the static label shows the connected text only while mIsConnected is
        // true.
        mStaticLabel.setText(mIsConnected ? getContext().getString(R.string.bidding_room_connected) : "");
        mLabel.setText(mText);
    }

    public void setConnected(boolean connected) {
        mIsConnected = connected;
        if (connected) {
            mStatusImageView.setImageResource(R.drawable.ic_connected);
        } else {
            mStatusImageView.setImageResource(R.drawable.ic_disconnected);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showMessageImpl(String message, int type) {
        mLabel.clearAnimation();
        mLabel.removeCallbacks(mDismissRunnable);

        // While the strip is visible, the message is queued and the old label fades to
        // transparent; the listener then shows the queued message.
        if (getVisibility() == VISIBLE) {
            mNextMessage = message;
            mNextMessageType = type;
            mLabel.animate()
                    .setDuration(mAnimDuration)
                    .alpha(0f)
                    .setListener(mFadeOutExistingMessageAnimatorListener)
                    .start();
        } else {
            setBackgroundColor(getBackgroundColorForType(type));

            mLabel.setText(message);
            postDelayed(mDismissRunnable, mMessageDisplayDuration);
            mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
        }
    }

    private void showMessageImplCompat(String message, int type) {
        mLabel.setText(message);
        setBackgroundColor(getBackgroundColorForType(type));
        setVisibility(VISIBLE);
        postDelayed(mDismissRunnable, mMessageDisplayDuration);
        mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showNextMessage(String message, int type) {
        // The static label is hidden immediately so it does not overlap the incoming message.
        animateCommonText(false);
        mLabel.animate()
                .setListener(null);

        if (getVisibility() != VISIBLE) {
            showMessage(message);
        } else {
            setBackgroundColor(getBackgroundColorForType(type));
            mLabel.setText(message);
            // The label starts one popup height below and slides up to 0. Alpha is restored
            // because the fade left it at 0.
            mLabel.setTranslationY(mPopupHeight);
            mLabel.setAlpha(1f);
            mLabel.animate()
                    .setDuration(mAnimDuration)
                    .translationY(0)
                    .start();
            // A dismiss is scheduled for each message shown, after which the duration override
            // resets.
            postDelayed(mDismissRunnable, mMessageDisplayDuration);
            mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
        }
    }

    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private void dismiss() {
        if (Utils.isICS()) {
            dismissImpl();
        } else {
            dismissImplCompat();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void dismissImpl() {
        // The message label slides down out of view while the static text slides back in from
        // below at full opacity.
        mLabel.clearAnimation();
        mLabel.animate()
                .setDuration(mAnimDuration)
                .translationY(mPopupHeight)
                .start();
        animateCommonText(true);
    }

    private void dismissImplCompat() {
        setVisibility(VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateBackgroundChange(int newColor) {
        // The background colour is interpolated with ArgbEvaluator from the drawing-cache
        // background colour to the new one, and nothing is animated when they are equal.
        int colorFrom = getDrawingCacheBackgroundColor();
        int colorTo = newColor;
        if (colorFrom != colorTo) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });

            colorAnimation.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateCommonText(boolean show) {
        // The static text is refreshed from mText on every call. When hiding, alpha drops to 0 at
        // once and the translation animation does not move the label visibly.
        mStaticLabel.setText(mText);
        if (show) {
            mStaticLabel.setTranslationY(mPopupHeight);
        }

        mStaticLabel.setAlpha(show ? 1f : 0f);

        mStaticLabel.animate()
                .setDuration(mAnimDuration)
                .translationY(0)
                .start();
    }
}
