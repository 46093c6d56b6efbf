package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;

import java.util.LinkedHashMap;

/**
 * Holds the event types for a live sale. Each event carries its payload as given and never copies
 * it.
 */
public class LiveSales {

    /** join room events and errors */
    public static class JoinRoomEvent {
    }

    /**
     * Shares getException() with the other ErrorEvent subclasses.
     */
    public static class JoinRoomErrorEvent extends ErrorEvent {
        public JoinRoomErrorEvent(Exception ex) {
            super(ex);
        }
    }
    /**
     * Carries the user and video details returned on joining a room. Either may be null if the
     * caller passes null.
     */
    public static class JoinRoomResponseEvent {
        private CustomerDetailRecord currentUserDetails;
        private VideoMetaData videoMetaData;

        public JoinRoomResponseEvent(CustomerDetailRecord currentUserDetails, VideoMetaData videoMetaData) {
            this.currentUserDetails = currentUserDetails;
            this.videoMetaData = videoMetaData;
        }

        public CustomerDetailRecord getCurrentUserDetails() {
            return currentUserDetails;
        }

        public VideoMetaData getVideoMetaData() {
            return videoMetaData;
        }
    }

    public static class LeaveRoomEvent {
    }

    /** bid events */
    public static class BidEventError {
        private Exception exception;
        public BidEventError(Exception ex) {
            exception = ex;
        }
        public Exception getException() {
            return exception;
        }
    }
    public static class BidEvent {
        private int amount;
        public BidEvent(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }

    /**
     * Abstract base for failures that wrap an exception, which may be null.
     */
    public static abstract class ErrorEvent {
        private Exception exception;

        public ErrorEvent(Exception ex) {
            exception = ex;
        }

        public Exception getException() {
            return exception;
        }
    }

    /** connection events */
    public static class ConnectionError {
        private Exception exception;

        public ConnectionError(Exception exception) {
            this.exception = exception;
        }
        public Exception getException() {
            return exception;
        }
    }
    // requests that a websocket be connected to receive messages
    public static class RequestWebSocketConnectionEvent {}

    // lets us know the websocket has successfully connected.
    public static class ConnectionSuccess {}
    public static class ConnectionLatencyIssue {
        // lets us know there is a latency issue between this device and the server
    }

    /** bid messages and messages about bids */
    public static abstract class AbstractBidMessageEvent {
        private RTBid bid;
        protected AbstractBidMessageEvent(RTBid bid) {
            this.bid = bid;
        }

        public RTBid getBid() {
            return bid;
        }
    }

    public static class NewBidEvent extends AbstractBidMessageEvent {
        public NewBidEvent(RTBid bid) {
            super(bid);
        }
    }
    public static class CancelledBidEvent extends AbstractBidMessageEvent {
        public CancelledBidEvent(RTBid bid) {
            super(bid);
        }
    }

    // lets us know the lot list has changed
    public static class LotsAvailableEvent {
        /**
         * A LinkedHashMap keeps the insertion order of the lots. The map is shared with the
         * sender, so later changes by the sender show through.
         */
        private LinkedHashMap<String, AuctionLotSummaryEntry> mLots;

        public LotsAvailableEvent(LinkedHashMap<String, AuctionLotSummaryEntry> lots) {
            this.mLots = lots;
        }

        public LinkedHashMap<String, AuctionLotSummaryEntry> getLots() {
            return mLots;
        }
    }

    /** messages about the state of the lot */
    public static class LotMessageEvent {
        private RTLotMessage lotMessage;
        public LotMessageEvent(RTLotMessage lotMessage) {
            this.lotMessage = lotMessage;
        }

        public RTLotMessage getLotMessage() { return lotMessage; }
    }

    /**
     * State events differ only by subclass. The event type, not the RTState contents, tells the
     * receiver what happened.
     */
    public static abstract class AbstractStateMessageEvent {
        private RTState state;
        protected AbstractStateMessageEvent(RTState state) {
            this.state = state;
        }

        public RTState getState() { return state; }
    }
    // lets us know the price has been updated
    public static class AskingPriceChangedEvent extends AbstractStateMessageEvent {
        public AskingPriceChangedEvent(RTState state) {
            super(state);
        }
    }

    // lets us know the lot is paused
    public static class LotPausedEvent {
    }
    /**
     * Unlike the other state events, this carries the bidder flag and highest amount alongside the
     * state.
     */
    public static class LotResumedEvent {
        private boolean isCurrentUserHighestBidder;
        private int highestBidAmount;
        private RTState state;

        public LotResumedEvent(RTState state, boolean isCurrentUserHighestBidder, int highestBidAmount) {
            this.isCurrentUserHighestBidder = isCurrentUserHighestBidder;
            this.highestBidAmount = highestBidAmount;
            this.state = state;
        }

        public boolean isCurrentUserHighestBidder() {
            return isCurrentUserHighestBidder;
        }

        public int getHighestBidAmount() {
            return highestBidAmount;
        }

        public RTState getState() {
            return state;
        }
    }
    // let us know the lot has been passed
    public static class LotPassedEvent extends AbstractStateMessageEvent {
        public LotPassedEvent(RTState state) {
            super(state);
        }
    }
    // let us know that someone won the lot
    public static class WonLotEvent extends AbstractStateMessageEvent {
        public WonLotEvent(RTState state) {
            super(state);
        }
    }
    // let us know that the lot has been closed
    public static class LotClosedEvent extends AbstractStateMessageEvent {
        public LotClosedEvent(RTState state) {
            super(state);
        }
    }

    // let us know that someone is the highest bidder for the lot.
    public static class HighestBidderEvent extends AbstractStateMessageEvent {
        public HighestBidderEvent(RTState state) {
            super(state);
        }
    }

    // let us know about a plain message for the lot.
    public static class PlainMessageEvent extends AbstractStateMessageEvent {
        public PlainMessageEvent(RTState state) {
            super(state);
        }
    }

    // let us know that the last call has been made for the lot.
    public static class LastCallEvent extends AbstractStateMessageEvent {
        public LastCallEvent(RTState state) {
            super(state);
        }
    }

    // let us know a fair warning has been given for the lot.
    public static class FairWarningEvent extends AbstractStateMessageEvent {
        public FairWarningEvent(RTState state) {
            super(state);
        }
    }
}
