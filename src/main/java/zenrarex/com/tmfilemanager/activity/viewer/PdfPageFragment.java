/*
 * Shows one PDF file from a FileItem's path in a PDFView, as a page in the viewer. The activity
 * context and the item are passed through a constructor, and the fragment is retained so that both
 * survive configuration changes. If the framework recreates the fragment through the empty
 * constructor, no context is present. onCreateView then sends the user back to InitActivity and
 * closes the current activity instead of building a view.
 */
package zenrarex.com.tmfilemanager.activity.viewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.InitActivity;
import zenrarex.com.tmfilemanager.data.FileItem;

/**
 * PDF Fragment
 *
 */
@SuppressLint("ValidFragment")
public class PdfPageFragment extends Fragment
{
    private FileItem mItem;
    public Context mMainContext;
    private Dialog mDialog;

    public PdfPageFragment(Context mMainContext, FileItem item)
    {
        this.mMainContext = mMainContext;
        this.mItem = item;

        // Retaining the instance keeps mMainContext and mItem across activity recreation, since
        // neither is stored in arguments or saved state.
        this.setRetainInstance(true);
    }
    public PdfPageFragment()
    {
        //Empty constructor is required for Fragment to be created during orientation changes
        this.setRetainInstance(true);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance is attached to each new activity, so the context follows it.
        if (mMainContext != null)
            mMainContext = context;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null context means this instance came from the empty constructor and has no item to
        // display.
        if(mMainContext == null){
            Intent i = new Intent(getActivity(), InitActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing InitActivity in the task and
            // removes the activities above it, rather than stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            getActivity().finish();
            // Without the constructor arguments there is no file to show
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_pdfpage, container, false);
        initLayout(inflater, view);
        return view;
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
    public void onDestroy() {
        super.onDestroy();
    }
    public void initLayout(LayoutInflater inflater, View view) {

        PDFView pdfView = (PDFView) view.findViewById(R.id.pdfView);
        // With no item or path, the view stays inflated but the PDFView is left empty.
        if (mItem == null || mItem.getPath() == null) {
            return;
        }
        pdfView.fromFile(new File(mItem.getPath()))
                .load();
    }

    public void applicationRestart() {
        // Relaunches the app through its own launcher intent, then finishes the current activity.
        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(i);
        getActivity().finish();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }
}//end - class
