package com.pelvomex.officedisplay.models;

import java.util.List;

/**
 * The files of one folder listing, in the order they are shown.
 */
public class ImageListModel {

    private List<ImageModel> mImageModels;

    public List<ImageModel> getImageModels() {
        return mImageModels;
    }

    public void setImageModels(List<ImageModel> imageModels) {
        mImageModels = imageModels;
    }
}
