/*
 * Holds a postal address that can be passed between Android components as a Parcel. The
 * constructor that takes a Parcel reads the nine strings in exactly the order writeToParcel writes
 * them, and the fields have setters for building an address in code.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/** A postal address; type is e.g. "home". */
public class AddressEntry implements Parcelable {
    /**
     * Android rebuilds the address from a Parcel through this CREATOR; newArray serves arrays of
     * addresses.
     */
    public static final Parcelable.Creator<AddressEntry> CREATOR = new Parcelable.Creator<AddressEntry>() {
        public AddressEntry createFromParcel(Parcel in) {
            return new AddressEntry(in);
        }

        public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };

    /**
     * The underscored names are the keys the JSON mapping reads and writes, so renaming a field
     * changes the JSON the server sees.
     */
    protected String type;
    protected String address_name;
    protected String address_line1;
    protected String address_line2;
    protected String locality;
    protected String state;
    protected String postal_code;
    protected String country;
    protected String country_code;

    /**
     * Empty address, to be filled through the setters, for example before it is sent in a
     * registration request.
     */
    public AddressEntry() {}

    /**
     * The reads must follow writeToParcel field for field. A new field has to be added at the same
     * place in both methods, or every later field shifts.
     */
    public AddressEntry(Parcel in) {
        type = in.readString();
        address_name = in.readString();
        address_line1 = in.readString();
        address_line2 = in.readString();
        locality = in.readString();
        state = in.readString();
        postal_code = in.readString();
        country = in.readString();
        country_code = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeString(address_name);
        parcel.writeString(address_line1);
        parcel.writeString(address_line2);
        parcel.writeString(locality);
        parcel.writeString(state);
        parcel.writeString(postal_code);
        parcel.writeString(country);
        parcel.writeString(country_code);
    }

    /**
     * type and address_name have setters but no getters here, so they are only set before sending.
     */
    public void setType(String type) { this.type = type; }

    public void setAddressName(String addressName) { address_name = addressName; }

    public String getAddressLine1() { return address_line1; }

    public void setAddressLine1(String line) { address_line1 = line; }

    public String getAddressLine2() { return address_line2; }

    public void setAddressLine2(String line) { address_line2 = line; }

    public String getLocality() { return locality; }

    public void setLocality(String locality) { this.locality = locality; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getPostalCode() { return postal_code; }

    public void setPostalCode(String postalCode) { postal_code = postalCode; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getCountryCode() { return country_code; }

    public void setCountryCode(String countryCode) { country_code = countryCode; }
}
