/*
 * Serializable pair of a CurrentItem and the FileItem list that goes with it. Both are stored by
 * reference, and the no-argument constructor leaves both null until the setters run.
 */
package zenrarex.com.tmfilemanager.data;

import java.io.Serializable;
import java.util.ArrayList;

public class StorageListItem implements Serializable {
    public static final long serialVersionUID = 1L;

    private CurrentItem mCurrent;

    private ArrayList<FileItem> mList;

    public StorageListItem(CurrentItem c, ArrayList<FileItem> l) {
        mCurrent= c;
        mList = l;
    }

    public StorageListItem(){

    }

    public CurrentItem getCurrentItem(){
        return mCurrent;
    }

    public void setCurrentItem(CurrentItem File) {
        mCurrent = File;
    }

    public ArrayList<FileItem> getList(){
        return mList;
    }

    public void setList(ArrayList<FileItem> item) {
        mList= item;
    }

}
