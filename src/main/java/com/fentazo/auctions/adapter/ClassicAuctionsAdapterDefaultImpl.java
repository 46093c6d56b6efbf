/*
 * Binds auction summaries to list rows showing a thumbnail, title, lot and bid counts, date or
 * time left, location, auction type and one of three date badges. getView builds a cached
 * ViewHolder for each new row, then refills it from the entry at that position and from the
 * current user's registration for that auction. The add-to-calendar button and the bid count carry
 * the row position as their tag, and onClick reads it back to pass the matching auction to the
 * listener. setContext or the context constructor must run first, because init needs mContext
 * already set to build the inflater and the lot-count drawable.
 */
package com.fentazo.auctions.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.SlantedRectangleDrawable;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ClassicAuctionsAdapterDefaultImpl extends ClassicAuctionsAdapter {
    public static final String TAG = ClassicAuctionsAdapterDefaultImpl.class.getSimpleName();

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Used only for its left offset when padding the lot-count label. Each row gets a separate
     * drawable as its background.
     */
    private SlantedRectangleDrawable mLotCountDrawable;

    /**
     * Leaves the inflater and context unset, so setContext must follow.
     */
    public ClassicAuctionsAdapterDefaultImpl() {
    }

    public ClassicAuctionsAdapterDefaultImpl(Context context) {
        mContext = context;
        // init reads mContext, so the context is assigned first.
        init(context);
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_classicauction_item, parent, false);
            assert convertView != null;
            holder = new ViewHolder();
            holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.lotCount = (TextView) convertView.findViewById(R.id.lblLotCount);
            holder.bidsCount = (TextView) convertView.findViewById(R.id.lblBidCount);
            holder.description = (TextView) convertView.findViewById(R.id.lblDescription);
            holder.eventDate = (TextView) convertView.findViewById(R.id.lblEventDate);
            holder.eventLocation = (TextView) convertView.findViewById(R.id.lblLocation);
            holder.btnAddToCalendar = (Button) convertView.findViewById(R.id.btnAddToCalendar);

            holder.auctionType = (TextView) convertView.findViewById(R.id.lblAuctionType);
            holder.auctionTypeImg = (ImageView) convertView.findViewById(R.id.imgAuctionType);
            holder.timeLeft = (TextView) convertView.findViewById(R.id.lblTimeLeft);

            if (holder.btnAddToCalendar != null) {
                // The adapter handles the click itself. The row position is attached as a tag on
                // every bind.
                holder.btnAddToCalendar.setOnClickListener(this);
            }

            holder.viewLiveNow = convertView.findViewById(R.id.live_now_badge);
            holder.timedAuctionBadge = convertView.findViewById(R.id.timed_auction_badge);
            holder.calendarBadge = convertView.findViewById(R.id.calendar_badge);

            holder.containerCalendarBadge = (LinearLayout) convertView.findViewById(R.id.containerCalendarBadge);

            // Only a lot-count label whose layout defines a background gets the slanted one in its
            // place.
            Drawable lotCountBackground = holder.lotCount.getBackground();

            if (lotCountBackground != null) {
                // Each row gets its own drawable, as a drawable keeps one view's bounds and callback.
                Drawable slantedBackground = new SlantedRectangleDrawable(mContext.getResources().getColor(R.color.text_theme_color),
                        SlantedRectangleDrawable.SlantType.SLANT_DOWNWARDS);
                // setBackground exists only from Jelly Bean on, so older versions use
                // setBackgroundDrawable.
                if (Utils.isJellyBean()) {
                    holder.lotCount.setBackground(slantedBackground);
                } else {
                    holder.lotCount.setBackgroundDrawable(slantedBackground);
                }
                // The left padding clears the slanted edge: the drawable's left offset plus one
                // padding unit. The other three paddings are kept as they were.
                int leftPadding = mLotCountDrawable.getLeftOffset() + mContext.getResources().getDimensionPixelSize(R.dimen.padding_1X);
                holder.lotCount.setPadding(leftPadding, holder.lotCount.getPaddingTop(), holder.lotCount.getPaddingRight(), holder.lotCount.getPaddingBottom());
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AuctionSummaryEntry entry = (AuctionSummaryEntry) getItem(position);
        if (entry.getTitle() != null) {
            holder.title.setText(entry.getTitle());
        }

        if (holder.btnViewLots != null) {
            // Tags are reset to the current position on every bind because recycled views move
            // between rows.
            holder.btnViewLots.setTag(position);
        }
        if (holder.btnAddToCalendar != null) {
            holder.btnAddToCalendar.setTag(position);
        }
        if (holder.viewLiveNow != null) {
            AuctionSummaryEntry auction = (AuctionSummaryEntry) getItem(position);
            // The live-now badge shows only when the auction has a realtime server URL.
            boolean isLiveNow = auction.getRealtimeServerUrl() != null;
            holder.viewLiveNow.setVisibility(isLiveNow ? View.VISIBLE : View.GONE);
        }

        String thumbnailUrl = entry.getCoverThumbnailUrl();
        holder.thumbnail.setDefaultImageResId(R.drawable.ic_placeholder);
        // With a URL, the image loads into a grey, center-cropped view. Without one, the URL is
        // cleared and the no-picture icon is shown centered on the no-image background.
        if (thumbnailUrl != null) {
            holder.thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.grey_cc));
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setImageUrl(thumbnailUrl, ImageLoaderWrapper.getImageLoader());
        } else {
            holder.thumbnail.setBackgroundColor(mContext.getResources().getColor(R.color.no_image_background));
            holder.thumbnail.setImageUrl(null, ImageLoaderWrapper.getImageLoader());
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.thumbnail.setImageResource(R.drawable.icon_no_pic);
        }

        int lotCount = entry.getLotCount();
        // The same count selects the plural form and fills its argument. A count of zero hides the
        // label.
        holder.lotCount.setText(mContext.getResources().getQuantityString(R.plurals.auction_lot_count, lotCount, lotCount));
        if (lotCount > 0) {
            holder.lotCount.setVisibility(View.VISIBLE);
        } else {
            holder.lotCount.setVisibility(View.GONE);
        }

        // The lot count is hidden in mode 2.
        if (mMode == 2) {
            holder.lotCount.setVisibility(View.GONE);
        }

        // The bid count comes from the current user's registration for this auction. It is shown
        // only when that registration exists and has at least one bid.
        RegistrationEntry registrationEntry = BaseApplication.getAppInstance().getUserController().getAuctionRegistration(entry.getId());

        if (holder.bidsCount != null) {

            if (registrationEntry != null) {
                if (registrationEntry.getAllBidsCount() > 0) {
                    String bidCount = String.valueOf(registrationEntry.getAllBidsCount());
                    holder.bidsCount.setText(mContext.getResources().getQuantityString(R.plurals.auction_bid_count, registrationEntry.getAllBidsCount(), bidCount));
                    holder.bidsCount.setVisibility(View.VISIBLE);
                } else {
                    holder.bidsCount.setVisibility(View.GONE);
                }
            } else {
                holder.bidsCount.setVisibility(View.GONE);
            }

            // The listener and position tag are set on each bind, so onClick knows which auction's
            // bids to open.
            holder.bidsCount.setOnClickListener(this);
            holder.bidsCount.setTag(position);
        }

        Date eventDate = entry.getStartTime();
        if (eventDate != null) {
            // A null start time leaves the date text unchanged.
            holder.eventDate.setText(DateUtils.convertDateToFullString(eventDate));
        }

        if (holder.eventLocation != null) {
            String location = entry.getLocationName();
            // A null location is treated as empty, and an empty location clears the text.
            // Otherwise the text reads " - " followed by the location in upper case.
            if (location == null) {
                location = "";
            }

            if (!TextUtils.isEmpty(location)) {
                holder.eventLocation.setText(String.format(" - %1$s", location.toUpperCase(Locale.getDefault())));
            } else {
                holder.eventLocation.setText("");
            }
        }

        // Live and timed auctions get their type label and icon, and any other kind hides both.
        if (holder.auctionType != null) {
            holder.auctionType.setVisibility(View.VISIBLE);
            if (entry.isLiveAuction()) {
                holder.auctionType.setText(mContext.getString(R.string.auction_type_live));
            } else if (entry.isTimedAuction()) {
                holder.auctionType.setText(mContext.getString(R.string.auction_type_timed));
            } else {
                holder.auctionType.setVisibility(View.GONE);
            }
        }

        if (holder.auctionTypeImg != null) {
            holder.auctionTypeImg.setVisibility(View.VISIBLE);
            if (entry.isLiveAuction()) {
                holder.auctionTypeImg.setImageResource(R.drawable.live);
            } else if (entry.isTimedAuction()) {
                holder.auctionTypeImg.setImageResource(R.drawable.timed);
            } else {
                holder.auctionTypeImg.setVisibility(View.GONE);
            }
        }

        if (holder.timedAuctionBadge != null) {
            // The timed badge needs a start time because fillBadgeView reads it. The second badge
            // adds the duration so that it shows the end date.
            if (entry.isTimedAuction() && entry.getStartTime() != null) {
                holder.timedAuctionBadge.setVisibility(View.VISIBLE);

                View badgeDateFrom = holder.timedAuctionBadge.findViewById(R.id.badgeDateFrom);
                View badgeDateTo = holder.timedAuctionBadge.findViewById(R.id.badgeDateTo);

                fillBadgeView(entry, badgeDateFrom, 0);
                fillBadgeView(entry, badgeDateTo, entry.getDurationInMillis());
            } else {
                holder.timedAuctionBadge.setVisibility(View.GONE);
            }
        }

        if (holder.timeLeft != null) {

            // Timed auctions replace the date and location with the time left. This branch assumes
            // the layout also has eventLocation and eventDate.
            if (entry.isTimedAuction()) {
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.eventLocation.setVisibility(View.GONE);
                holder.eventDate.setVisibility(View.GONE);

                Date startTime = entry.getStartTime();
                if (startTime != null) {
                    Date endTime = new Date(startTime.getTime() + entry.getDurationInMillis());
                    String convertedEndTime = DateUtils
                            .convertDateToTimeLeftString(endTime);

                    String timeLeft;
                    // There are three outcomes. The DateUtils text is used when it is non-empty,
                    // the closed string when it is empty and the end time has passed, and blank
                    // otherwise. A null start time leaves the previous text in place.
                    if (!convertedEndTime.isEmpty()) {
                        timeLeft = mContext.getString(R.string.item_review_time_left, convertedEndTime);
                    } else if (new Date().after(endTime)) {
                        timeLeft = mContext.getString(R.string.auction_closed);
                    } else {
                        timeLeft = "";
                    }
                    holder.timeLeft.setText(timeLeft);
                }

            } else {
                holder.timeLeft.setVisibility(View.GONE);
                holder.eventLocation.setVisibility(View.VISIBLE);
                holder.eventDate.setVisibility(View.VISIBLE);
            }
        }

        holder.description.setText(entry.getTruncatedDescription());

        // The calendar badge is the fallback when neither the live-now badge nor the timed badge
        // is showing, for an auction with a start time. This requires the layout to contain all
        // three views.
        if (holder.viewLiveNow.getVisibility() == View.GONE &&
                holder.timedAuctionBadge.getVisibility() == View.GONE && entry.getStartTime() != null) {
            holder.calendarBadge.setVisibility(View.VISIBLE);
            fillBadgeView(entry, holder.calendarBadge, 0);
        } else {
            holder.calendarBadge.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public void onClick(View view) {
        // Clicks do nothing when there is no listener or no position tag.
        if (mListener != null) {
            Integer pos = (Integer) view.getTag();
            if (pos != null) {
                AuctionSummaryEntry auction = (AuctionSummaryEntry) getItem(pos);
                // The view id tells which control was clicked, either add-to-calendar or the bid
                // count.
                if (view.getId() == R.id.btnAddToCalendar) {
                    mListener.onAddToCalendarClick(auction);
                } else if (view.getId() == R.id.lblBidCount) {
                    mListener.onViewBidsClick(auction);
                }
            }
        }
    }


    @Override
    public void setContext(Context context) {
        mContext = context;
        init(context);
    }


    @Override
    public void setMode(int mode) {
        // Mode 2 hides the lot count, which takes effect as rows are next bound.
        mMode = mode;
    }

    private void init(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built only to supply getLeftOffset for the lot-count padding. mutate gives it its own
        // drawable state.
        mLotCountDrawable = new SlantedRectangleDrawable(mContext.getResources().getColor(R.color.text_theme_color),
                SlantedRectangleDrawable.SlantType.SLANT_DOWNWARDS);
        mLotCountDrawable.mutate();
    }

    /**
     * Keeps a row's child views in the row's tag for reuse. Any field may be null when the row
     * layout lacks that view.
     */
    static class ViewHolder {
        NetworkImageView thumbnail;
        TextView         title;
        Button           btnViewLots;
        Button           btnAddToCalendar;
        TextView         eventDate;
        TextView         eventLocation;
        TextView         lotCount;
        TextView         bidsCount;
        TextView         description;
        TextView         timeLeft;
        View             viewLiveNow;
        TextView         auctionType;
        ImageView auctionTypeImg;
        View    timedAuctionBadge;
        View    calendarBadge;
        LinearLayout containerCalendarBadge;
    }

    /**
     * Fills a badge with the upper-cased short day of week, day of month and short month for the
     * start time plus additionalTime milliseconds, in the default locale. The entry's start time
     * must be non-null.
     */
    private void fillBadgeView(AuctionSummaryEntry item, View badge, long additionalTime) {
        final TextView lblDay   = (TextView)badge.findViewById(R.id.lblDateDayOfWeek);
        final TextView lblDayOfMonth = (TextView)badge.findViewById(R.id.lblDateDayOfMonth);
        final TextView lblMonth = (TextView)badge.findViewById(R.id.lblMonth);

        Date eventDate = item.getStartTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventDate.getTime() + additionalTime);
        int calendarDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String calendarDayOfWeek = calendar
                .getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toUpperCase();
        String calendarMonth = calendar
                .getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase();

        lblDay.setText(calendarDayOfWeek);
        lblMonth.setText(calendarMonth);
        lblDayOfMonth.setText(String.valueOf(calendarDayOfMonth));
    }
}
