/*
 * Shows one image in a zoomable drawee view and reports its loading. newInstance packs a project
 * id, an ImageModel and an offline flag into the arguments bundle, and onCreate reads them back.
 * onCreateView binds the views. onActivityCreated then builds a Fresco request sized to the
 * screen, picks the scale type from preferences, and attaches a hierarchy and a controller to the
 * photo view. That order matters: onActivityCreated uses both the model from onCreate and the
 * views from onCreateView. Taps and download progress leave the fragment as events posted on the
 * default EventBus, and progress events carry the image's file id.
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
import android.widget.ImageView;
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
 * Implements ImageDownloadListener so the progress drawable built in onActivityCreated can be
 * handed this fragment.
 */
public class PageFragment extends Fragment implements ImageDownloadListener {
    public static final String TAG = PageFragment.class.getSimpleName();
    /**
     * Each key is prefixed with TAG, so it is specific to this class, e.g.
     * "PageFragment:ProjectDArgumentKey".
     */
    public static final String PROJECTID_ARGUMENT_KEY = TAG + ":ProjectDArgumentKey";
    public static final String IMAGE_ARGUMENT_KEY = TAG + ":ImagesArgumentKey";
    public static final String OFFLINE_ARGUMENT_KEY = TAG + ":OfflineArgumentKey";

    /**
     * Filled from the arguments in onCreate. Its file id is parsed as the image URI and also tags
     * each DownloadImageEvent.
     */
    private ImageModel mImageModel;
    private String mProjectId;
    private boolean mIsOffline;

    private LoadingView m_ImageLoad_Progress;

    private PhotoDraweeView mPhotoImageView;
    private TextView mTextview_Comment;
    private RelativeLayout mRelativeLayout_comment;

    /**
     * These four are rebuilt on every onActivityCreated pass and are not reused between passes.
     */
    GenericDraweeHierarchyBuilder builder;
    GenericDraweeHierarchy hierarchy;
    DraweeController controller;
    ImageRequest request;

    /**
     * Arguments set here are restored by the framework when it recreates the fragment. The
     * ImageModel travels as a Parcelable.
     */
    public static PageFragment newInstance(String projectId, ImageModel imageModel, boolean isOffline) {

        PageFragment fragment = new PageFragment();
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
        // Each key is checked on its own. A missing key leaves its field at the default: null for
        // the id and model, false for the offline flag.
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

        // Any single tap posts a Center PhotoOnTabEvent. The lambda ignores its view and
        // coordinate arguments.
        mPhotoImageView.setOnViewTapListener((view, v, v1) -> EventBus.getDefault().post(new PhotoOnTabEvent(PhotoOnTabEvent.Direction.Center)));
        Dlog.d("mImageModel.getFile_id(): "+mImageModel.getFile_id());

        // The decode is bounded by the screen size, so on a 1080x1920 screen a larger photo is
        // resized toward those bounds. Auto-rotate applies the image's stored orientation.
        request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(mImageModel.getFile_id()))
                .setResizeOptions(new ResizeOptions(DisplayUtils.getScreenWidth(getActivity()), DisplayUtils.getScreenHeight(getActivity())))
                .setAutoRotateEnabled(true)
                .build();
        ScalingUtils.ScaleType actualimage = ScalingUtils.ScaleType.FIT_CENTER;
        ScalingUtils.ScaleType matchimage = ScalingUtils.ScaleType.CENTER_CROP;
        // Only the exact strings "CENTER_CROP" and "FIT_CENTER" change the choice. Any other value
        // keeps the CENTER_CROP set just above.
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
        // Passing the view's current controller lets Fresco reuse it when this runs again for the
        // same view.
        controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mPhotoImageView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Skips resizing when no image info arrived or the view is not bound.
                        if (imageInfo == null || mPhotoImageView == null) {
                            return;
                        }
                        // Hands the decoded pixel size to the zoom view, so its zoom bounds follow
                        // the real image rather than the view.
                        mPhotoImageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();
        // Removes any double-tap and scale-change handlers, so only the tap listener above reacts.
        mPhotoImageView.setOnDoubleTapListener(null);
        mPhotoImageView.setOnScaleChangeListener(null);
        mPhotoImageView.setHierarchy(hierarchy);
        mPhotoImageView.setController(controller);

        // The comment panel is hidden for every image.
        mRelativeLayout_comment.setVisibility(View.GONE);
    }

    @Override
    public void onUpdate(int progress) {
        Dlog.d("onUpdate: " + progress);
        m_ImageLoad_Progress.setLoadingText("Download " + progress+"%");
        EventBus.getDefault().post(new DownloadImageEvent(true, mImageModel.getFile_id()));
        // Only a value of exactly 100 hides the loader and posts the finished event. That last
        // call therefore posts true, then false.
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

    /**
     * Re-reads the preference and applies it to the view's ImageView scale type. Values other than
     * the two names leave the view unchanged. Needs onCreateView to have bound the view first.
     */
    public void setScaleType(){
        if(PreferenceUtils.getImageScaleType().equals("CENTER_CROP")){
            mPhotoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if(PreferenceUtils.getImageScaleType().equals("FIT_CENTER")){
            mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
