/*
 * Holds one image's url, source, byte size, pixel dimensions, corner value, format and autoplay
 * flag, and flattens them to and from a Parcel so they can pass between Android components.
 * Rebuilding is done by the Parcel constructor through CREATOR, which must read fields exactly as
 * writeToParcel writes them.
 */
package com.jalmelio.photopickerlib.image;

import android.os.Parcel;
import android.os.Parcelable;

public class UniversalImagePOJO implements Parcelable {
    public String url;
    public String source;
    public int size;
    public int width;
    public int height;
    /**
     * Typed as Object, but writeToParcel casts it to Parcelable, so any non-null value must
     * implement Parcelable or writing throws ClassCastException.
     */
    public Object corner;
    public String format;
    public boolean autoPlay;

    /**
     * Integer division truncates. For example, 3,500,000 gives "3M" and 500,000 gives "488K".
     * Exactly 1,048,576 is not greater than the limit, so it gives "1024K".
     */
    public String getSizeText(){
        return size > (1024 * 1024) ? (size/1024/1024)+"M" : (size/1024)+"K";
    }

    @Override
    public String toString() {
        return "UniversalImagePOJO{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", corner=" + corner +
                ", format=" + format +
                ", autoPlay=" + autoPlay +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in the same order the Parcel constructor reads them.
        dest.writeString(this.url);
        dest.writeString(this.source);
        dest.writeInt(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeParcelable((Parcelable) corner, flags);
        dest.writeString(this.format);
        // The boolean travels as one byte. The constructor treats any nonzero byte as true.
        dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
    }

    public UniversalImagePOJO() {
    }

    protected UniversalImagePOJO(Parcel in) {
        this.url = in.readString();
        this.source = in.readString();
        this.size = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        // The class loader of this class is used to resolve the concrete Parcelable type stored in
        // corner.
        this.corner = in.readParcelable(UniversalImagePOJO.class.getClassLoader());
        this.format = in.readString();
        this.autoPlay = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UniversalImagePOJO> CREATOR = new Parcelable.Creator<UniversalImagePOJO>() {
        @Override
        public UniversalImagePOJO createFromParcel(Parcel source) {
            return new UniversalImagePOJO(source);
        }

        @Override
        public UniversalImagePOJO[] newArray(int size) {
            return new UniversalImagePOJO[size];
        }
    };
}
