/*
 * Wraps the auction server's HTTP endpoints for reading the server clock, joining an auction room,
 * placing a bid and listing lots. Each call builds a RawHttpRequest on the shared OkHttpClient
 * with a bearer token from AuthController, reads the status with code(), parses the body stream
 * with JsonParser, and turns a response that reports an error into a ServerException.
 * getServerTimeOffset repeats getServerTimestamp and averages the samples, and callers pass that
 * offset into bid so the bid time is stated on the server's clock. A malformed URL is logged and
 * yields a null result, while other IO failures are logged and rethrown.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.BidRequest;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.TimestampResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ServerDateFormat;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveAuctionsApi {

    private static final String TAG = LiveAuctionsApi.class.getSimpleName();

    private OkHttpClient mClient;
    private LiveAuctionsApiURLs mApiUrls;
    private ServerDateFormat mServerDateFormat;

    public LiveAuctionsApi(OkHttpClient client, LiveAuctionsApiURLs apiUrls) {
        mClient = client;
        mApiUrls = apiUrls;
        mServerDateFormat = new ServerDateFormat();
    }

	/**
	 * An estimate of how many milliseconds the server's clock is ahead of the local clock.
	 * This uses a simple algorithm to normalize out network latency.
	 *
	 * @param numOfQueries number of timestamp queries to average over
	 * @return -1 if it is not possible to calculate the offset
	 */
	public long getServerTimeOffset(final int numOfQueries) {

		// Sized for the requested count, but failed or null samples are never added, so the list
		// can end up shorter or empty.
		List<TimestampResponse> list = new ArrayList<TimestampResponse>(numOfQueries);
		for (int i = 0; i < numOfQueries; i++) {

			try {
				TimestampResponse ts = getServerTimestamp();
				if (ts != null) {
					list.add(ts);
				}
			}
			catch (Exception e) {
				// Each failed attempt is logged and skipped so one bad query does not abort the
				// whole estimate.
				LogUtil.LOGE(TAG, e, "Error attempting to getServerTimeOffset (attempt %d)", (i + 1));
			}
		}

		// Stays -1 only when not a single sample succeeded.
		long serverTimeOffset = -1;
		int n = list.size();
		if (n > 0) {
			// average out all the tries
			long total = 0;
			long timeTotal = 0;
			for (TimestampResponse entry : list) {
				// Sums the round-trip times and the differences between the server stamp and the
				// local time taken just before each request.
				total += entry.getQueryTime();
				timeTotal += entry.getTimestamp().getTime() - entry.getLocalTime().getTime();
			}
			total = total / n;
			timeTotal = timeTotal / n;
			// The server is assumed to stamp its time halfway through the round trip, so half the
			// average round trip is removed. Example: round trips of 100 and 140 ms with
			// differences of 5050 and 5070 ms give averages of 120 and 5060, a latency of 60 and
			// an offset of 5000 ms.
			long latency = total / 2;
			serverTimeOffset = timeTotal - latency;
		}
		return serverTimeOffset;
	}

	public TimestampResponse getServerTimestamp() throws ServerException, IOException {

		String url = mApiUrls.getTimestampURL();
        TimestampResponse respContent = null;
		try {
            String bearerToken = AuthController.getInstance().getAuthToken();

            InputStream stream = null;

            RawHttpRequest request = new RawHttpRequest(mClient, url);
            request.get().acceptsJson().bearerToken(bearerToken);

            // Local time is taken before the request is sent so it pairs with the server stamp in
            // the offset calculation.
            Date currentTime = new Date();
            long startTime = System.currentTimeMillis();

            // code() finishes the request and waits for the status, so the timing from startTime
            // to the end of stream() covers the full round trip.
            request.code();
            stream = request.stream();

            long queryTime = System.currentTimeMillis() - startTime;

            respContent = JsonParser.getInstance().fromJson(stream, TimestampResponse.class);
            // The local time and query time are stored on the parsed response because the server
            // does not supply them and getServerTimeOffset needs them.
            respContent.setLocalTime(currentTime);
            respContent.setQueryTime(queryTime);

            if (respContent.hasError()) {
                throw ServerException.createInstance(respContent.getError());
            }
        } catch (MalformedURLException e) {
			LogUtil.LOGE(TAG, e, "Malformed URL");
		} catch (IOException e) {
			LogUtil.LOGE(TAG, e, "IO");
			throw e;
		}

        return respContent;
	}

    public JoinRoomResponse joinRoom(final String auctionId) throws ServerException, IOException, JsonParser.JsonParsingException {

        String url = mApiUrls.getJoinAuctionRoomURL(auctionId);
        String bearerToken = AuthController.getInstance().getAuthToken();
        JoinRoomResponse respContent = null;
        try {
            InputStream stream = null;

            RawHttpRequest request = new RawHttpRequest(mClient, url);
            // POST with no body: no output is ever opened, so closeOutput inside code() has
            // nothing to write.
            request.post().acceptsJson().bearerToken(bearerToken);

            request.code();
            stream = request.stream();
            respContent = JsonParser.getInstance().fromJson(stream, JoinRoomResponse.class);

            if (respContent.hasError()) {
                throw ServerException.createInstance(respContent.getError());
            }
        } catch (MalformedURLException e) {
            LogUtil.LOGE(TAG, e, "Malformed URL");
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "IO");
            throw e;
        }

        return respContent;
    }

    public GenericServerResponse bid(final String lotId, int amount, long serverTimeOffset) throws ServerException, IOException, JsonParser.JsonParsingException {

        String url = mApiUrls.getBidURL(lotId);
        String bearerToken = AuthController.getInstance().getAuthToken();
        GenericServerResponse respContent = null;
        try {
            InputStream stream = null;

            RawHttpRequest request = new RawHttpRequest(mClient, url);
            // Shifts the local time by the offset to estimate server time. For example, an offset
            // of 5000 records the bid 5 s later than the local clock.
            Date bidTime = new Date();
            bidTime.setTime(bidTime.getTime() + serverTimeOffset);
            String bidTimeString = mServerDateFormat.formatWithMilliseconds(bidTime);

            String data = JsonParser.getInstance().toJson(new BidRequest(amount, bidTimeString));

            // send() opens the output and writes the JSON, and the buffered body is flushed and
            // closed by the following code() call.
            request.post().acceptsJson().bearerToken(bearerToken).contentType("application/json", "UTF-8").send(data);

            request.code();
            stream = request.stream();
            respContent = JsonParser.getInstance().fromJson(stream, GenericServerResponse.class);

            if (respContent.hasError()) {
                throw ServerException.createInstance(respContent.getError());
            }
        } catch (MalformedURLException e) {
            LogUtil.LOGE(TAG, e, "Malformed URL");
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "IO");
            throw e;
        }

        return respContent;
    }

    /**
     * Takes a complete URL instead of building one from mApiUrls, so the caller chooses the query
     * or page to fetch.
     */
    public AuctionLotsResponse getAuctionLots(String url) throws ServerException, IOException, JsonParser.JsonParsingException {

        String bearerToken = AuthController.getInstance().getAuthToken();
        AuctionLotsResponse respContent = null;
        try {
            InputStream stream = null;

            RawHttpRequest request = new RawHttpRequest(mClient, url);
            request.get().acceptsJson().bearerToken(bearerToken);

            request.code();
            stream = request.stream();
            respContent = JsonParser.getInstance().fromJson(stream, AuctionLotsResponse.class);

            if (respContent.hasError()) {
                throw ServerException.createInstance(respContent.getError());
            }
        } catch (MalformedURLException e) {
            LogUtil.LOGE(TAG, e, "Malformed URL");
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "IO");
            throw e;
        }

        return respContent;
    }
}
