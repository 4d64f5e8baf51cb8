package com.pelvomex.officedisplay.utils.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change animation of the slide show's ViewPager. position is -1 for the page just left of
 * the screen, 0 on screen and 1 just right of it. Pages further away are hidden; the others are
 * reset to their plain state before onTransform moves them.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        if (position < -1f || position > 1f) {
            view.setAlpha(0f);
            return;
        }
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        onTransform(view, position);
    }

    /**
     * Cancels the pager's slide, so the page stays where it is while it changes.
     */
    protected void holdInPlace(View view, float position) {
        view.setTranslationX(-view.getWidth() * position);
    }
}
