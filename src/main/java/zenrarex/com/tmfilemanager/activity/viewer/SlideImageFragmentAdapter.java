/*
 * Supplies the viewer's pages: each FileItem in the list becomes one fragment, chosen by file
 * type. The type comes from MimeTypes, checked against a File built from the path when there is
 * one and against the item's name otherwise. PDF is tested before video, and anything else becomes
 * an image page. Videos get an ImageModel carrying a file URI, the item and the activity, passed
 * through MoviePageFragment.newInstance. PDF and image pages receive the activity and the item
 * directly.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.ImageModel;

/**
 * Paging adapter that shows each file as an image, movie or PDF fragment
 */
public class SlideImageFragmentAdapter extends FragmentPagerAdapter {

    private Activity _activity;
    private ArrayList<FileItem> _fileArray;

    /**
     * Local codes for the page type, used only to choose a fragment in getItem.
     */
    private final int IMAGE = 0;
    private final int MOVIE = 1;
    private final int PDF = 2;
// constructor
    public SlideImageFragmentAdapter(FragmentManager fragmentManager, Activity
                                        activity, ArrayList<FileItem> imagePaths) {
        super(fragmentManager);
        this._activity = activity;
        this._fileArray = imagePaths;
    }
    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;

        FileItem item = this._fileArray.get(index);
        int type = IMAGE;

        // A null or empty path falls back to checking the name, so items without a local path can
        // still be classified.
        if(item.getPath() != null && item.getPath().length() > 0) {
            File file = new File(item.getPath());
            if (MimeTypes.isPdf(file)) {
                type = PDF;
            }else if (MimeTypes.isVideo(file)) {
                type = MOVIE;
            }
        } else {
            if (MimeTypes.isPdf(item.getName())) {
                type = PDF;
            }else if (MimeTypes.isVideo(item.getName())) {
                type = MOVIE;
            }
        }

        switch (type) {
            case MOVIE:
                ImageModel movie = new ImageModel();
                if(item.getPath() != null && item.getPath().length() != 0 ) {
                    movie.setFile_id("file://" + new File(item.getPath()).getPath());
                }else {
                    // An empty file id is passed on as is when there is no path, and
                    // MoviePageFragment later parses it as its video URI.
                    movie.setFile_id("");
                }
                movie.setFileItem(item);
                movie.setContext(_activity);
                fragment = MoviePageFragment.newInstance(null, movie, false);
                break;
            case PDF:
                fragment = new PdfPageFragment(_activity, item);
                break;
            case IMAGE:
            default:
                fragment = new ImagePageFragment(_activity, item);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // One page per list entry. The list is held by reference, not copied.
        return this._fileArray.size();
    }

}
