/*
 * Turns a Transformer enum value into a new BaseTransformer used to animate page changes. Every
 * call builds a fresh object, so no two callers share one transformer's state.
 * PreferenceUtils.getPageAnimation reads the stored animation name and converts it to the enum
 * value that is passed here.
 */
package com.pelvomex.officedisplay.utils;

import com.pelvomex.officedisplay.utils.transformers.AccordionTransformer;
import com.pelvomex.officedisplay.utils.transformers.BackgroundToForegroundTransformer;
import com.pelvomex.officedisplay.utils.transformers.BaseTransformer;
import com.pelvomex.officedisplay.utils.transformers.CubeInTransformer;
import com.pelvomex.officedisplay.utils.transformers.DefaultTransformer;
import com.pelvomex.officedisplay.utils.transformers.DepthPageTransformer;
import com.pelvomex.officedisplay.utils.transformers.FadeTransformer;
import com.pelvomex.officedisplay.utils.transformers.FlipHorizontalTransformer;
import com.pelvomex.officedisplay.utils.transformers.FlipPageViewTransformer;
import com.pelvomex.officedisplay.utils.transformers.ForegroundToBackgroundTransformer;
import com.pelvomex.officedisplay.utils.transformers.RotateDownTransformer;
import com.pelvomex.officedisplay.utils.transformers.RotateUpTransformer;
import com.pelvomex.officedisplay.utils.transformers.StackTransformer;
import com.pelvomex.officedisplay.utils.transformers.TabletTransformer;
import com.pelvomex.officedisplay.utils.transformers.ZoomInTransformer;
import com.pelvomex.officedisplay.utils.transformers.ZoomOutSlideTransformer;
import com.pelvomex.officedisplay.utils.transformers.ZoomOutTransformer;

public class PageChangeTransFormer {
    /**
     * Constant names must match the strings stored in preferences exactly, because PreferenceUtils
     * resolves them with valueOf. Renaming a constant makes saved settings with the old name fail
     * to load.
     */
    public static enum Transformer {
        Default,
        Accordion,
        Background2Foreground,
        CubeIn,
        DepthPage,
        Fade,
        FlipHorizontal,
        FlipPage,
        Foreground2Background,
        RotateDown,
        RotateUp,
        Stack,
        Tablet,
        ZoomIn,
        ZoomOutSlide,
        ZoomOut,
    }



    /**
     * Only builds and returns the transformer; no field is set. A null argument throws
     * NullPointerException at the switch.
     */
    public static BaseTransformer setPresetTransformer(Transformer transformer) {
        BaseTransformer switchTransformer = null;
        switch (transformer) {
            case Accordion:
                switchTransformer = new AccordionTransformer();
                break;
            case Background2Foreground:
                switchTransformer = new BackgroundToForegroundTransformer();
                break;
            case CubeIn:
                switchTransformer = new CubeInTransformer();
                break;
            case DepthPage:
                switchTransformer = new DepthPageTransformer();
                break;
            case Fade:
                switchTransformer = new FadeTransformer();
                break;
            case FlipHorizontal:
                switchTransformer = new FlipHorizontalTransformer();
                break;
            case FlipPage:
                switchTransformer = new FlipPageViewTransformer();
                break;
            case Foreground2Background:
                switchTransformer = new ForegroundToBackgroundTransformer();
                break;
            case RotateDown:
                switchTransformer = new RotateDownTransformer();
                break;
            case RotateUp:
                switchTransformer = new RotateUpTransformer();
                break;
            case Stack:
                switchTransformer = new StackTransformer();
                break;

            // Placing default mid-switch doesn't change matching. Tablet, ZoomIn, ZoomOutSlide and
            // ZoomOut still reach their own cases below. Only Default, which has no case label,
            // lands here.
            default:
                switchTransformer = new DefaultTransformer();
                break;
            case Tablet:
                switchTransformer = new TabletTransformer();
                break;
            case ZoomIn:
                switchTransformer = new ZoomInTransformer();
                break;
            case ZoomOutSlide:
                switchTransformer = new ZoomOutSlideTransformer();
                break;
            case ZoomOut:
                switchTransformer = new ZoomOutTransformer();
                break;
        }
        // Every branch assigns a new instance, so the result is non-null for any non-null
        // argument.
        return switchTransformer;
    }



}
