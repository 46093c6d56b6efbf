/*
 * Holds the user's profile from the server together with client-side state, and passes it between
 * screens as a Parcelable. The parcel holds ItemEntry's fields, five strings, the address, the
 * card list, the tenant, the chosen card and, last, the timestamp as epoch milliseconds. The
 * timestamp is set when the object is created. The parcel constructor then replaces it with the
 * value that was written, so a copy keeps the age of the original record. updateCreditCard
 * replaces the chosen card, which does not have to be one of credit_cards.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's profile, with the tenant whose bid table applies. Client side, yet parceled: the
 * chosen credit card, and _timestampOfRequest (when the record was made; tells a stale profile).
 */
public class CustomerDetailRecord extends ItemEntry implements Parcelable {
    public static final Parcelable.Creator<CustomerDetailRecord> CREATOR = new Parcelable.Creator<CustomerDetailRecord>() {
        public CustomerDetailRecord createFromParcel(Parcel in) {
            return new CustomerDetailRecord(in);
        }

        public CustomerDetailRecord[] newArray(int size) {
            return new CustomerDetailRecord[size];
        }
    };

    protected String given_name;
    protected String family_name;
    protected String company_name;
    protected String phone_number;
    protected String email;
    protected AddressEntry home_address;
    protected ArrayList<CreditCardEntry> credit_cards;
    protected TenantEntry tenant;
    /**
     * Transient keeps it away from field-based serializers, while writeToParcel still carries it.
     */
    protected transient CreditCardEntry mCreditCard;
    /**
     * Set at creation; the parcel constructor overwrites it with the written time.
     */
    public transient Date _timestampOfRequest = new Date();

    public CustomerDetailRecord() {}

    public CustomerDetailRecord(Parcel in) {
        super(in);
        given_name = in.readString();
        family_name = in.readString();
        company_name = in.readString();
        phone_number = in.readString();
        email = in.readString();
        // readParcelable needs a class loader that can find AddressEntry's CREATOR, and a null
        // written here reads back as null.
        home_address = in.readParcelable(AddressEntry.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList and uses CreditCardEntry.CREATOR for each
        // element.
        credit_cards = in.createTypedArrayList(CreditCardEntry.CREATOR);
        tenant = in.readParcelable(TenantEntry.class.getClassLoader());
        mCreditCard = in.readParcelable(CreditCardEntry.class.getClassLoader());
        _timestampOfRequest = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(given_name);
        parcel.writeString(family_name);
        parcel.writeString(company_name);
        parcel.writeString(phone_number);
        parcel.writeString(email);
        parcel.writeParcelable(home_address, flags);
        parcel.writeTypedList(credit_cards);
        parcel.writeParcelable(tenant, flags);
        parcel.writeParcelable(mCreditCard, flags);
        // Requires a non-null timestamp, because getTime is called on it.
        parcel.writeLong(_timestampOfRequest.getTime());
    }

    /** Given and family name joined by a space, leaving out an empty part. */
    public String getName() {
        // Examples: "Ann" and "Lee" give "Ann Lee"; "Ann" and "" give "Ann"; null and "Lee" give
        // "Lee"; with both empty, family_name comes back as it is.
        if (TextUtils.isEmpty(given_name)) return family_name;
        return TextUtils.isEmpty(family_name) ? given_name : given_name + " " + family_name;
    }

    public String getGivenName() { return given_name; }

    public String getFamilyName() { return family_name; }

    public String getCompanyName() { return company_name; }

    public String getPhoneNumber() { return phone_number; }

    public String getEmail() { return email; }

    public AddressEntry getHomeAddress() { return home_address; }

    /**
     * Returns the stored list itself, so changes a caller makes to it reach this record.
     */
    public List<CreditCardEntry> getCreditCards() { return credit_cards; }

    public TenantEntry getTenant() { return tenant; }

    public CreditCardEntry getCreditCard() { return mCreditCard; }

    public void updateCreditCard(CreditCardEntry creditCard) { mCreditCard = creditCard; }
}
