/*
 * Holds a stored credit card and passes it between screens as a Parcelable. equals and hashCode
 * use only the card id, so a card from a fresh profile fetch matches the same card chosen earlier
 * in lists, sets and maps.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** A stored credit card: its id, the text shown for it (e.g. "Visa ...1111") and its type ("visa", "mastercard", "amex", ...). Equal by id. */
public class CreditCardEntry implements Parcelable {
    public static final Parcelable.Creator<CreditCardEntry> CREATOR = new Parcelable.Creator<CreditCardEntry>() {
        public CreditCardEntry createFromParcel(Parcel in) {
            return new CreditCardEntry(in);
        }

        public CreditCardEntry[] newArray(int size) {
            return new CreditCardEntry[size];
        }
    };

    protected String credit_card_id;
    protected String card_info;
    protected String card_type;

    public CreditCardEntry(Parcel in) {
        // Reads id, info and type in the same order that writeToParcel writes them.
        credit_card_id = in.readString();
        card_info = in.readString();
        card_type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(credit_card_id);
        parcel.writeString(card_info);
        parcel.writeString(card_type);
    }

    public String getCreditCardId() { return credit_card_id; }

    public String getCardInfo() { return card_info; }

    public String getCardType() { return card_type; }

    @Override
    public boolean equals(Object o) {
        // A card with a null id equals nothing, not even itself. Two cards with the same id are
        // equal even if their info or type differ.
        return o instanceof CreditCardEntry && credit_card_id != null
                && credit_card_id.equals(((CreditCardEntry) o).credit_card_id);
    }

    @Override
    public int hashCode() {
        // Both methods depend only on the id, so equal cards share a hash; a null id hashes to 0.
        return credit_card_id != null ? credit_card_id.hashCode() : 0;
    }
}
