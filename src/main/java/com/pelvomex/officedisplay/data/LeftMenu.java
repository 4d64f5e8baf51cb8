/*
 * Numbers the left-menu entries 0 to 4 and maps the folder entries to root node strings. Any value
 * without a case, such as MENU_RECENT_FOLDER, MENU_SETTING or an out-of-range int, falls back to
 * "1", the same as MENU_MY_FOLDER.
 */
package com.pelvomex.officedisplay.data;

import java.io.Serializable;

public class LeftMenu implements Serializable {

    public static final long serialVersionUID = 1L;

    public final static int MENU_MY_FOLDER = 0;
    public final static int MENU_SHARE_FOLDER = 1;
    public final static int MENU_GUEST_FOLDER = 2;
    public final static int MENU_RECENT_FOLDER = 3;
    public final static int MENU_SETTING = 4;

    /**
     * Static and not final, so a single current selection is shared across the whole process. It
     * starts at MENU_MY_FOLDER.
     */
    public static int MENU_CURRENT = MENU_MY_FOLDER;

    /**
     * Example: MENU_SHARE_FOLDER (1) hits its case and returns "1{2", while 3 has no case and
     * keeps the initial "1".
     */
    public static String getRootNode(int rootMenuResource){
        String rootNode = "1";
        switch (rootMenuResource) {
            case LeftMenu.MENU_MY_FOLDER:
                rootNode = "1";
                break;
            case LeftMenu.MENU_SHARE_FOLDER:
                rootNode = "1{2";
                break;
            case LeftMenu.MENU_GUEST_FOLDER:
                rootNode = "1{3";
                break;
        }
        return rootNode;
    }
}
