/*
 * Holds the fields of one file listing as a Parcelable value, so a file can be passed between
 * components in an Intent or Bundle. Writing and reading walk the twelve fields in one fixed
 * order, and the Parcel constructor hands the values it reads straight to the full constructor.
 * Only file id, modified time, ext and size have getters; the other fields are set through the
 * constructor and simply travel with the parcel.
 */
package com.pelvomex.officedisplay.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a folder on the server (OFFICEBOX builds it from a row of the folder list) or, in
 * the slide show, one downloaded file: file_id is then the local "file://" path.
 */
public class ImageModel implements Parcelable {

    private String folder_id;
    private String user_id;
    private String thumbnail;
    private String ext;
    private String file_id;
    private String modified;
    private String name;
    private String comment;
    /**
     * Compared with a page row's Size in QueryManager.queryDownloadPageExist to decide whether the
     * file is already downloaded.
     */
    private int size;
    private String url;
    private int order;
    private String type;

    /**
     * Android uses CREATOR to rebuild an ImageModel from a parcel; newArray returns an array of
     * the given length with every slot null.
     */
    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    public ImageModel() {
    }

    public ImageModel(String folder_id, String user_id, String thumbnail, String ext, String file_id, String modified,
                      String name, String comment, int size, String url, int order, String type) {
        this.folder_id = folder_id;
        this.user_id = user_id;
        this.thumbnail = thumbnail;
        this.ext = ext;
        this.file_id = file_id;
        this.modified = modified;
        this.name = name;
        this.comment = comment;
        this.size = size;
        this.url = url;
        this.order = order;
        this.type = type;
    }

    /**
     * Java evaluates the arguments from left to right, so the reads happen in the same order
     * writeToParcel writes: eight strings, the int size, the url string, the int order and the
     * type string.
     */
    protected ImageModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt(), in.readString());
    }

    /**
     * DirectDisplayManager uses this value as the page Name and as the file's base name, so an id
     * "abc" with ext "jpg" is saved as "abc.jpg".
     */
    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(folder_id);
        dest.writeString(user_id);
        dest.writeString(thumbnail);
        dest.writeString(ext);
        dest.writeString(file_id);
        dest.writeString(modified);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeInt(size);
        dest.writeString(url);
        dest.writeInt(order);
        dest.writeString(type);
    }
}
