/*
 * Carries one folder request (a source, an optional parent URL, a URL and a name) as a Parcelable,
 * so it can be put into an Intent or Bundle under PARCELABLE_KEY and rebuilt on the other side.
 * The Parcel constructor and writeToParcel have to handle the four strings in the same sequence:
 * source, parent, url, name.
 */
package com.pelvomex.officedisplay.controllers.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

public class DirectFolderRequestWrapper implements Parcelable {

    public static final String TAG = DirectFolderRequestWrapper.class.getSimpleName();
    /**
     * Built from the simple class name, so the key reads
     * "DirectFolderRequestWrapper:ParcelableKey".
     */
    public static final String PARCELABLE_KEY = TAG + ":ParcelableKey";

    private String mSource;
    private String mUrl;
    private String mName;
    private String mParentUrl;

    public static final Creator<DirectFolderRequestWrapper> CREATOR = new Creator<DirectFolderRequestWrapper>() {
        @Override
        public DirectFolderRequestWrapper createFromParcel(Parcel in) {
            return new DirectFolderRequestWrapper(in);
        }

        @Override
        public DirectFolderRequestWrapper[] newArray(int size) {
            return new DirectFolderRequestWrapper[size];
        }
    };

    /**
     * Leaves mParentUrl null. Parcel writes a null string and reads it back as null, so such
     * objects still round-trip.
     */
    public DirectFolderRequestWrapper(String source, String url, String name) {
        mSource = source;
        mUrl = url;
        mName = name;
    }
    /**
     * The parent URL is the second argument, ahead of url, so a call with swapped arguments still
     * compiles and silently fills the wrong fields.
     */
    public DirectFolderRequestWrapper(String source,String parent, String url, String name) {
        mParentUrl = parent;
        mSource = source;
        mUrl = url;
        mName = name;
    }
    /**
     * Called by CREATOR. Reading in any other order than writeToParcel writes would put each
     * string into a neighbouring field.
     */
    protected DirectFolderRequestWrapper(Parcel in) {
        mSource = in.readString();
        mParentUrl = in.readString();
        mUrl = in.readString();
        mName = in.readString();
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getmParentUrl() {
        return mParentUrl;
    }

    public void setmParentUrl(String mParentUrl) {
        this.mParentUrl = mParentUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSource);
        dest.writeString(mParentUrl);
        dest.writeString(mUrl);
        dest.writeString(mName);
    }
}
