/*
 * Picks the Source_Folder that handles a location string by looking for OFFICEBOX.BASE_URL inside
 * it, and returns null when no source matches.
 */
package com.pelvomex.officedisplay.controllers.factories;

import com.pelvomex.officedisplay.controllers.sources.OFFICEBOX;
import com.pelvomex.officedisplay.controllers.sources.Source_Folder;

public class DirectFodlerSourceFactory {

    private DirectFodlerSourceFactory() {
        throw new AssertionError();
    }

    /**
     * The match is a case-sensitive substring test, and a null argument throws
     * NullPointerException.
     */
    public static Source_Folder checkNames(String str) {
        if (str.contains(OFFICEBOX.BASE_URL)) {
            return new OFFICEBOX();
        }
        return null;
    }

    public static Source_Folder constructSourceFromName(String str) {
        return checkNames(str);
    }
}
