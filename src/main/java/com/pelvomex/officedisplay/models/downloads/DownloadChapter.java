/*
 * Serves as both a Cupboard row and a Parcelable for one folder download. DirectDisplayManager
 * reads its source, url and directory, updates TotalPages, CurrentPage and Flag as files arrive,
 * and stores it again after each step. Cupboard maps the public fields, and the getters and
 * setters wrap them. Parcelling writes and reads the same nine values in the same order, so the
 * row id travels with the object.
 */
package com.pelvomex.officedisplay.models.downloads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cupboard table: one folder to download. Url is the folder's object id, Source the folder
 * source name, Directory where its files are saved. Flag follows DownloadUtils (0 pending, 100
 * running, 200 completed, -100 paused). Field names are the column names.
 */
public class DownloadChapter implements Parcelable {

    /**
     * Null until Cupboard's put inserts the row and fills in its id; a later put with the id set
     * updates that same row.
     */
    public Long _id;
    public String Source;
    public String Url;
    public String ParentUrl;
    public String Name;
    public String Directory;
    /**
     * Set to the number of files handled so far, so after the third file of five, CurrentPage is 3
     * and TotalPages is 5.
     */
    public int CurrentPage;
    public int TotalPages;
    public int Flag;

    public static final Creator<DownloadChapter> CREATOR = new Creator<DownloadChapter>() {
        @Override
        public DownloadChapter createFromParcel(Parcel in) {
            return new DownloadChapter(in);
        }

        @Override
        public DownloadChapter[] newArray(int size) {
            return new DownloadChapter[size];
        }
    };

    public DownloadChapter() {
    }

    protected DownloadChapter(Parcel in) {
        // readValue and writeValue carry a null id through the parcel, which readLong and
        // writeLong could not do.
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        ParentUrl = in.readString();
        Name = in.readString();
        Directory = in.readString();
        CurrentPage = in.readInt();
        TotalPages = in.readInt();
        Flag = in.readInt();
    }

    /**
     * Returns null for a chapter that has not been stored yet; QueryManager looks the row up by
     * this id.
     */
    public Long getId() {
        return _id;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public void setParentUrl(String parentUrl) {
        ParentUrl = parentUrl;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDirectory() {
        return Directory;
    }

    public void setDirectory(String directory) {
        Directory = directory;
    }

    public void setCurrentPage(int currentPage) {
        CurrentPage = currentPage;
    }

    public void setTotalPages(int totalPages) {
        TotalPages = totalPages;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor, with _id written as a value so that
        // null survives.
        dest.writeValue(_id);
        dest.writeString(Source);
        dest.writeString(Url);
        dest.writeString(ParentUrl);
        dest.writeString(Name);
        dest.writeString(Directory);
        dest.writeInt(CurrentPage);
        dest.writeInt(TotalPages);
        dest.writeInt(Flag);
    }
}
