package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.ServerDateFormat;

import java.util.Date;

/** The server's clock; the local time and query time are client side, set around the call. */
public class TimestampResponse extends GenericServerResponse {
    protected String timestamp;
    protected transient Date mLocalTime;
    protected transient long mQueryTime;

    public Date getTimestamp() { return new ServerDateFormat().parse(timestamp); }

    public Date getLocalTime() { return mLocalTime; }

    public void setLocalTime(Date localTime) { mLocalTime = localTime; }

    public long getQueryTime() { return mQueryTime; }

    public void setQueryTime(long queryTime) { mQueryTime = queryTime; }
}
