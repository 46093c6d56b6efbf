/*
 * Feeds a list of auction summaries grouped by start year, putting a year header row before the
 * first entry and wherever the year changes. refreshHeaders rebuilds the set of header positions
 * from the entries whenever the data changes. getCount, getItemViewType and getItem all read that
 * set, and getItem shifts a list position back past the headers above it to reach the underlying
 * entry. getView then builds a header row or an entry row by view type. setContext must run before
 * anything else, since it creates the inflater, date formats, calendar and header set.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

public class CalendarAdapterDefaultImpl extends CalendarAdapter {
    public static final String TAG = CalendarAdapterDefaultImpl.class.getSimpleName();

    private static final int TYPE_REGULAR = 0;
    private static final int TYPE_HEADER = 1;
    private LayoutInflater         mInflater;
    private Context                mContext;
    /**
     * mTimeFormat renders hour, minutes and the AM/PM marker, e.g. "3:05 PM". mHeaderDateFormat
     * renders only the four-digit year, which is used both as header text and to compare the years
     * of neighbouring entries.
     */
    private SimpleDateFormat       mTimeFormat, mHeaderDateFormat;
    /**
     * Shared by every entry row to hold the start time before it is formatted.
     */
    private Calendar mCalendar;
    /**
     * List positions of header rows. refreshHeaders adds them in ascending order, and
     * offsetPosition relies on that order to stop early.
     */
    private LinkedHashSet<Integer> mHeaderPositions;

    /**
     * Leaves every field unset, so setContext must follow before any other call.
     */
    public CalendarAdapterDefaultImpl() {
    }

    public CalendarAdapterDefaultImpl(Context context) {
        setContext(context);
    }


    @Override
    public void setContext(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTimeFormat = new SimpleDateFormat("h:mm aa");
        mCalendar = Calendar.getInstance();
        mHeaderDateFormat = new SimpleDateFormat("yyyy");
        mHeaderPositions = new LinkedHashSet<Integer>();
    }


    @Override
    public Object getItem(int position) {
        // List positions include header rows, so they are shifted back to an index into the
        // underlying entries.
        return super.getItem(offsetPosition(position));
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // There is one extra row per run of entries in the same year. For example, four entries
        // spanning two years give 4 + 2 = 6 rows.
        return count + mHeaderPositions.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Header positions depend on the data, so they are rebuilt on every change, before the
        // list reads the new count.
        refreshHeaders();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        refreshHeaders();
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are stored as list positions, so this is a direct set lookup with no
        // offset.
        return mHeaderPositions.contains(Integer.valueOf(position)) ? TYPE_HEADER
                : TYPE_REGULAR;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants so the list recycles header rows and entry rows
        // separately. This keeps a header's convertView from reaching getRegularView.
        return 2;
    }

    /**
     * Counts the headers at or before rawPosition and subtracts them. With headers at {0, 3},
     * position 4 has two headers at or above it and maps to entry 2, and position 1 maps to entry
     * 0. The loop stops at the first header past the position because the set is in ascending
     * order.
     */
    private int offsetPosition(int rawPosition) {
        if (mHeaderPositions != null) {
            int numHeadersAbovePos = 0;
            for (int headerPos : mHeaderPositions) {
                if (headerPos > rawPosition)
                    break;
                ++numHeadersAbovePos;
            }
            rawPosition = rawPosition - numHeadersAbovePos;
        }
        return rawPosition;
    }

    // Inserts a header row before the first entry and wherever the start year changes.
    private void refreshHeaders() {
        mHeaderPositions.clear();
        String lastAuctionYear = null;
        Iterator<AuctionSummaryEntry> iterator = iterator();
        int i = 0;
        while (iterator.hasNext()) {
            final AuctionSummaryEntry entry = iterator.next();
            final Date auctionDate = entry.getStartTime();
            final String currentAuctionYear = mHeaderDateFormat.format(auctionDate);
            if (lastAuctionYear == null) {
                mHeaderPositions.add(i);
            } else if (!lastAuctionYear.equals(currentAuctionYear)) {
                // Each header already inserted pushes this one down a row. For example, years
                // 2019, 2019, 2020 give a header at 0, then at entry index 2 a header at 1 + 2 =
                // 3, so the rows read header, e0, e1, header, e2.
                final int offsetHeaderPos = mHeaderPositions.size() + i;
                mHeaderPositions.add(offsetHeaderPos);
            }
            lastAuctionYear = currentAuctionYear;
            i++;
        }
    }


    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return getItemViewType(position) == TYPE_REGULAR;
    }


    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_calendar_header, parent, false);
        }
        assert convertView != null;

        TextView tvHeader = (TextView) convertView.findViewById(R.id.lblHeader);
        // The header shows the year of the entry directly below it, so position + 1 is passed and
        // getItem then removes the headers above it. With headers at {0, 3}, header 3 reads list
        // row 4, which maps to entry 2.
        AuctionSummaryEntry entry = (AuctionSummaryEntry) getItem(position + 1);
        Date auctionDate = entry.getStartTime();
        tvHeader.setText(mHeaderDateFormat.format(auctionDate));
        return convertView;
    }


    /**
     * Binds one auction entry row. On first use it inflates the row and caches its child views in
     * a ViewHolder, so recycled rows skip the lookups.
     */
    public View getRegularView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_calendar_event, parent, false);
            assert convertView != null;
            holder = new ViewHolder();
            holder.auctionTitle = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.auctionViewingInfo = (TextView) convertView.findViewById(R.id.lblViewingInfo);
            holder.auctionInfo = (TextView) convertView.findViewById(R.id.lblInfo);
            holder.auctionLocation = (TextView) convertView.findViewById(R.id.lblLocation);

            holder.auctionType = (ImageView) convertView.findViewById(R.id.imgAuctionType);
            holder.timedAuctionBadge = convertView.findViewById(R.id.timedAuctionBadge);
            holder.timeLeft = (TextView) convertView.findViewById(R.id.lblTimeLeft);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AuctionSummaryEntry item = (AuctionSummaryEntry) getItem(position);

        holder.auctionTitle.setText(item.getTitle());

        // The lot count both selects the plural form and fills its format argument.
        holder.auctionViewingInfo
                .setText(String.format(mContext.getResources().getQuantityString(R.plurals.auction_lot_count,
                        item.getLotCount(), item.getLotCount()
                )));

        String location = item.getLocationName();

        if (item.getStartTime() != null) {
            mCalendar.setTime(item.getStartTime());
        }
        String formattedTime = mTimeFormat.format(mCalendar.getTime());
        if (holder.auctionInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(formattedTime);
            if (!TextUtils.isEmpty(location)) {
                sb.append(" - ");
                sb.append(location);
            }

            // The text is the formatted time, then " - " and the location when there is one, all
            // upper-cased in the default locale, e.g. "3:05 PM - HALL".
            holder.auctionInfo.setText(sb.toString().toUpperCase(Locale.getDefault()));
        }

        if (holder.auctionLocation != null) {
            if (!TextUtils.isEmpty(location)) {
                holder.auctionLocation.setText(location);
                holder.auctionLocation.setVisibility(View.VISIBLE);
            } else {
                holder.auctionLocation.setVisibility(View.GONE);
            }
        }

        if (holder.calendarTimeOfDay != null) {
            holder.calendarTimeOfDay.setText(formattedTime);
        }

        // A live auction shows the live icon and a timed auction the timed icon. Any other kind
        // hides the icon.
        if (holder.auctionType != null) {
            holder.auctionType.setVisibility(View.VISIBLE);
            if (item.isLiveAuction()) {
                holder.auctionType.setImageResource(R.drawable.live);
            } else if (item.isTimedAuction()) {
                holder.auctionType.setImageResource(R.drawable.timed);
            } else {
                holder.auctionType.setVisibility(View.GONE);
            }
        }

        if(holder.timedAuctionBadge != null){
            View badgeDateFrom = holder.timedAuctionBadge.findViewById(R.id.badgeDateFrom);
            View badgeDateTo = holder.timedAuctionBadge.findViewById(R.id.badgeDateTo);
            View divider = holder.timedAuctionBadge.findViewById(R.id.badgeDivider);
            // A timed auction shows a from and to badge pair and a time-left line in place of the
            // time and location line. Other auctions show only the start badge plus that line.
            // This branch assumes the row layout also has timeLeft and auctionInfo.
            if (item.isTimedAuction()) {
                fillBadgeView(item, badgeDateFrom, 0);
                // The second badge is shifted by the duration, so it shows the end date. For
                // example, a Monday start with a two-day duration shows Wednesday.
                fillBadgeView(item, badgeDateTo, item.getDurationInMillis());
                badgeDateTo.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.auctionInfo.setVisibility(View.GONE);

                // The end time is the start plus the duration, and DateUtils turns it into the
                // remaining-time text.
                Date dateEnd = new Date(item.getStartTime().getTime() + item.getDurationInMillis());
                String left = DateUtils.convertDateToTimeLeftString(dateEnd);
                holder.timeLeft.setText(String.format(
                        mContext.getString(R.string.item_review_time_left), left));
            } else {
                fillBadgeView(item, badgeDateFrom, 0);
                badgeDateTo.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                holder.timeLeft.setVisibility(View.GONE);
                holder.auctionInfo.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Fills a badge with the day of week, day of month and month for the start time plus
     * additionalTime milliseconds. The names are the default locale's short forms in upper case,
     * e.g. "MON", "5", "JAN". The entry must have a non-null start time.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == TYPE_HEADER ? getHeaderView(position,
                convertView, parent) : getRegularView(position, convertView, parent);
    }

    /**
     * Keeps a row's child views in the row's tag so recycling skips findViewById. Any field may be
     * null when the row layout lacks that view.
     */
    static class ViewHolder {
        TextView calendarTimeOfDay;
        TextView auctionTitle;
        TextView auctionViewingInfo;
        TextView auctionInfo;
        TextView auctionLocation;
        TextView timeLeft;
        ImageView auctionType;
        View timedAuctionBadge;
    }
}
