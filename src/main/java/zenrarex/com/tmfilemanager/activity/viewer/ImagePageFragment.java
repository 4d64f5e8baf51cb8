/*
 * Shows one image page from a FileItem and, for items with an object type, downloads the file into
 * the save folder when the page becomes visible. setUserVisibleHint looks for a saved copy with
 * checkFile and otherwise calls downloadfile, which opens a progress dialog and feeds percent
 * updates through listener and handler into the donut view. When a picture arrives, its path is
 * stored in mItem and imageDisplay loads it with Glide. The download Subscription is kept so that
 * onDestroyView can cancel it, and the fragment is retained across configuration changes.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import zenrarex.com.circleprogress.DonutProgress;
import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.common.MimeTypes;
import zenrarex.com.tmfilemanager.common.Utils;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.network.JMF_network;
import zenrarex.com.tmfilemanager.network.updown.DownloadProgressListener;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ImagePageFragment extends Fragment {
    private ImageView imgDisplay;
    private ProgressBar progress;
    private FileItem mItem;
    private Dialog mDialog;
    private boolean imageDisplay = false;
    public Context mMainContext;

    boolean isConnecting = false;
    Dialog downloadProgressDialog;
    DonutProgress download_percent_dp;
    private Subscription downloadSubscription;

    /**
     * Bound to the looper of the thread that builds the fragment; each message's what field
     * carries a download percent for the donut view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setDownlaodProgress(msg.what);

        }
    };

    /**
     * Progress callbacks hand the percent over through a short-lived thread that posts to handler,
     * so the view is only touched on the handler's thread.
     */
    DownloadProgressListener listener = new DownloadProgressListener() {
        @Override
        public void update(final int percent, int rate) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(percent);
                }
            }).start();
        }
    };

    /**
     * This constructor leaves mItem and mMainContext null, so a fragment built this way takes the
     * restart path in onCreateView.
     */
    public ImagePageFragment() {
        setRetainInstance(true);
    }


    /**
     * Retaining the instance keeps mItem and mMainContext across configuration changes, since they
     * are plain fields set only here.
     */
    @SuppressLint("ValidFragment")
    public ImagePageFragment(Context _ctx, FileItem _item) {
        mMainContext = _ctx;
        mItem = _item;
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context replaces mMainContext only when one was already set; a null
        // context stays null.
        if (mMainContext != null) mMainContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a context there is nothing to show, so the app restarts through InitActivity and
        // this activity finishes; returning null gives the fragment no view.
        if (mMainContext == null) {
            Intent errRestart = new Intent(getActivity(), InitActivity.class);
            errRestart.setFlags(0x24000000);
            startActivity(errRestart);
            getActivity().finish();
            return null;
        }

        // initLayout starts the image load right away, so imgDisplay and progress must be found
        // before imageDisplay runs.
        final View localView = inflater.inflate(R.layout.fragment_imagepage, container, false);
        initLayout(inflater, localView);
        return localView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {


        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
            // The cut-off file would pass checkFile as a saved copy, so the next visible hint
            // would not download it again.
            new File(Utils.getStorageSaveFileFolderPath(), mItem.getName()).delete();
        }
        // Closing the dialog and clearing isConnecting here keeps a later page from inheriting a
        // stuck progress state.
        dismissDownlaodProgress();
        isConnecting = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public void initLayout(LayoutInflater inflater, View view) {

        imgDisplay = (ImageView) view.findViewById(R.id.imgDisplay);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        imageDisplay();

    }

    /**
     * Relaunches the package's launch intent with CLEAR_TOP, then finishes the current activity.
     */
    public void applicationRestart() {

        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(i);
        getActivity().finish();

    }


    /**
     * Loads mItem's path into imgDisplay; nothing is loaded when there is no path and no saved
     * copy.
     */
    public void imageDisplay() {

        // checkFile runs only when the path is null, and it can fill the path from the save
        // folder, which is why the path is tested again after it.
        if (mItem.getPath() != null || (checkFile(mItem) && mItem.getPath() != null)) {
            Glide.with(this)

                    .load(new File(mItem.getPath()))

                    .placeholder(R.color.black)
                    .listener(new RequestListener<File, GlideDrawable>() {
                        // Returning false in both callbacks lets Glide go on with its normal
                        // handling; the callbacks only hide the spinner.
                        @Override
                        public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })

                    .into(imgDisplay);
        }


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onCreateView, so mItem may still be null. A download starts
        // only for typed items, only when visible, and only when no saved copy exists.
        if (mItem != null && mItem.getSObjectType() != null && mItem.getSObjectType().length() > 0) {
            if (isVisibleToUser) {
                // The team id is passed as the download token.
                if (!checkFile(mItem))
                    downloadfile(mItem.getTeamId(), mItem);

            }
        }

    }

    /**
     * Returns true whenever a file with the item's name exists in the save folder, even if it is
     * not a picture. The path is updated only for pictures. Any exception is logged and
     * gives false.
     */
    public boolean checkFile(FileItem item) {
        try {
            String path = Utils.getStorageSaveFileFolderPath() + "/" + item.getName();
            File f = new File(path);
            if (f.exists()) {
                if (MimeTypes.isPicture(f)) {
                    item.setPath(path);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void downloadfile(String token, FileItem item ){

        try{
            // The dialog opens before the request is built, so every failure path below must
            // dismiss it.
            showDownlaodProgress();

            String targetUrl = Utils.getStorageSaveFileFolderPath();
            // The subscription is kept so onDestroyView can cancel a download still running when
            // the page goes away.
            downloadSubscription = JMF_network.filedownload(token, item.getId(), targetUrl, item.getName(),  listener)
                    .flatMap(t2 -> Observable.just(t2))
                    .doOnError(e -> {
                        // Dismissing here and again in the subscriber's error handler is harmless
                        // because dismiss on a dismissed dialog does nothing.
                        dismissDownlaodProgress();
                        isConnecting = false;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t2 -> {
                        // The results are delivered on the main thread, so the dialog, the toast
                        // and the Glide call below can touch views.
                        dismissDownlaodProgress();
                        isConnecting = false;

                        // first tells success; second holds the saved path on success or an error
                        // message on failure.
                        if(t2.first){
                            Log.i("JMF filedownload", "=>=>" + t2.second);

                            String path = (String) t2.second;
                            // Only a picture updates mItem and is shown; other file types stay
                            // saved but the page stays blank.
                            if(MimeTypes.isPicture(new File(path)) ){
                                mItem.setPath(path);
                                imageDisplay();
                            }

                        }else{
                            Toast.makeText(mMainContext, (String) t2.second, Toast.LENGTH_SHORT).show();
                        }
                    }, e -> {
                        dismissDownlaodProgress();
                        isConnecting = false;
                        e.printStackTrace();
                    });
        }catch (Exception e){
            // Catches exceptions thrown while building the request, before any subscription
            // exists, and reports them with a toast.
            dismissDownlaodProgress();
            isConnecting = false;
            e.printStackTrace();
            Toast.makeText(mMainContext, "Sever URL Error...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a new dialog on each call; it cannot be cancelled by the user and does not dim the
     * screen behind it.
     */
    public void showDownlaodProgress() {

        View view = LayoutInflater.from(mMainContext).inflate(R.layout.progress_download_dialog_gray, null, false);

        download_percent_dp = (DonutProgress) view.findViewById(R.id.download_percent_dp);

        downloadProgressDialog = new Dialog(mMainContext, R.style.Theme_TransparentBackground);
        downloadProgressDialog.setContentView(view);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        downloadProgressDialog.show();
    }

    /**
     * showDownlaodProgress must have run first, because download_percent_dp is set only there.
     */
    public void setDownlaodProgress(Integer percent) {
        download_percent_dp.setProgress(percent);
    }

    public void dismissDownlaodProgress() {
        // The reference stays set after dismissing, so a repeated call only dismisses the same
        // dialog again.
        if (downloadProgressDialog != null) downloadProgressDialog.dismiss();
    }
}
