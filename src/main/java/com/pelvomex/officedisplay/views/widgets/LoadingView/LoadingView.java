package com.pelvomex.officedisplay.views.widgets.LoadingView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it, shown while a page loads.
 */
public class LoadingView extends LinearLayout {

    private TextView mLoadingText;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        mLoadingText = new TextView(context);
        mLoadingText.setTextColor(0xFFFFFFFF);
        addView(mLoadingText);
    }

    public void setLoadingText(CharSequence text) {
        mLoadingText.setText(text);
    }
}
