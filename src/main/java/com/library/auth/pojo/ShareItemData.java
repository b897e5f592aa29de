/*
 * Describes one entry in the share dialog, namely its label, its icon resource and a fixed
 * position id, and lets the entry travel in a Parcel.
 */
package com.library.auth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description :分享对话框的数据对象
 */
public class ShareItemData implements Parcelable {

    public String shareTitle;
    public int shareResId;
    /**
     * ShareAdapterNew assigns ids 1 to 6 here, kept separate from the list index.
     */
    public int position;
    public ShareItemData() {

    }
    public ShareItemData(String shareTitle,int shareResId,int position){
        this.shareTitle = shareTitle;
        this.shareResId = shareResId;
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are written as string, int, int; the Parcel constructor must read them back in
        // that same order.
        dest.writeString(this.shareTitle);
        dest.writeInt(this.shareResId);
        dest.writeInt(this.position);
    }

    protected ShareItemData(Parcel in) {
        this.shareTitle = in.readString();
        this.shareResId = in.readInt();
        this.position = in.readInt();
    }

    public static final Creator<ShareItemData> CREATOR = new Creator<ShareItemData>() {
        @Override
        public ShareItemData createFromParcel(Parcel source) {
            return new ShareItemData(source);
        }

        @Override
        public ShareItemData[] newArray(int size) {
            return new ShareItemData[size];
        }
    };
}
