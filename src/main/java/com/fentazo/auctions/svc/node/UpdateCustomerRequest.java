/*
 * Holds a request body whose public fields the caller fills in. It can also be parceled, so a
 * partly filled form can pass between screens. All six fields are strings, written and read in
 * declaration order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** Body of a customer update (account creation, register to bid). */
public class UpdateCustomerRequest implements Parcelable {
    public static final Parcelable.Creator<UpdateCustomerRequest> CREATOR = new Parcelable.Creator<UpdateCustomerRequest>() {
        public UpdateCustomerRequest createFromParcel(Parcel in) {
            return new UpdateCustomerRequest(in);
        }

        public UpdateCustomerRequest[] newArray(int size) {
            return new UpdateCustomerRequest[size];
        }
    };

    public String given_name;
    public String family_name;
    public String company_name;
    public String phone_number;
    public String title;
    public String username_alias;

    public UpdateCustomerRequest() {}

    public UpdateCustomerRequest(Parcel in) {
        // Reads in the same order as writeToParcel; a field added to one side only shifts the
        // fields after it.
        given_name = in.readString();
        family_name = in.readString();
        company_name = in.readString();
        phone_number = in.readString();
        title = in.readString();
        username_alias = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(given_name);
        parcel.writeString(family_name);
        parcel.writeString(company_name);
        parcel.writeString(phone_number);
        parcel.writeString(title);
        parcel.writeString(username_alias);
    }
}
