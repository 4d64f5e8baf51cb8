package zenrarex.com.tmfilemanager.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the slide viewer handed to a page fragment: the file, its URI and the screen that
 * shows it. The context is not parcelled; it only lives as long as the instance.
 */
public class ImageModel implements Parcelable {

    private String file_id = "";
    private FileItem fileItem;
    private transient Context context;

    public ImageModel() {
    }

    protected ImageModel(Parcel in) {
        file_id = in.readString();
        fileItem = (FileItem) in.readSerializable();
    }

    public String getFile_id(){ return file_id; }
    public void setFile_id(String s){ this.file_id = s; }

    public FileItem getFileItem(){ return fileItem; }
    public void setFileItem(FileItem item){ this.fileItem = item; }

    public Context getContext(){ return context; }
    public void setContext(Context c){ this.context = c; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file_id);
        dest.writeSerializable(fileItem);
    }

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
}
