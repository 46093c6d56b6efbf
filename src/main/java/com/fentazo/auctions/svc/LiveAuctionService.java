/*
 * Runs the live room of one auction as a started Android service. The first start with an
 * "auction" extra joins on the background executor: it fetches the server time offset, joins the
 * room, posts the user and video data, then opens the WebSocket. Incoming messages become
 * LiveSales events on the live-sales bus, and the latest lot is kept so later screens can be sent
 * it again. Bid and reconnect requests from the bus run on the same single-thread executor, which
 * also checks the socket for silence. Leaving, on LeaveRoomEvent or onDestroy, runs once: it
 * unregisters from the bus, stops the executor and closes the socket.
 */
package com.fentazo.auctions.svc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.RESTServerPrefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * The live room of one auction: joins it, keeps its WebSocket open and turns the room's messages
 * into LiveSales events on the live-sales bus; bids go to the server through LiveAuctionsApi.
 */
public class LiveAuctionService extends Service {

    private static final String TAG = LiveAuctionService.class.getSimpleName();
    /** Without any message (heartbeats included) for this long the connection counts as lost. */
    private static final long SILENCE_LIMIT_MILLIS = 15000;

    /**
     * One thread runs joinRoom, connect, bids and the silence checks one at a time. That is why
     * mServerTimeOffset, written in joinRoom and read by bids, needs no volatile.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private EventBus mBus;
    private LiveAuctionsApi mApi;
    private AuctionSummaryEntry mAuction;
    /**
     * These volatile fields are written on the executor or socket threads and read on the main
     * thread (onStartCommand, leave) or in socket callbacks.
     */
    private volatile JoinRoomResponse mJoinResponse;
    private volatile LiveSales.LotMessageEvent mLastLot;
    private volatile WebSocketClient mSocket;
    private volatile boolean mLeaving;
    private volatile long mLastMessageTime;
    private long mServerTimeOffset;
    /**
     * Only touched by onRoomMessage and stateEvent, which run on the socket's own thread.
     */
    private boolean mPaused;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it is driven only by start intents and bus
        // events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBus = BaseApplication.getAppInstance().getLiveSalesEventBus();
        mBus.register(this);
        mApi = new LiveAuctionsApi(BaseApplication.getAppInstance().getClient(),
                new LiveAuctionsApiURLs(RESTServerPrefs.getInstance().getServerURL()));
        // The first check runs after 15 s, then 15 s after each check ends. A silent socket can
        // therefore stay open for up to about 30 s before it is closed.
        mExecutor.scheduleWithFixedDelay(this::checkSilence, SILENCE_LIMIT_MILLIS, SILENCE_LIMIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mJoinResponse != null) {
            // already in the room: the new screen gets the user and the lot on the block again
            mBus.post(new LiveSales.JoinRoomResponseEvent(mJoinResponse.getCustomer(), mJoinResponse.getVideoMetaData()));
            if (mLastLot != null) {
                mBus.post(mLastLot);
            }
        } else if (mAuction == null && intent != null) {
            mAuction = intent.getParcelableExtra("auction");
            mExecutor.execute(this::joinRoom);
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated, so no
        // restart happens with a null intent and no auction.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        leave();
        super.onDestroy();
    }

    public void onEvent(final LiveSales.BidEvent event) {
        mExecutor.execute(() -> {
            try {
                // Bids on the item of the last lot message, with the offset from joinRoom. A
                // server or network failure goes back to the screen as BidEventError.
                mApi.bid(mLastLot.getLotMessage().getItem().getId(), event.getAmount(), mServerTimeOffset);
            } catch (ServerException | IOException e) {
                mBus.post(new LiveSales.BidEventError(e));
            }
        });
    }

    /**
     * A reconnect request joins the room again if no join has succeeded yet (for example, the
     * first one failed). Otherwise it only opens a new socket.
     */
    public void onEvent(LiveSales.RequestWebSocketConnectionEvent event) {
        mExecutor.execute(() -> {
            if (mJoinResponse == null) {
                joinRoom();
            } else {
                connect();
            }
        });
    }

    public void onEvent(LiveSales.LeaveRoomEvent event) {
        // onDestroy calls leave again after stopSelf; mLeaving makes that second call do nothing.
        leave();
        stopSelf();
    }

    private void leave() {
        if (!mLeaving) {
            mLeaving = true;
            mBus.unregister(this);
            // shutdownNow drops queued tasks and interrupts a running one, so no join or bid
            // starts after leaving.
            mExecutor.shutdownNow();
            if (mSocket != null) {
                mSocket.close();
            }
        }
    }

    private void joinRoom() {
        try {
            mServerTimeOffset = mApi.getServerTimeOffset(3);
            JoinRoomResponse response = mApi.joinRoom(mAuction.getId());
            // mJoinResponse must be set before connect, because stateEvent reads the customer id
            // from it for every state message.
            mJoinResponse = response;
            mBus.post(new LiveSales.JoinRoomResponseEvent(response.getCustomer(), response.getVideoMetaData()));
            connect();
        } catch (ServerException | IOException e) {
            mBus.post(new LiveSales.JoinRoomErrorEvent(e));
        }
    }

    private void connect() {
        // The old socket is closed only after mSocket points at the new one. When its onClose
        // runs, mSocket != this, so no ConnectionError is posted.
        WebSocketClient old = mSocket;
        mSocket = new WebSocketClient(URI.create(mAuction.getRealtimeServerUrl())) {
            private Exception mError;

            @Override
            public void onOpen(ServerHandshake handshake) {
                // Opening counts as a message, so a socket that opens after a long gap is not
                // closed by the next silence check.
                mLastMessageTime = System.currentTimeMillis();
                mBus.post(new LiveSales.ConnectionSuccess());
            }

            @Override
            public void onMessage(String message) {
                onRoomMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // a socket replaced by a reconnect or closed on leaving is no error
                if (!mLeaving && mSocket == this) {
                    // Reports the last onError exception, or else one built from the close code
                    // and reason. For example, code 1001 with reason "going away" gives "1001
                    // going away".
                    mBus.post(new LiveSales.ConnectionError(mError != null ? mError : new IOException(code + " " + reason)));
                }
            }

            @Override
            public void onError(Exception ex) {
                // Kept so that onClose, which follows a failure, can report the real cause instead
                // of just the close code.
                mError = ex;
            }
        };
        if (old != null) {
            old.close();
        }
        mSocket.connect();
    }

    /**
     * Closing the socket here runs its onClose, which posts ConnectionError so the screen can ask
     * for a reconnect. For example, with the last message at 0 s and a check at 16 s, 16000 >
     * 15000, so the socket is closed.
     */
    private void checkSilence() {
        WebSocketClient socket = mSocket;
        if (socket != null && socket.isOpen() && System.currentTimeMillis() - mLastMessageTime > SILENCE_LIMIT_MILLIS) {
            socket.close();
        }
    }

    private void onRoomMessage(String text) {
        // The timestamp is set before parsing, so even an unreadable message counts as a sign the
        // connection is alive.
        mLastMessageTime = System.currentTimeMillis();
        RTMessage message;
        try {
            message = JsonParser.getInstance().fromJson(new ByteArrayInputStream(text.getBytes("UTF-8")), RTMessage.class);
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Unreadable room message");
            return;
        }
        if (message instanceof RTLotMessage) {
            // A new lot always clears the pause, so the first state after it is not taken as a
            // resume.
            mPaused = false;
            mLastLot = new LiveSales.LotMessageEvent((RTLotMessage) message);
            mBus.post(mLastLot);
        } else if (message instanceof RTBid) {
            RTBid bid = (RTBid) message;
            // isActive decides whether the bid is announced as new or as cancelled.
            mBus.post(bid.isActive() ? new LiveSales.NewBidEvent(bid) : new LiveSales.CancelledBidEvent(bid));
        } else if (message instanceof RTState) {
            // The raw text is parsed again to read the "message" object's "warning" or "status". A
            // warning wins when both are present:
            // {"message":{"status":"open","warning":"last_call"}} gives "last_call". With neither,
            // the kind is "" and the default cases below apply.
            JsonObject body = new com.google.gson.JsonParser().parse(text).getAsJsonObject().getAsJsonObject("message");
            JsonElement kind = body.has("warning") ? body.get("warning") : body.get("status");
            mBus.post(stateEvent((RTState) message, kind == null ? "" : kind.getAsString()));
        }
    }

    /** The state's warning (fair_warning, last_call), else its status, tells what happened to the lot. */
    private Object stateEvent(RTState state, String kind) {
        RTBid high = state.getHighBid();
        // mine is true only when there is a high bid and its user id equals the joined customer's
        // id.
        boolean mine = high != null && mJoinResponse.getCustomer().getId().equals(high.getUserId());
        // The old pause flag is kept before the update. After "paused" (LotPausedEvent, mPaused
        // true), the next state with another kind, such as "open", finds wasPaused true and yields
        // LotResumedEvent. If that next state is fair_warning, last_call, passed or sold, it ends
        // the pause without a resumed event.
        boolean wasPaused = mPaused;
        mPaused = "paused".equals(kind);
        switch (kind) {
            case "paused":
                return new LiveSales.LotPausedEvent();
            case "fair_warning":
                return new LiveSales.FairWarningEvent(state);
            case "last_call":
                return new LiveSales.LastCallEvent(state);
            case "passed":
                return new LiveSales.LotPassedEvent(state);
            case "sold":
                // A sold lot counts as won only when the user holds the high bid; otherwise the
                // screen gets a plain close.
                return mine ? new LiveSales.WonLotEvent(state) : new LiveSales.LotClosedEvent(state);
        }
        if (wasPaused) {
            // The resume carries the high bid's amount, or 0 when there is no bid yet.
            return new LiveSales.LotResumedEvent(state, mine, high == null ? 0 : high.getAmount());
        }
        // A state that carries text is shown as that message. Only a state without text becomes an
        // asking-price or highest-bidder update.
        if (state.message != null) {
            return new LiveSales.PlainMessageEvent(state);
        }
        return mine ? new LiveSales.HighestBidderEvent(state) : new LiveSales.AskingPriceChangedEvent(state);
    }
}
