// Stand-in for the auction server: an in-memory HTTP server on the app's server URL (127.0.0.1), JSON named as svc.node.
package standin;

import com.fentazo.auctions.util.RESTServerPrefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.*;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * One server per JVM (a later Robolectric sandbox takes the port over). start() also puts the seed
 * data back: auctions, lots with the bid table, an either/or group, users, registrations.
 * Errors: {"error":{"code","message"}}; 401 with code invalid_token where a token is needed.
 */
public class StandInServer {
    public static final String EMAIL = "jane@example.com", PASSWORD = "secret1";
    public static final String RIVAL_EMAIL = "rival@example.com", RIVAL_PASSWORD = "secret2";

    static final Gson G = new Gson();
    static final Map<String, List<String>> BID_TABLE = new LinkedHashMap<>();
    static {
        BID_TABLE.put("0.00", Arrays.asList("10"));
        BID_TABLE.put("200", Arrays.asList("20", "30"));
        BID_TABLE.put("1000", Arrays.asList("100"));
    }

    static String sBase;
    static HttpServer sServer;
    static int sSeq;
    static Map<String, Auction> sAuctions;
    static Map<String, Lot> sLots;
    static Map<String, Artist> sArtists;
    static Map<String, User> sUsers;
    static Map<String, String> sTokens;
    static List<Registration> sRegs;
    static List<JsonObject> sConsignments;
    static Map<String, byte[]> sPhotos;

    static class Auction {
        String row_id, self_url, title, location_name, start_time, auction_type, realtime_server_url,
                cover_thumbnail, truncated_description, lots_url, currency_code = "USD";
        int lot_count;
        long duration;
        transient long start;

        long end() { return start + duration * 1000; }
        boolean closed() { return end() < System.currentTimeMillis(); }
    }
    static class Artist { transient String id; String name, watch_url; }
    static class Image { String url; Image(String u) { url = u; } }
    static class Lot {
        String row_id, self_url, title, description, truncated_description, estimate_low, estimate_high,
                starting_price, currency_code = "USD", cover_thumbnail, status, sold_price, winning_bid_id,
                watch_url, extended_end_time;
        int lot_number;
        Auction auction;
        List<Artist> artist_records;
        List<Image> images;
        transient BigDecimal liveHigh;
        transient String liveBidder;
    }
    static class Card { String credit_card_id, card_info, card_type, name_on_card, expiry_month, expiry_year; }
    static class Address { String type = "home", address_line1, address_line2, locality, state, postal_code, country, country_code; }
    static class User {
        String row_id, self_url, given_name, family_name, company_name, phone_number, email;
        Address home_address;
        List<Card> credit_cards = new ArrayList<>();
        Map<String, Object> tenant = map("bid_table", BID_TABLE);
        transient String password, facebook_token;
        transient Set<String> watches = new HashSet<>(), pushTokens = new HashSet<>();
    }
    static class Bid { String row_id, lot_id, lot_title, group_id, absentee_bid; }
    static class Group { String row_id, name; }
    static class EitherOr { List<Group> groups = new ArrayList<>(); }
    static class Registration {
        String row_id, auction_id, customer_id, paddle, reviewed_at, approved_at, max_spendable, credit_card_id;
        boolean approved;
        List<Bid> bids = new ArrayList<>(), live_bids = new ArrayList<>();
        EitherOr either_or = new EitherOr();
    }
    static class Err extends RuntimeException {
        final int status;
        final String code;
        Err(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    /** Starts the server on the app's server URL (once) and puts the seed data back. */
    public static synchronized void start() throws IOException {
        URL url = new URL(RESTServerPrefs.getInstance().getServerURL());
        sBase = url.toString();
        Object running = System.getProperties().get(StandInServer.class.getName());
        if (running != sServer || sServer == null) {
            if (running != null) ((HttpServer) running).stop(0);
            sServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            sServer.createContext("/", StandInServer::handle);
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
            System.getProperties().put(StandInServer.class.getName(), sServer);
        }
        seed();
    }

    /** The consignments submitted so far, each with customer_id and image_sizes (bytes of its photos). */
    public static synchronized List<JsonObject> consignments() {
        return new ArrayList<>(sConsignments);
    }

    /** A new access token for these credentials, as the sign-in endpoint grants it. */
    public static synchronized String signIn(String email, String password) {
        return (String) grant(login(email, password)).get("access_token");
    }

    static void seed() {
        sSeq = 1000;
        sAuctions = new LinkedHashMap<>(); sLots = new LinkedHashMap<>(); sArtists = new LinkedHashMap<>();
        sUsers = new LinkedHashMap<>(); sTokens = new HashMap<>(); sRegs = new ArrayList<>();
        sConsignments = new ArrayList<>(); sPhotos = new HashMap<>();
        String[] names = {"Chateau Margaux", "Chateau Latour", "Petrus", "Domaine Leroy", "Krug"};
        for (int i = 0; i < names.length; i++) {
            Artist a = new Artist();
            a.id = "ar" + (i + 1); a.name = names[i]; a.watch_url = sBase + "artists/" + a.id + "/watch";
            sArtists.put(a.id, a);
        }
        long now = System.currentTimeMillis(), day = 86400000L;
        lots(auction("a1", "Fine Wines of Bordeaux", "live", now - day / 24, 4 * 3600), 100, 30, "active");
        lots(auction("a2", "Spring Timed Sale", "timed", now - day, 5 * 86400), 200, 12, "active");
        lots(auction("a3", "Winter Cellar Sale", "live", now - 30 * day, 4 * 3600), 300, 10, null);
        lots(auction("a4", "Rare Spirits", "live", now + 14 * day, 3 * 3600), 400, 8, "active");
        User jane = user("u1", EMAIL, PASSWORD, "Jane", "Doe");
        jane.phone_number = "+1 212 555 0100";
        jane.home_address = new Address();
        jane.home_address.address_line1 = "350 Fifth Avenue"; jane.home_address.locality = "New York";
        jane.home_address.state = "New York"; jane.home_address.postal_code = "10118";
        jane.home_address.country = "United States"; jane.home_address.country_code = "US";
        Card card = new Card();
        card.credit_card_id = "cc1"; card.card_info = "Visa ...1111"; card.card_type = "visa";
        jane.credit_cards.add(card);
        User rival = user("u2", RIVAL_EMAIL, RIVAL_PASSWORD, "Rival", "Bidder");
        Registration r1 = reg("r1", jane, "a1", true, "5000");
        Group g = new Group();
        g.row_id = "g1"; g.name = "Bordeaux either/or";
        r1.either_or.groups.add(g);
        r1.bids.add(bid("b1", "l102", null, "150"));
        r1.bids.add(bid("b2", "l103", "g1", "120"));
        r1.bids.add(bid("b3", "l104", "g1", "130"));
        reg("r2", jane, "a2", false, "2000");
        Registration r3 = reg("r3", jane, "a3", true, "5000");
        r3.live_bids.add(bid("lb1", "l301", null, "500"));
        r3.bids.add(bid("b4", "l302", null, "50"));
        sLots.get("l301").winning_bid_id = "lb1";
        sLots.get("l301").sold_price = r3.live_bids.get(0).absentee_bid;
        reg("r4", rival, "a1", true, "20000").bids.add(bid("b5", "l101", null, "100"));
        LiveRoom.open(sAuctions.get("a1"));
    }

    static Auction auction(String id, String title, String type, long start, long duration) {
        Auction a = new Auction();
        a.row_id = id; a.title = title; a.auction_type = type; a.start = start; a.duration = duration;
        a.start_time = fmt(start, false); a.location_name = "New York";
        a.truncated_description = title + ": " + ("live".equals(type) ? "a live sale in New York." : "a timed online sale.");
        a.self_url = sBase + "auctions/" + id; a.lots_url = a.self_url + "/lots";
        a.cover_thumbnail = sBase + "images/" + id + ".png";
        sAuctions.put(id, a);
        return a;
    }

    /** count lots numbered from 1; a null status makes a past sale (sold, every third passed). */
    static void lots(Auction a, int first, int count, String status) {
        for (int n = 1; n <= count; n++) {
            Lot l = new Lot();
            Artist artist = sArtists.get("ar" + (n % 5 + 1));
            l.row_id = "l" + (first + n); l.lot_number = n; l.auction = a;
            l.artist_records = Collections.singletonList(artist);
            l.title = (1960 + n * 3 % 50) + " " + artist.name;
            l.truncated_description = "12 bottles of " + l.title;
            l.description = l.truncated_description + ", in original wooden case, stored in the producer's cellar.";
            int low = 100 * (n * 7 % 13 + 1);
            l.estimate_low = "" + low; l.estimate_high = "" + low * 3 / 2; l.starting_price = "" + low / 2;
            l.status = status != null ? status : n % 3 == 0 ? "reserve-not-met" : "sold";
            l.sold_price = "sold".equals(l.status) ? l.estimate_low : null;
            l.self_url = sBase + "lots/" + l.row_id; l.watch_url = l.self_url + "/watch";
            l.cover_thumbnail = sBase + "images/" + l.row_id + ".png";
            l.images = Arrays.asList(new Image(l.cover_thumbnail), new Image(sBase + "images/" + l.row_id + "b.png"));
            sLots.put(l.row_id, l);
        }
        a.lot_count = count;
    }

    static User user(String id, String email, String password, String given, String family) {
        User u = new User();
        u.row_id = id; u.email = email; u.password = password; u.given_name = given; u.family_name = family;
        u.self_url = sBase + "me";
        sUsers.put(id, u);
        return u;
    }

    static Registration reg(String id, User u, String auctionId, boolean approved, String maxSpendable) {
        Registration r = new Registration();
        r.row_id = id; r.customer_id = u.row_id; r.auction_id = auctionId; r.max_spendable = maxSpendable;
        r.approved = approved;
        if (approved) {
            r.approved_at = r.reviewed_at = fmt(System.currentTimeMillis(), false);
            r.paddle = "" + (100 + sRegs.size());
        }
        sRegs.add(r);
        return r;
    }

    static Bid bid(String id, String lotId, String groupId, String amount) {
        Bid b = new Bid();
        b.row_id = id; b.lot_id = lotId; b.lot_title = sLots.get(lotId).title; b.group_id = groupId; b.absentee_bid = amount;
        return b;
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            synchronized (StandInServer.class) {
                out = route(ex);
            }
        } catch (Err e) {
            status = e.status;
            out = map("error", map("code", e.code, "message", e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = map("error", map("code", "server_error", "message", String.valueOf(e)));
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : G.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        // No keep-alive: the app's pooled connections would outlive this server's idle timeout.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1), method = ex.getRequestMethod();
        if (path.startsWith("images/")) return png(path);
        List<String> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String s : path.split("/")) {
            if (s.matches("[a-z]+\\d+")) {
                ids.add(s);
                s = "*";
            }
            key.append(s).append('/');
        }
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        JsonObject b = null;
        if (("POST".equals(method) || "PUT".equals(method)) && !path.equals("consignments/images")) {
            b = G.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        }
        if (b == null) b = new JsonObject();
        String h = ex.getRequestHeaders().getFirst("Authorization");
        User u = h != null && h.startsWith("Bearer ") ? sUsers.get(sTokens.get(h.substring(7))) : null;
        switch (key.toString()) {
            case "GET timestamp/":
                return map("timestamp", fmt(System.currentTimeMillis(), true));
            case "POST auth/login/":
                return grant(login(str(b, "email"), str(b, "password")));
            case "POST auth/facebook/":
                for (User f : sUsers.values()) {
                    if (f.facebook_token != null && f.facebook_token.equals(str(b, "facebook_token"))) return grant(f);
                }
                throw new Err(401, "facebook_unknown", "No account is linked to this Facebook login");
            case "POST auth/register/":
            case "POST auth/register_facebook/": {
                String email = str(b, "email"), password = str(b, "password"), fb = str(b, "facebook_token");
                if (empty(email) || (fb == null && empty(password))) {
                    throw new Err(400, "invalid_request", "An email and a password are required");
                }
                if (byEmail(email) != null) throw new Err(409, "email_taken", "An account with this email already exists");
                User n = user("u" + ++sSeq, email, password, str(b, "given_name"), str(b, "family_name"));
                n.facebook_token = fb;
                n.phone_number = str(b, "phone_number");
                return grant(n);
            }
            case "POST auth/change_password/": {
                User c = login(str(b, "email"), str(b, "password"));
                if (empty(str(b, "new_password"))) throw new Err(400, "invalid_password", "Enter a new password");
                c.password = str(b, "new_password");
                return map();
            }
            // Only checks that the email belongs to an account and answers with an empty object;
            // no message is sent and the password stays as it was.
            case "POST auth/reset_password/":
                if (byEmail(str(b, "email")) == null) throw new Err(404, "unknown_email", "No account uses this email");
                return map();
            case "GET me/":
                return auth(u);
            case "GET me/registrations/": {
                List<Registration> list = new ArrayList<>();
                for (Registration r : sRegs) if (r.customer_id.equals(auth(u).row_id)) list.add(r);
                return list;
            }
            case "PUT me/":
                return customer(auth(u), b);
            case "POST me/credit_cards/":
            case "PUT me/credit_cards/*/":
                return saveCard(auth(u), ids.isEmpty() ? null : ids.get(0), b);
            case "POST consignments/images/":
                return upload(auth(u), ex);
            case "POST consignments/": {
                if (empty(str(b, "description"))) throw new Err(400, "missing_description", "Describe the item you want to sell");
                List<Integer> sizes = new ArrayList<>();
                for (JsonElement id : b.has("images") ? b.getAsJsonArray("images") : new JsonArray()) {
                    byte[] photo = sPhotos.get(auth(u).row_id + "/" + id.getAsString());
                    if (photo == null) throw new Err(400, "unknown_image", "A photo of this item was not uploaded");
                    sizes.add(photo.length);
                }
                b.addProperty("customer_id", auth(u).row_id);
                b.add("image_sizes", G.toJsonTree(sizes));
                sConsignments.add(b);
                return b;
            }
            case "PUT me/push_token/":
                auth(u).pushTokens.add(str(b, "token"));
                return map();
            case "GET me/bids/": {
                List<Lot> list = new ArrayList<>();
                for (Lot l : sLots.values()) {
                    Registration r = reg(auth(u), l.auction.row_id);
                    if (r != null && (bidOf(r.bids, l.row_id) != null || bidOf(r.live_bids, l.row_id) != null)
                            && l.auction.closed() == "true".equals(q.get("past"))
                            && (q.get("auction_id") == null || q.get("auction_id").equals(l.auction.row_id))) list.add(l);
                }
                return page(ex, q, list, u);
            }
            case "GET auctions/": {
                List<Auction> list = new ArrayList<>();
                boolean past = "past".equals(q.get("status"));
                for (Auction a : sAuctions.values()) if (a.closed() == past) list.add(a);
                list.sort((x, y) -> past ? Long.compare(y.start, x.start) : Long.compare(x.start, y.start));
                int size = Integer.parseInt(q.getOrDefault("pageSize", "25"));
                return list.subList(0, Math.min(size, list.size()));
            }
            case "GET auctions/*/":
                return auction(ids.get(0));
            case "GET auctions/*/lots/": {
                List<Lot> list = new ArrayList<>();
                for (Lot l : sLots.values()) {
                    if (l.auction == auction(ids.get(0)) && (!"true".equals(q.get("watched")) || auth(u).watches.contains(l.row_id))) list.add(l);
                }
                return page(ex, q, list, u);
            }
            case "POST auctions/*/registrations/": {
                Auction a = auction(ids.get(0));
                if (reg(auth(u), a.row_id) != null) throw new Err(409, "already_registered", "You are already registered for this auction");
                if (card(u, q.get("credit_card_id")) == null) throw new Err(400, "invalid_card", "Choose one of your credit cards");
                customer(u, b);
                // paying by card is approved at once; wire transfer or cheque waits for review
                String pay = q.get("payment_method");
                Registration n = reg("r" + ++sSeq, u, a.row_id, empty(pay) || "credit_card".equals(pay), "10000");
                n.credit_card_id = q.get("credit_card_id");
                return n;
            }
            case "POST auctions/*/room/join/":
                approved(auth(u), auction(ids.get(0)).row_id);
                // the sale's video stream, at the stand-in's own address
                return map("customer", u, "video", map("url", auction(ids.get(0)).self_url + "/video"));
            case "POST auctions/*/lots/*/bid/":
            case "DELETE auctions/*/lots/*/bid/":
                return absenteeBid(auth(u), lot(ids.get(1)), ids.get(0), "POST".equals(method) ? b : null);
            case "GET lots/*/":
                return lotJson(lot(ids.get(0)), u);
            case "POST lots/*/live_bid/":
                return LiveRoom.bid(auth(u), lot(ids.get(0)), num(str(b, "amount")));
            case "POST lots/*/watch/":
            case "DELETE lots/*/watch/":
            case "POST artists/*/watch/":
            case "DELETE artists/*/watch/": {
                String id = ids.get(0);
                if (path.startsWith("lots") ? lot(id) == null : !sArtists.containsKey(id)) throw new Err(404, "not_found", "No such artist");
                if ("POST".equals(method)) auth(u).watches.add(id);
                else auth(u).watches.remove(id);
                return map();
            }
        }
        throw new Err(404, "not_found", "No such resource: " + method + " /" + path);
    }

    /** Places (body given) or deletes the user's absentee bid on the lot, by the sale's rules. */
    static Object absenteeBid(User u, Lot l, String auctionId, JsonObject b) {
        if (!l.auction.row_id.equals(auctionId)) throw new Err(404, "not_found", "No such lot in this auction");
        // Where the user has none, the first absentee bid creates the registration (approved, with the
        // registration endpoint's limit); it is kept once the bid is.
        boolean first = reg(u, auctionId) == null && b != null;
        Registration r = first ? reg("r" + ++sSeq, u, auctionId, true, "10000") : approved(u, auctionId);
        if (first) sRegs.remove(r);
        if (!"active".equals(l.status) || l.auction.closed()) throw new Err(400, "bidding_closed", "Bidding on this lot is closed");
        Bid old = bidOf(r.bids, l.row_id);
        if (b == null) {
            r.bids.remove(old);
            return map();
        }
        BigDecimal amount = num(str(b, "absentee_bid"));
        String group = empty(str(b, "group_id")) ? null : str(b, "group_id");
        if (amount.compareTo(new BigDecimal(l.starting_price)) < 0) {
            throw new Err(400, "below_starting_price", "The lowest bid on this lot is " + l.starting_price);
        }
        if (atOrAbove(amount).compareTo(amount) != 0) {
            throw new Err(400, "not_on_bid_table", "Bids must follow the increments; the next valid bid is " + atOrAbove(amount));
        }
        boolean known = group == null;
        for (Group g : r.either_or.groups) known |= g.row_id.equals(group);
        if (!known) throw new Err(400, "invalid_group", "No such bid group");
        List<Bid> bids = new ArrayList<>(r.bids);
        bids.remove(old);
        Bid nb = bid("b" + ++sSeq, l.row_id, group, amount.toPlainString());
        bids.add(nb);
        // either/or: of a group only its highest bid can be spent
        BigDecimal total = BigDecimal.ZERO;
        Map<String, BigDecimal> groups = new HashMap<>();
        for (Bid x : bids) {
            if (x.group_id == null) total = total.add(num(x.absentee_bid));
            else if (groups.get(x.group_id) == null || groups.get(x.group_id).compareTo(num(x.absentee_bid)) < 0) groups.put(x.group_id, num(x.absentee_bid));
        }
        for (BigDecimal m : groups.values()) total = total.add(m);
        if (r.max_spendable != null && total.compareTo(num(r.max_spendable)) > 0) {
            throw new Err(400, "max_spendable", "Your bids would exceed your spending limit of " + r.max_spendable);
        }
        r.bids = bids;
        if (first) sRegs.add(r);
        for (Registration o : sRegs) {
            Bid ob = o == r ? null : bidOf(o.bids, l.row_id);
            if (ob != null && num(ob.absentee_bid).compareTo(amount) < 0) push(sUsers.get(o.customer_id), "outbid", l.row_id);
        }
        return nb;
    }

    /** A live-room bid: at least the asking price, not against oneself, within the max spendable. */
    static Object liveBid(User u, Lot l, BigDecimal amount) {
        Registration r = approved(u, l.auction.row_id);
        if (u.row_id.equals(l.liveBidder)) throw new Err(400, "rt_bid_against_self", "You are already the highest bidder");
        BigDecimal asking = LiveRoom.asking(l);
        if (amount.compareTo(asking) < 0) throw new Err(400, "rt_low_bid", "The asking price is now " + asking);
        if (r.max_spendable != null && amount.compareTo(num(r.max_spendable)) > 0) {
            throw new Err(400, "max_spendable", "This bid exceeds your spending limit of " + r.max_spendable);
        }
        l.liveHigh = amount;
        l.liveBidder = u.row_id;
        r.live_bids.add(bid("lb" + ++sSeq, l.row_id, null, amount.toPlainString()));
        return map();
    }

    /** The lowest value of the bid table at or above x (the table's steps repeat in turn). */
    static BigDecimal atOrAbove(BigDecimal x) {
        List<String> lows = new ArrayList<>(BID_TABLE.keySet());
        for (int i = 0; i < lows.size(); i++) {
            List<String> steps = BID_TABLE.get(lows.get(i));
            BigDecimal v = new BigDecimal(lows.get(i));
            int s = 0;
            if (v.signum() == 0) v = v.add(new BigDecimal(steps.get(s++)));
            for (; i + 1 == lows.size() || v.compareTo(new BigDecimal(lows.get(i + 1))) < 0;
                 v = v.add(new BigDecimal(steps.get(s++ % steps.size())))) {
                if (v.compareTo(x) >= 0) return v;
            }
        }
        return x;
    }

    /** One page of lots: orderBy fields joined by '+', goToLot starts at that lot number, offset, pageSize. */
    static Object page(HttpExchange ex, Map<String, String> q, List<Lot> lots, User u) {
        Comparator<Lot> order = null;
        for (String f : q.getOrDefault("orderBy", "lot_number").split("[+ ]")) {
            Comparator<Lot> c = Comparator.comparing(l -> sortKey(l, f, u));
            order = order == null ? c : order.thenComparing(c);
        }
        lots.sort(order.thenComparing(l -> sortKey(l, "lot_number", u)));
        int size = Integer.parseInt(q.getOrDefault("pageSize", "25")), start = Integer.parseInt(q.getOrDefault("offset", "0"));
        if (q.containsKey("goToLot")) {
            start = lots.size();
            for (int i = lots.size() - 1; i >= 0; i--) if (q.get("goToLot").equals("" + lots.get(i).lot_number)) start = i;
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < Math.min(start + size, lots.size()); i++) out.add(lotJson(lots.get(i), u));
        String next = null;
        if (start + size < lots.size()) {
            StringBuilder url = new StringBuilder(sBase).append(ex.getRequestURI().getPath().substring(1)).append('?');
            String query = ex.getRequestURI().getRawQuery();
            for (String p : (query == null ? "" : query).split("&")) {
                if (!p.isEmpty() && !p.startsWith("offset=") && !p.startsWith("goToLot=")) url.append(p).append('&');
            }
            next = url.append("offset=").append(start + size).toString();
        }
        return map("result_page", out, "query_info", map("next_page_url", next, "page_start_offset", start));
    }

    static String sortKey(Lot l, String field, User u) {
        Registration r = u == null ? null : reg(u, l.auction.row_id);
        Bid b = r == null ? null : bidOf(r.bids, l.row_id);
        switch (field) {
            case "artist_name": return l.artist_records.get(0).name;
            case "estimate_low": return String.format("%020.2f", num(l.estimate_low));
            case "estimate_high": return String.format("%020.2f", num(l.estimate_high));
            case "auction_date": return l.auction.start_time;
            case "extended_end_time": return l.extended_end_time != null ? l.extended_end_time : fmt(l.auction.end(), false);
            case "bid_group": return b == null || b.group_id == null ? "\uffff" : b.group_id;
        }
        return String.format("%08d", l.lot_number);
    }

    /** The lot with the user's watch flags; in a timed sale also its high bid and who holds it. */
    static JsonObject lotJson(Lot l, User u) {
        JsonObject o = G.toJsonTree(l).getAsJsonObject();
        o.addProperty("is_watched", u != null && u.watches.contains(l.row_id));
        o.getAsJsonArray("artist_records").get(0).getAsJsonObject()
                .addProperty("is_watched", u != null && u.watches.contains(l.artist_records.get(0).id));
        Registration top = topAbsentee(l);
        if ("timed".equals(l.auction.auction_type) && top != null) {
            o.add("timed_auction_bid", G.toJsonTree(map("amount", bidOf(top.bids, l.row_id).absentee_bid,
                    "registration", map("row_id", top.row_id, "auction_id", top.auction_id, "customer", map("row_id", top.customer_id)))));
        }
        return o;
    }

    /** The registration holding the lot's highest absentee bid (the first of equal ones), or null. */
    static Registration topAbsentee(Lot l) {
        Registration top = null;
        for (Registration r : sRegs) {
            Bid b = bidOf(r.bids, l.row_id);
            if (b != null && (top == null || num(b.absentee_bid).compareTo(num(bidOf(top.bids, l.row_id).absentee_bid)) > 0)) top = r;
        }
        return top;
    }

    /** Takes the details and home address of a customer update (AuctionRegistrationRequest). */
    static User customer(User u, JsonObject b) {
        JsonObject c = b.has("updateCustomerRequest") ? b.getAsJsonObject("updateCustomerRequest") : new JsonObject();
        if (empty(str(c, "given_name")) || empty(str(c, "family_name"))) throw new Err(400, "invalid_name", "Enter your first and last name");
        u.given_name = str(c, "given_name"); u.family_name = str(c, "family_name");
        u.company_name = str(c, "company_name"); u.phone_number = str(c, "phone_number");
        if (b.has("shippingAddress")) u.home_address = G.fromJson(b.get("shippingAddress"), Address.class);
        return u;
    }

    static Card card(User u, String id) {
        for (Card c : u.credit_cards) if (c.credit_card_id.equals(id)) return c;
        return null;
    }

    /** Adds a card (id null: the number must pass the Luhn check) or changes one; "default" puts it first. */
    static User saveCard(User u, String id, JsonObject b) {
        Card c = id == null ? new Card() : card(u, id);
        if (c == null) throw new Err(404, "not_found", "No such credit card");
        String n = String.valueOf(str(b, "card_number"));
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = (n.charAt(n.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        if (id == null && (!n.matches("\\d{13,19}") || sum % 10 != 0)) throw new Err(400, "invalid_card_number", "The card number is not valid");
        if (b.has("cvv") && !str(b, "cvv").matches("\\d{3,4}")) throw new Err(400, "invalid_cvv", "The security code is not valid");
        if (b.has("expiry_month") || id == null) {
            YearMonth expiry = null;
            try {
                expiry = YearMonth.of(Integer.parseInt(str(b, "expiry_year")), Integer.parseInt(str(b, "expiry_month")));
            } catch (RuntimeException e) {
                // not a date: refused below
            }
            if (expiry == null || expiry.isBefore(YearMonth.now())) throw new Err(400, "invalid_expiry", "The card has expired or its expiry date is not valid");
            c.expiry_month = str(b, "expiry_month"); c.expiry_year = str(b, "expiry_year");
        }
        if (b.has("name_on_card")) c.name_on_card = str(b, "name_on_card");
        if (id == null) {
            c.credit_card_id = "cc" + ++sSeq;
            c.card_type = n.startsWith("4") ? "visa" : n.matches("5[1-5].*") ? "mastercard" : n.matches("3[47].*") ? "amex" : "card";
            c.card_info = Character.toUpperCase(c.card_type.charAt(0)) + c.card_type.substring(1) + " ..." + n.substring(n.length() - 4);
            u.credit_cards.add(c);
        }
        if (b.has("default")) {
            u.credit_cards.remove(c);
            u.credit_cards.add(0, c);
        }
        return u;
    }

    /** Keeps the photo of a multipart upload (its first part) for this user; returns its id. */
    static Object upload(User u, HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        String s = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        int start = s.indexOf("\r\n\r\n", Math.max(s.indexOf(boundary), 0)) + 4, end = s.indexOf("\r\n" + boundary, start);
        if (!type.startsWith("multipart/form-data") || start < 4 || end < 0) throw new Err(400, "invalid_upload", "Send the photo as multipart/form-data");
        String id = "img" + ++sSeq;
        sPhotos.put(u.row_id + "/" + id, Arrays.copyOfRange(body, start, end));
        return map("image_id", id);
    }

    static void push(User u, String type, String rowId) {
        Map<String, String> data = new HashMap<>();
        data.put("event_type", type);
        data.put("affected_row_id", rowId);
        u.pushTokens.removeIf(token -> !GoogleCloudMessaging.send(token, data));
    }

    /**
     * Whatever the path names, even an unknown auction or lot, the answer is a 320x240 PNG of one
     * colour derived from the path's hash rather than a stored photo.
     */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 320 * 240; i++) img.setRGB(i % 320, i / 320, path.hashCode() | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static User login(String email, String password) {
        User u = byEmail(email);
        if (u == null || u.password == null || !u.password.equals(password)) {
            throw new Err(401, "invalid_credentials", "Wrong email or password");
        }
        return u;
    }

    static Map<String, Object> grant(User u) {
        String token = UUID.randomUUID().toString();
        sTokens.put(token, u.row_id);
        // expires_in is a fixed 86400 that nothing here enforces: a granted token keeps working
        // until the next start() reseeds sTokens, whereas a token that honours expires_in stops
        // after that many seconds.
        return map("access_token", token, "expires_in", 86400);
    }

    static User auth(User u) {
        if (u == null) throw new Err(401, "invalid_token", "Your session has expired. Please sign in again.");
        return u;
    }

    static User byEmail(String email) {
        for (User u : sUsers.values()) if (u.email.equalsIgnoreCase(String.valueOf(email))) return u;
        return null;
    }

    static Registration reg(User u, String auctionId) {
        for (Registration r : sRegs) if (r.customer_id.equals(u.row_id) && r.auction_id.equals(auctionId)) return r;
        return null;
    }

    static Registration approved(User u, String auctionId) {
        Registration r = reg(u, auctionId);
        if (r == null) throw new Err(403, "not_registered", "Register for this auction to bid");
        if (r.approved_at == null) throw new Err(403, "registration_pending", "Your registration for this auction is not approved yet");
        return r;
    }

    static Bid bidOf(List<Bid> bids, String lotId) {
        for (Bid b : bids) if (b.lot_id.equals(lotId)) return b;
        return null;
    }

    static Auction auction(String id) {
        if (!sAuctions.containsKey(id)) throw new Err(404, "not_found", "No such auction");
        return sAuctions.get(id);
    }

    static Lot lot(String id) {
        if (!sLots.containsKey(id)) throw new Err(404, "not_found", "No such lot");
        return sLots.get(id);
    }

    static BigDecimal num(String s) {
        try {
            return new BigDecimal(s);
        } catch (RuntimeException e) {
            throw new Err(400, "invalid_amount", "Enter a valid amount");
        }
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String fmt(long time, boolean millis) {
        SimpleDateFormat f = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
