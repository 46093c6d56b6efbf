// Stand-in for the auction server's live room: a WebSocket server on 127.0.0.1 that sells a live auction's lots and broadcasts the room's messages.
package standin;

import static standin.StandInServer.*;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The lot on the block goes open, fair warning, last call, then sold (with a bid) or passed, one
 * step each sStepMillis without a bid (a bid opens it again); then the next lot comes up, and after
 * the last one the room closes. Messages, {"type","message"}: "lot" (item and state), "bid" (with
 * the state after it), "state" (status "active" while bidding is open, with "warning" fair_warning
 * or last_call; "sold", "passed") and "heartbeat", each to every socket; a new socket first gets
 * the lot on the block. One room per JVM sandbox, opened on start() for the live auction a1.
 */
public class LiveRoom extends WebSocketServer {
    /** Length of a step; a test may set it before StandInServer.start() and step with advance(). */
    public static long sStepMillis = 10000;
    static final long HEARTBEAT_MILLIS = 5000;
    static final List<String> OPEN = Arrays.asList("active", "fair_warning", "last_call");
    static LiveRoom sRoom;

    final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "LiveRoom");
        t.setDaemon(true);
        return t;
    });
    final CountDownLatch mStarted = new CountDownLatch(1);
    final AutoCloseable mCloser = () -> {
        mTimer.shutdownNow();
        stop();
    };
    final List<Lot> mLots = new ArrayList<>();
    int mIndex;
    int mStep;
    String mStatus;

    LiveRoom() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setDaemon(true);
    }

    /** Opens the sale of the auction at its first lot; its realtime_server_url points here. */
    static void open(Auction a) {
        Object running = System.getProperties().get(LiveRoom.class.getName());
        if (sRoom == null || running != sRoom.mCloser) {
            try {
                if (running instanceof AutoCloseable) ((AutoCloseable) running).close();
                sRoom = new LiveRoom();
                sRoom.start();
                sRoom.mStarted.await();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            LiveRoom room = sRoom;
            room.mTimer.scheduleAtFixedRate(() -> room.broadcast(message("heartbeat", map())),
                    HEARTBEAT_MILLIS, HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
            System.getProperties().put(LiveRoom.class.getName(), room.mCloser);
        }
        sRoom.mLots.clear();
        for (Lot l : sLots.values()) if (l.auction == a) sRoom.mLots.add(l);
        a.realtime_server_url = "ws://127.0.0.1:" + sRoom.getPort() + "/" + a.row_id;
        sRoom.mIndex = 0;
        sRoom.openLot();
    }

    /** Takes the room one step on now; returns the number of the lot on the block, 0 once closed. */
    public static int advance() {
        synchronized (StandInServer.class) {
            sRoom.step();
            return sRoom.mIndex < sRoom.mLots.size() ? sRoom.mLots.get(sRoom.mIndex).lot_number : 0;
        }
    }

    /** A live bid, taken on the lot on the block while bidding is open; every socket hears of it. */
    static Object bid(User u, Lot l, BigDecimal amount) {
        LiveRoom room = sRoom;
        if (room == null || room.mIndex >= room.mLots.size() || room.mLots.get(room.mIndex) != l || !OPEN.contains(room.mStatus)) {
            throw new Err(400, "rt_lot_closed", "Bidding on this lot is not open");
        }
        Object out = liveBid(u, l, amount);
        room.mStatus = "active";
        Map<String, Object> bid = room.highBid(l);
        bid.put("state", room.state());
        room.broadcast(message("bid", bid));
        room.schedule();
        return out;
    }

    static BigDecimal asking(Lot l) {
        return l.liveHigh == null ? num(l.starting_price) : atOrAbove(l.liveHigh.add(BigDecimal.ONE));
    }

    static String message(String type, Object message) {
        return G.toJson(map("type", type, "message", message));
    }

    void openLot() {
        mStatus = "active";
        // the highest absentee bid at or above the starting price is the lot's first bid
        Lot l = mLots.get(mIndex);
        Registration holder = topAbsentee(l);
        BigDecimal top = holder == null ? null : num(bidOf(holder.bids, l.row_id).absentee_bid);
        if (top != null && top.compareTo(num(l.starting_price)) >= 0) liveBid(sUsers.get(holder.customer_id), l, top);
        broadcast(lotMessage());
        schedule();
    }

    String lotMessage() {
        return message("lot", map("item", lotJson(mLots.get(mIndex), null), "state", state()));
    }

    void schedule() {
        final int step = ++mStep;
        mTimer.schedule(() -> {
            synchronized (StandInServer.class) {
                if (step == mStep) step();
            }
        }, sStepMillis, TimeUnit.MILLISECONDS);
    }

    void step() {
        if (mIndex >= mLots.size()) return;
        Lot l = mLots.get(mIndex);
        switch (mStatus) {
            case "active":
                mStatus = "fair_warning";
                break;
            case "fair_warning":
                mStatus = "last_call";
                break;
            case "last_call":
                mStatus = l.liveHigh == null ? "passed" : "sold";
                l.status = l.liveHigh == null ? "reserve-not-met" : "sold";
                if (l.liveHigh != null) {
                    l.sold_price = l.liveHigh.toPlainString();
                    for (Registration r : sRegs) {
                        for (Bid b : r.live_bids) if (r.customer_id.equals(l.liveBidder) && b.lot_id.equals(l.row_id)) l.winning_bid_id = b.row_id;
                    }
                }
                break;
            default:
                if (++mIndex < mLots.size()) {
                    openLot();
                } else {
                    // the sale is over
                    l.auction.realtime_server_url = null;
                    ++mStep;
                }
                return;
        }
        broadcast(message("state", state()));
        schedule();
    }

    Map<String, Object> state() {
        Lot l = mLots.get(mIndex);
        BigDecimal asking = asking(l);
        return map("status", OPEN.contains(mStatus) ? "active" : mStatus,
                "warning", OPEN.indexOf(mStatus) > 0 ? mStatus : null,
                "asking_price", asking.intValue(), "starting_price", num(l.starting_price).intValue(),
                "increment", atOrAbove(asking.add(BigDecimal.ONE)).subtract(asking).toPlainString(),
                "timer", sStepMillis, "high_bid", l.liveHigh == null ? null : highBid(l));
    }

    Map<String, Object> highBid(Lot l) {
        Registration r = reg(sUsers.get(l.liveBidder), l.auction.row_id);
        return map("amount", l.liveHigh.intValue(), "user_id", l.liveBidder, "paddle_number", r.paddle, "status", "active");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (StandInServer.class) {
            if (mIndex < mLots.size()) conn.send(lotMessage());
        }
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
