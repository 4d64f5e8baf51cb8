package com.pelvomex.officedisplay.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pelvomex.officedisplay.controllers.events.AfterinstantiateItemEvent;
import com.pelvomex.officedisplay.models.ImageModel;
import com.pelvomex.officedisplay.utils.DownloadUtils;
import com.pelvomex.officedisplay.views.fragments.Movie.MoviePageFragment;
import com.pelvomex.officedisplay.views.fragments.Page.PageFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Pages of the slide show: a MoviePageFragment for an mp4, a PageFragment for anything else.
 * Pages are keyed by their file, so a reloaded list keeps the pages of files it still holds and
 * every page keeps the tag the movie events address it by. AfterinstantiateItemEvent is posted
 * each time the pager has finished creating its pages.
 */
public class PagesAdapter extends FragmentPagerAdapter {

    private ArrayList<ImageModel> mImageModels;
    private String mConnectService;
    private boolean mIsOffline;
    private String mProjectid;
    private boolean mIsRightToLeftDirection;

    private final SparseArray<Fragment> mCurrentItems = new SparseArray<>();

    public PagesAdapter(FragmentManager fm) {
        super(fm);
    }

    private ImageModel getImageModel(int position) {
        return mImageModels.get(mIsRightToLeftDirection ? getCount() - position - 1 : position);
    }

    @Override
    public Fragment getItem(int position) {
        ImageModel imageModel = getImageModel(position);
        if (DownloadUtils.isMovieFile(imageModel.getExt())) {
            return MoviePageFragment.newInstance(imageModel);
        }
        return PageFragment.newInstance(mProjectid, imageModel, mIsOffline);
    }

    @Override
    public long getItemId(int position) {
        return getImageModel(position).getFile_id().hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mImageModels == null ? 0 : mImageModels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mCurrentItems.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurrentItems.get(position) == object) {
            mCurrentItems.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (getCount() > 0) {
            EventBus.getDefault().post(new AfterinstantiateItemEvent());
        }
    }

    /**
     * The page the pager holds at this position, or null when it holds none there.
     */
    public Fragment getmCurrentItem(int position) {
        return mCurrentItems.get(position);
    }

    public void setmImageModels(ArrayList<ImageModel> imageModels) {
        mImageModels = imageModels;
    }

    public void setmConnectService(String connectService) {
        mConnectService = connectService;
    }

    public void setmIsOffline(boolean isOffline) {
        mIsOffline = isOffline;
    }

    public void setmProjectid(String projectid) {
        mProjectid = projectid;
    }

    public void setIsRightToLeftDirection(boolean isRightToLeftDirection) {
        mIsRightToLeftDirection = isRightToLeftDirection;
    }

    public boolean getIsRightToLeftDirection() {
        return mIsRightToLeftDirection;
    }
}
