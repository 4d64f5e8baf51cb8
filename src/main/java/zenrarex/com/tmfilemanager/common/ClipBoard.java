/*
 * Holds one shared, static selection of FileItems and a flag telling whether it is a move. Each
 * cut or copy replaces the whole selection. Every access runs synchronized on the class, and reads
 * return a new list, so callers cannot change the held one.
 */
package zenrarex.com.tmfilemanager.common;

import java.util.ArrayList;

import zenrarex.com.tmfilemanager.data.FileItem;

/**
 * Files picked with copy or cut, kept until they are pasted (or uploaded/downloaded).
 */
public class ClipBoard {

    /**
     * Holds the caller's FileItem objects themselves, not copies of them.
     */
    private static final ArrayList<FileItem> mContents = new ArrayList<>();
    private static boolean mMove = false;

    private ClipBoard() {
    }

    public static void cutCopy(ArrayList<FileItem> files) {
        put(files, false);
    }

    public static void cutMove(ArrayList<FileItem> files) {
        put(files, true);
    }

    private static synchronized void put(ArrayList<FileItem> files, boolean move) {
        mContents.clear();
        mContents.addAll(files);
        mMove = move;
    }

    public static synchronized boolean isMove() {
        return mMove;
    }

    public static synchronized ArrayList<FileItem> getClipBoardContents() {
        return new ArrayList<>(mContents);
    }

    public static synchronized void clear() {
        mContents.clear();
        mMove = false;
    }
}
