/*
 * Wraps a tenant's bid table held as a Gson JsonObject and parcels it as its JSON text. On request
 * it turns the table into an array of BidTableEntry objects, each built from a string key and a
 * list of strings.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TenantEntry implements Parcelable {
    private JsonObject bid_table;

    public TenantEntry(Parcel in) {
        bid_table = new Gson().fromJson(in.readString(), JsonObject.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bid_table.toString());
    }

    public static final Parcelable.Creator<TenantEntry> CREATOR = new Parcelable.Creator<TenantEntry>() {
        public TenantEntry createFromParcel(Parcel in) {
            return new TenantEntry(in);
        }

        public TenantEntry[] newArray(int size) {
            return new TenantEntry[size];
        }
    };

    /**
     * Sizes the array from the map and then fills it in the map's iteration order; each call
     * parses the JSON again.
     */
    public BidTableEntry[] getBidTable() {
        Map<String, List<String>> bidTableMap = getBidTableAsMap();

        BidTableEntry[] result = new BidTableEntry[bidTableMap.size()];

        int counter = 0;
        for (Map.Entry<String, List<String>> entry: bidTableMap.entrySet()) {
            result[counter] = new BidTableEntry(entry.getKey(), entry.getValue());
            counter++;
        }

        return result;
    }

    private Map<String, List<String>> getBidTableAsMap() {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a map whose
        // values are string lists rather than raw JSON elements.
        Type mapType = new TypeToken<Map<String, List<String>>>() {}.getType();
        return gson.fromJson(bid_table.toString(), mapType);
    }
}
