/*
 * Names navigation entries with string tags and matching integer positions, from folder at 0
 * through add at 5. The throwing constructor stops instantiation.
 */
package com.pelvomex.officedisplay.utils;

public class NavigationUtils {

    private NavigationUtils() {
        throw new AssertionError();
    }
    public static String CHANNEL = "CHANNEL";
    public static String LOGOUT = "LOGOUT";
    public static String FOLDER = "FOLDER";
    public static String QUEUE = "QUEUE";
    public static String SETTINGS = "SETTINGS";
    public static String ADD = "ADD";

    public static int POSITION_FOLDER = 0;
    public static int POSITION_CHANNEL = 1;
    public static int POSITION_LOGOUT = 2;

    public static int POSITION_QUEUE = 3;
    public static int POSITION_SETTINGS = 4;
    public static int POSITION_ADD = 5;
}
