/*
 * Holds the text, image, file and link data for one share action and moves it between Android
 * components as a Parcelable. Most members are plain accessors. getSharePre rewrites a short final
 * path segment of the preview image to a fixed size segment and saves the result back into the
 * field. ShareAdapterNew reads shareType to decide whether a sixth entry appears in the share
 * dialog.
 */
package com.library.auth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description : 分享所需数据
 */
public class SharePOJO implements Parcelable{

    String shareTitle;        // 分享标题
    String shareDes;        // 分享描述
    String shareType;        // 分享类型
    String reportType;        // 上报类型
    String sharePre;        // 分享预览图
    String sharePre_wx;        // 微信用分享预览图
    String shareFile;        // 分享文件
    String shareUrl;        // 分享url
    String shareCateid;
    String collect; // 是否被收藏
    public SharePOJO() {
    }

    /**
     * Sets eight fields in this parameter order, which differs from declaration order (shareCateid
     * comes second); shareType and reportType stay null and need their setters.
     */
    public SharePOJO(String shareTitle, String shareCateid, String shareDes, String sharePre, String sharePre_wx, String shareFile, String shareUrl,String collect) {
        this.shareTitle = shareTitle;
        this.shareCateid = shareCateid;
        this.shareDes = shareDes;
        this.sharePre = sharePre;
        this.sharePre_wx = sharePre_wx;
        this.shareFile = shareFile;
        this.shareUrl = shareUrl;
        this.collect = collect;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getSharePre() {
        // 把短的末段路径替换成 150_150 尺寸
        if (sharePre != null) {
            String[] aa = sharePre.split("/");
            if (aa.length > 3 && aa[aa.length - 1] != null && aa[aa.length - 1].length() > 0 && aa[aa.length - 1].length() < 10) {
                // Only the last occurrence of the segment, which is the last segment itself, is replaced.
                int idx = sharePre.lastIndexOf(aa[aa.length - 1]);
                // The rewritten URL is stored back into sharePre, so later calls see '150_150',
                // whose length 7 matches again and yields the same string.
                sharePre = sharePre.substring(0, idx) + "150_150" + sharePre.substring(idx + aa[aa.length - 1].length());
            }
        }

        return sharePre;
    }

    public void setSharePre(String sharePre) {
        this.sharePre = sharePre;
    }

    public String getSharePre_wx() {
        return sharePre_wx;
    }

    public void setSharePre_wx(String sharePre_wx) {
        this.sharePre_wx = sharePre_wx;
    }

    public String getShareFile() {
        return shareFile;
    }

    public void setShareFile(String shareFile) {
        this.shareFile = shareFile;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareCateid() {
        return shareCateid;
    }

    public void setShareCateid(String shareCateid) {
        this.shareCateid = shareCateid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the sharePre field directly, not through getSharePre, so the size rewrite is
        // carried only if the getter already ran. The write order here must match the read order
        // in the Parcel constructor, field for field.
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareDes);
        dest.writeString(this.sharePre);
        dest.writeString(this.sharePre_wx);
        dest.writeString(this.shareFile);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shareCateid);
        dest.writeString(this.collect);
        dest.writeString(this.shareType);
        dest.writeString(this.reportType);
    }

    /**
     * Used by CREATOR when a parcel is unpacked; any new field must be read at the same position
     * it is written.
     */
    protected SharePOJO(Parcel in) {
        this.shareTitle = in.readString();
        this.shareDes = in.readString();
        this.sharePre = in.readString();
        this.sharePre_wx = in.readString();
        this.shareFile = in.readString();
        this.shareUrl = in.readString();
        this.shareCateid = in.readString();
        this.collect = in.readString();
        this.shareType = in.readString();
        this.reportType = in.readString();
    }

    public static final Creator<SharePOJO> CREATOR = new Creator<SharePOJO>() {
        @Override
        public SharePOJO createFromParcel(Parcel source) {
            return new SharePOJO(source);
        }

        @Override
        public SharePOJO[] newArray(int size) {
            return new SharePOJO[size];
        }
    };
}
