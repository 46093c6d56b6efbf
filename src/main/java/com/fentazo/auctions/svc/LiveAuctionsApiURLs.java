/*
 * Builds the live-room URLs by appending fixed paths to the base URL given once, with no separator
 * added. For lot 42, for example, the bid URL is the base followed by "lots/42/live_bid".
 */
package com.fentazo.auctions.svc;

/** The live-room endpoints under the server's base URL (which ends with '/'). */
public class LiveAuctionsApiURLs {

    private final String mServerUrl;

    public LiveAuctionsApiURLs(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getTimestampURL() {
        return mServerUrl + "timestamp";
    }

    public String getJoinAuctionRoomURL(String auctionId) {
        return mServerUrl + "auctions/" + auctionId + "/room/join";
    }

    public String getBidURL(String lotId) {
        return mServerUrl + "lots/" + lotId + "/live_bid";
    }
}
