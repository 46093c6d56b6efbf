/*
 * Holds a push event: its type and the id of the record it concerns. It can be built from those
 * two values or from a Parcel. ARG_NOTIFICATION is the extra key, built from the class name, under
 * which the object travels in the broadcast. MSG_OUTBID_NOTIFICATION is the event type to compare
 * against getEventType. The parcel holds the type, then the id.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message, broadcast with action PushNotification.class.getName() and this object under
 * ARG_NOTIFICATION. affected_row_id is the id of the record the event concerns (e.g. the lot).
 */
public class PushNotification implements Parcelable {
    /**
     * Evaluates to "com.fentazo.auctions.svc.node.PushNotification.notification".
     */
    public static final String ARG_NOTIFICATION = PushNotification.class.getName() + ".notification";
    public static final String MSG_OUTBID_NOTIFICATION = "outbid";

    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    protected String event_type;
    protected String affected_row_id;

    public PushNotification(String eventType, String affectedRowId) {
        event_type = eventType;
        affected_row_id = affectedRowId;
    }

    public PushNotification(Parcel in) {
        // Reads in the same order as writeToParcel: event type, then row id.
        event_type = in.readString();
        affected_row_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(event_type);
        parcel.writeString(affected_row_id);
    }

    public String getEventType() { return event_type; }

    public String getAffectedRowId() { return affected_row_id; }
}
