/*
 * Carries the photo picker's options: selection limit, single or multi mode, camera and preview
 * switches, crop with its aspect, compress ratio and a request code. It moves them through a
 * Parcel. The protected constructor reads fields in the order writeToParcel writes them, and
 * CREATOR uses it to rebuild instances.
 */
package com.jalmelio.photopickerlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PickerPhotoPOJO implements Parcelable {
    // 最大只能选择多少张图片 默认修改为0张  需要选择图片 必选设置张数
    public int maxSelectNum;
    // 图片选择模式，是否多选, 单张或无张都用单选
    public boolean isMultiMode;
    // 是否显示照相机
    public boolean isShowCamera;
    // 是否开启预览
    public boolean enablePreview;
    // 单选多选模式下 是否开启裁剪功能 默认不开启
    public boolean enableCrop;
    // 标识
    public int requestCode;
    // 裁剪宽比例 默认方形
    public int aspectX = 1;
    // 裁剪高比例 默认方形
    public int aspectY = 1;
    // 图片压缩比例 默认100%
    public int compressRatio = 100;

    public PickerPhotoPOJO(){}

    protected PickerPhotoPOJO(Parcel in) {
        this.maxSelectNum = in.readInt();
        // Booleans are stored as single bytes, and any nonzero byte reads as true.
        this.isMultiMode = in.readByte() != 0;
        this.isShowCamera = in.readByte() != 0;
        this.enablePreview = in.readByte() != 0;
        this.enableCrop = in.readByte() != 0;
        this.requestCode = in.readInt();
        // The field defaults of 1, 1 and 100 are overwritten here by the parceled values, which
        // writeToParcel always writes.
        this.aspectX = in.readInt();
        this.aspectY = in.readInt();
        this.compressRatio = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field. Any new field has to be
        // added at the same position in both.
        dest.writeInt(this.maxSelectNum);
        dest.writeByte(this.isMultiMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShowCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enablePreview ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableCrop ? (byte) 1 : (byte) 0);
        dest.writeInt(this.requestCode);
        dest.writeInt(this.aspectX);
        dest.writeInt(this.aspectY);
        dest.writeInt(this.compressRatio);
    }

    public static final Creator<PickerPhotoPOJO> CREATOR = new Creator<PickerPhotoPOJO>() {
        @Override
        public PickerPhotoPOJO createFromParcel(Parcel source) {
            return new PickerPhotoPOJO(source);
        }

        @Override
        public PickerPhotoPOJO[] newArray(int size) {
            return new PickerPhotoPOJO[size];
        }
    };
}
