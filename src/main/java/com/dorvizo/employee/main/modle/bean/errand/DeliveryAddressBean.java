/*
 * The three string fields go through default serialization, and writeObject and readObject append
 * or restore the place after them, field by field. Both methods must handle the same items in the
 * same order, or reading fails or puts values in the wrong fields.
 */
package com.dorvizo.employee.main.modle.bean.errand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 收货信息: the chosen place, detail address, phone and contact. Serializable (passed as the "addr"
 * extra); the place is Parcelable only, so its fields are written out by hand.
 */
public class DeliveryAddressBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient so default serialization skips it; writeObject and readObject handle it instead.
     */
    private transient SearchResultBean searchResult;
    private String detailAddr;
    private String phoneNum;
    private String contactName;

    public SearchResultBean getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResultBean searchResult) {
        this.searchResult = searchResult;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The flag goes first so a null place comes back as null: the reader reads the five items
        // only when the flag is true.
        out.writeBoolean(searchResult != null);
        if (searchResult != null) {
            out.writeObject(searchResult.id);
            out.writeObject(searchResult.title);
            out.writeObject(searchResult.address);
            // writeObject throws NotSerializableException for a value that isn't Serializable, so
            // this round trip depends on LatLng being serializable.
            out.writeObject(searchResult.latLng);
            out.writeDouble(searchResult.distance);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            searchResult = new SearchResultBean();
            searchResult.id = (String) in.readObject();
            searchResult.title = (String) in.readObject();
            searchResult.address = (String) in.readObject();
            searchResult.latLng = (com.tencent.tencentmap.mapsdk.maps.model.LatLng) in.readObject();
            searchResult.distance = in.readDouble();
        }
    }
}
