/*
 * Holds one download task's settings and progress, stored as a database row through the ORMLite
 * column annotations and passed between Android components as a Parcelable. The enum fields go to
 * both the database and the parcel as their constant names, so they are read back with valueOf.
 * writeToParcel, readFromParcel and the Parcel constructor must walk the fields in exactly the
 * same order and with the same types, because a Parcel carries no field names. The copy
 * constructor and the parcel methods cover the annotated columns only.
 * getDownAndInstallTrackingList turns a comma-joined string into a list.
 */
package com.jalmelio.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.entity.Priority;

import java.util.Arrays;
import java.util.List;

public class FileEntity implements Parcelable {

    /**
     * Primary key. ORMLite does not generate it because of id = true, so the caller must set a
     * unique value before saving. IntentActivity also uses it to look up the download callback.
     */
    @DatabaseField(id = true, columnName = "id")
    public String id;

    @DatabaseField(columnName = "url")
    public String url;

    @DatabaseField(columnName = "target_folder")
    public String targetFolder = Constants.JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE;

    @DatabaseField(columnName = "notification_title")
    public String notification_title;

    /**
     * ENUM_TO_STRING stores the constant's name, so renaming an enum constant leaves old rows and
     * in-flight parcels unreadable, and valueOf will throw.
     */
    @DatabaseField(columnName = "notification_type", dataType = DataType.ENUM_TO_STRING)
    public NotificationType notificationType = NotificationType.NO;

    @DatabaseField(columnName = "auto_open")
    public boolean autoOpen = false;

    @DatabaseField(columnName = "cover_download")
    public boolean coverDownload = false;

    @DatabaseField(columnName = "icon_url")
    public String iconUrl;

    /**
     * Starts as STATE_UNKNOW. IntentActivity sets it to STATE_DOWNLOADING before handing the
     * entity to DownloadService.
     */
    @DatabaseField(columnName = "file_state", dataType = DataType.ENUM_TO_STRING)
    public FileState fileState = FileState.STATE_UNKNOW;

    @DatabaseField(columnName = "extension")
    public String extension;

    @DatabaseField(columnName = "down_type", dataType = DataType.ENUM_TO_STRING)
    public DownType downType = DownType.OTHER;

    @DatabaseField(columnName = "create_time")
    public long createRecordTime;

    @DatabaseField(columnName = "need_Toast")
    public boolean needToast;

    @DatabaseField(columnName = "ad_place_id")
    public String adPlaceId;

    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_TO_STRING)
    public Priority priority = Priority.NORMAL;

    /**
     * IntentActivity compares this with downloadSize: the download counts as finished only when
     * the two are equal and downloadSize is not zero.
     */
    @DatabaseField(columnName = "total_size")
    public long totalSize;

    @DatabaseField(columnName = "download_size")
    public long downloadSize;

    @DatabaseField(columnName = "notification_id")
    public long notification_id;

    @DatabaseField(columnName = "notification_icon_id")
    public int notification_icon_id;

    @DatabaseField(columnName = "package_name")
    public String packageName;

    @DatabaseField(columnName = "name")
    public String name;

    @DatabaseField(columnName = "down_tracking")
    public String downTracking;

    @DatabaseField(columnName = "install_tracking")
    public String installTracking;

    @DatabaseField(columnName = "report_json")
    public String stringReportJson;

    /**
     * Defaults to "get" when a new entity is built, and keeps that value unless a caller or the
     * database load replaces it.
     */
    @DatabaseField(columnName = "report_method")
    public String reportMethod = "get";

    @DatabaseField(columnName = "retry_url")
    public String retryUrl;

    /**
     * Has no DatabaseField, so it is not stored. It is also not written to the parcel and not
     * copied by the copy constructor, so it is null on every copy.
     */
    public String json;


    public FileEntity() {
    }

    /**
     * Copies every annotated field one by one, except json. Strings and enum constants are
     * immutable, so sharing them with the source is enough.
     */
    public FileEntity(FileEntity mfileEntity) {
        id = mfileEntity.id;
        url = mfileEntity.url;
        name = mfileEntity.name;
        targetFolder = mfileEntity.targetFolder;
        notification_title = mfileEntity.notification_title;
        notificationType = mfileEntity.notificationType;
        notification_id = mfileEntity.notification_id;
        autoOpen = mfileEntity.autoOpen;
        totalSize = mfileEntity.totalSize;
        coverDownload = mfileEntity.coverDownload;
        iconUrl = mfileEntity.iconUrl;
        packageName = mfileEntity.packageName;
        downloadSize = mfileEntity.downloadSize;
        fileState = mfileEntity.fileState;
        extension = mfileEntity.extension;
        downType = mfileEntity.downType;
        priority = mfileEntity.priority;
        createRecordTime = mfileEntity.createRecordTime;
        needToast = mfileEntity.needToast;
        adPlaceId = mfileEntity.adPlaceId;
        downTracking = mfileEntity.downTracking;
        installTracking = mfileEntity.installTracking;
        stringReportJson = mfileEntity.stringReportJson;
        reportMethod = mfileEntity.reportMethod;
        retryUrl = mfileEntity.retryUrl;
        notification_icon_id = mfileEntity.notification_icon_id;

    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here sets the read order in readFromParcel and the Parcel constructor. A
        // field added, removed or moved must change in all three places, or every later field is
        // read from the wrong position.
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.targetFolder);
        dest.writeString(this.notification_title);
        // name() needs a non-null value. The enum fields start with defaults, so they must never
        // be set to null before parceling, or this throws NullPointerException.
        dest.writeString(this.notificationType.name());
        dest.writeLong(this.notification_id);
        // Booleans are written as a byte, 1 or 0. The readers turn any non-zero byte back into
        // true.
        dest.writeByte((byte) (this.autoOpen ? 1 : 0));
        dest.writeLong(this.totalSize);
        dest.writeByte((byte) (this.coverDownload ? 1 : 0));
        dest.writeString(this.iconUrl);
        dest.writeString(this.packageName);
        dest.writeLong(this.downloadSize);
        dest.writeString(this.fileState.name());
        dest.writeString(this.extension);
        dest.writeString(this.downType.name());
        dest.writeString(this.priority.name());
        dest.writeLong(this.createRecordTime);
        dest.writeByte((byte) (needToast ? 1 : 0));
        dest.writeString(this.adPlaceId);
        dest.writeString(this.downTracking);
        dest.writeString(this.installTracking);
        dest.writeString(this.stringReportJson);
        dest.writeString(this.reportMethod);
        dest.writeString(this.retryUrl);
        dest.writeInt(this.notification_icon_id);

    }

    /**
     * Fills an existing instance in the same order as writeToParcel. valueOf throws
     * IllegalArgumentException on an unknown constant name, and the exception escapes to the
     * caller.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.url = source.readString();
        this.name = source.readString();
        this.targetFolder = source.readString();
        this.notification_title = source.readString();
        this.notificationType = NotificationType.valueOf(source.readString());
        this.notification_id = source.readLong();
        this.autoOpen = source.readByte() != 0;
        this.totalSize = source.readLong();
        this.coverDownload = source.readByte() != 0;
        this.iconUrl = source.readString();
        this.packageName = source.readString();
        this.downloadSize = source.readLong();
        this.fileState = FileState.valueOf(source.readString());
        this.extension = source.readString();
        this.downType = DownType.valueOf(source.readString());
        this.priority = Priority.valueOf(source.readString());
        this.createRecordTime = source.readLong();
        this.needToast = source.readByte() != 0;
        this.adPlaceId = source.readString();
        this.downTracking = source.readString();
        this.installTracking = source.readString();
        this.stringReportJson = source.readString();
        this.reportMethod = source.readString();
        this.retryUrl = source.readString();
        this.notification_icon_id = source.readInt();
    }

    /**
     * Used by CREATOR. It reads the fields in the same sequence as readFromParcel, so the two must
     * change together.
     */
    protected FileEntity(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        this.targetFolder = in.readString();
        this.notification_title = in.readString();
        this.notificationType = NotificationType.valueOf(in.readString());
        this.notification_id = in.readLong();
        this.autoOpen = in.readByte() != 0;
        this.totalSize = in.readLong();
        this.coverDownload = in.readByte() != 0;
        this.iconUrl = in.readString();
        this.packageName = in.readString();
        this.downloadSize = in.readLong();
        this.fileState = FileState.valueOf(in.readString());
        this.extension = in.readString();
        this.downType = DownType.valueOf(in.readString());
        this.priority = Priority.valueOf(in.readString());
        this.createRecordTime = in.readLong();
        this.needToast = in.readByte() != 0;
        this.adPlaceId = in.readString();
        this.downTracking = in.readString();
        this.installTracking = in.readString();
        this.stringReportJson = in.readString();
        this.reportMethod = in.readString();
        this.retryUrl = in.readString();
        this.notification_icon_id = in.readInt();
    }

    /**
     * Android finds this static field by its name to rebuild instances.
     * Bundle.getParcelable("data") in IntentActivity comes through createFromParcel.
     */
    public static final Parcelable.Creator<FileEntity> CREATOR = new Parcelable.Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel source) {
            return new FileEntity(source);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };


    /**
     * Splits on commas with String.split, which drops trailing empty pieces: "a,,b," gives [a, "",
     * b], and "" gives one empty string. A null argument throws NullPointerException.
     * Arrays.asList returns a fixed-size list backed by the array, so add or remove throws
     * UnsupportedOperationException.
     */
    public List<String> getDownAndInstallTrackingList(String str) {
        String[] arrayStr = str.split(",");
        List<String> downOutterTrackingList = Arrays.asList(arrayStr);
        return downOutterTrackingList;

    }
}
