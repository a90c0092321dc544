/*
 * Holds nine string values named for a login, covering account, password and client and device
 * details, and passes them between Android components as a Parcelable. Each value is written and
 * read in declaration order, and CREATOR rebuilds an instance from that sequence.
 */
package com.ralviria.qqy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLoginHX implements Parcelable {
    private String account;
    private String password;
    private String version;
    private String imsi;
    private String clientType;
    private String productType;
    /**
     * A String, so a yes or no test compares text rather than a boolean.
     */
    private String isPublicPlat;
    private String deviceToken;
    private String app;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getIsPublicPlat() {
        return isPublicPlat;
    }

    public void setIsPublicPlat(String isPublicPlat) {
        this.isPublicPlat = isPublicPlat;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }




    /**
     * The only constructor, and protected, so code outside this package and its subclasses gets
     * instances from CREATOR and then fills them with the setters. Reads follow the order
     * writeToParcel uses.
     */
    protected UserLoginHX(Parcel in) {
        account = in.readString();
        password = in.readString();
        version = in.readString();
        imsi = in.readString();
        clientType = in.readString();
        productType = in.readString();
        isPublicPlat = in.readString();
        deviceToken = in.readString();
        app = in.readString();
    }

    /**
     * Entry point the platform uses to rebuild instances; newArray returns a sized array with all
     * slots null.
     */
    public static final Creator<UserLoginHX> CREATOR = new Creator<UserLoginHX>() {
        @Override
        public UserLoginHX createFromParcel(Parcel in) {
            return new UserLoginHX(in);
        }

        @Override
        public UserLoginHX[] newArray(int size) {
            return new UserLoginHX[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matches the Parcel constructor. Every value is a string, so swapping two lines
        // would not fail; it would exchange, say, account and password on the receiving side. The
        // flags argument is not used.
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(version);
        dest.writeString(imsi);
        dest.writeString(clientType);
        dest.writeString(productType);
        dest.writeString(isPublicPlat);
        dest.writeString(deviceToken);
        dest.writeString(app);
    }
}
