/*
 * Displays a single image in a zoomable drawee view. newInstance stores a project id, an
 * ImageModel and an offline flag as arguments, which onCreate restores. onCreateView binds the
 * loader, photo view and comment views. onActivityCreated, which relies on both earlier steps,
 * requests the image's file-id URI at screen size. It applies the preferred scale type through a
 * Fresco hierarchy with a progress drawable given this fragment, and sets a controller that
 * resizes the zoom view once the image decodes. Taps and download progress are posted as events on
 * the default EventBus.
 */
package com.pelvomex.officedisplay.views.fragments.Page;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvomex.officedisplay.controllers.events.DownloadImageEvent;
import com.pelvomex.officedisplay.controllers.events.PhotoOnTabEvent;
import com.pelvomex.officedisplay.models.ImageModel;
import com.pelvomex.officedisplay.utils.DisplayUtils;
import com.pelvomex.officedisplay.utils.Dlog;
import com.pelvomex.officedisplay.utils.PreferenceUtils;
import com.pelvomex.officedisplay.views.widgets.CustomProgressbarDrawable;
import com.pelvomex.officedisplay.views.widgets.ImageDownloadListener;
import com.pelvomex.officedisplay.views.widgets.LoadingView.LoadingView;
import com.pelvomex.officedisplay.views.widgets.photodraweeview.PhotoDraweeView;

import de.greenrobot.event.EventBus;

import zenrarex.com.tmfilemanager.R;

/**
 * Implements ImageDownloadListener so the progress drawable can be constructed with this fragment.
 */
public class PageFragment_OFFICEBOX extends Fragment implements ImageDownloadListener {
    public static final String TAG = PageFragment_OFFICEBOX.class.getSimpleName();
    /**
     * Keys are built from TAG, e.g. "PageFragment_OFFICEBOX:ImagesArgumentKey", and are only read
     * back by this class.
     */
    public static final String PROJECTID_ARGUMENT_KEY = TAG + ":ProjectDArgumentKey";
    public static final String IMAGE_ARGUMENT_KEY = TAG + ":ImagesArgumentKey";
    public static final String OFFLINE_ARGUMENT_KEY = TAG + ":OfflineArgumentKey";

    /**
     * Restored in onCreate. Its file id is both the request URI and the id sent with each
     * DownloadImageEvent.
     */
    private ImageModel mImageModel;
    private String mProjectId;
    private boolean mIsOffline;

    private LoadingView m_ImageLoad_Progress;

    private PhotoDraweeView mPhotoImageView;
    private TextView mTextview_Comment;
    private RelativeLayout mRelativeLayout_comment;

    /**
     * Rebuilt each time onActivityCreated runs.
     */
    GenericDraweeHierarchyBuilder builder;
    GenericDraweeHierarchy hierarchy;
    DraweeController controller;
    ImageRequest request;

    /**
     * The framework keeps arguments set here across fragment recreation. The ImageModel is stored
     * as a Parcelable.
     */
    public static PageFragment_OFFICEBOX newInstance(String projectId, ImageModel imageModel, boolean isOffline) {

        PageFragment_OFFICEBOX fragment = new PageFragment_OFFICEBOX();
        Bundle bundle = new Bundle();
        bundle.putString(PROJECTID_ARGUMENT_KEY, projectId);
        bundle.putParcelable(IMAGE_ARGUMENT_KEY, imageModel);
        bundle.putBoolean(OFFLINE_ARGUMENT_KEY, isOffline);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Keys are read independently. An absent key leaves the field at null or false.
        if (bundle != null) {
            if (bundle.containsKey(PROJECTID_ARGUMENT_KEY)) {
                mProjectId = bundle.getString(PROJECTID_ARGUMENT_KEY);
            }

            if (bundle.containsKey(IMAGE_ARGUMENT_KEY)) {
                mImageModel = bundle.getParcelable(IMAGE_ARGUMENT_KEY);
            }

            if (bundle.containsKey(OFFLINE_ARGUMENT_KEY)) {
                mIsOffline = bundle.getBoolean(OFFLINE_ARGUMENT_KEY, false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);

        m_ImageLoad_Progress = (LoadingView)view.findViewById(R.id.loadView);

        mPhotoImageView = (PhotoDraweeView)view.findViewById(R.id.gestureImageView);
        mRelativeLayout_comment = (RelativeLayout)view.findViewById(R.id.RelativeLayout_comment);
        mTextview_Comment = (TextView)view.findViewById(R.id.textView_comment);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets 1.0 as the lowest zoom the view allows.
        mPhotoImageView.setMinimumScale(1.0f);

        // A single tap anywhere posts a Center PhotoOnTabEvent; the tap position is ignored.
        mPhotoImageView.setOnViewTapListener((view, v, v1) -> EventBus.getDefault().post(new PhotoOnTabEvent(PhotoOnTabEvent.Direction.Center)));

        Uri uri = Uri.parse(mImageModel.getFile_id());
        Dlog.d("uri : "+uri);

        // Bounds the decode by screen width and height and rotates by the image's stored
        // orientation.
        request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(DisplayUtils.getScreenWidth(getActivity()), DisplayUtils.getScreenHeight(getActivity())))
                .setAutoRotateEnabled(true)
                .build();
        // FIT_CENTER is the default. Only the exact preference string "CENTER_CROP" switches it.
        ScalingUtils.ScaleType matchimage = ScalingUtils.ScaleType.FIT_CENTER;
        if(PreferenceUtils.getImageScaleType().equals("CENTER_CROP")){
            matchimage = ScalingUtils.ScaleType.CENTER_CROP;
        } else if(PreferenceUtils.getImageScaleType().equals("FIT_CENTER")){
            matchimage = ScalingUtils.ScaleType.FIT_CENTER;
        }
        builder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchy = builder
                .setActualImageScaleType(matchimage)
                .setProgressBarImage(new CustomProgressbarDrawable(this))
                .build();
        // Supplying the current controller lets Fresco reuse it when this runs again for the same
        // view.
        controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mPhotoImageView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Nothing to resize without image info or a bound view.
                        if (imageInfo == null || mPhotoImageView == null) {
                            return;
                        }
                        // Gives the zoom view the decoded width and height so scaling follows the
                        // image's own proportions.
                        mPhotoImageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();
        mPhotoImageView.setHierarchy(hierarchy);
        mPhotoImageView.setController(controller);

        // The comment panel stays hidden for each image.
        mRelativeLayout_comment.setVisibility(View.GONE);
    }

    @Override
    public void onUpdate(int progress) {
        Dlog.d("onUpdate: " + progress);
        m_ImageLoad_Progress.setLoadingText("Download " + progress+"%");
        EventBus.getDefault().post(new DownloadImageEvent(true, mImageModel.getFile_id()));
        // Only an exact 100 hides the loader and posts the false event, so completion posts true
        // and then false.
        if(progress == 100){
            m_ImageLoad_Progress.setVisibility(View.GONE);
            EventBus.getDefault().post(new DownloadImageEvent(false, mImageModel.getFile_id()));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
