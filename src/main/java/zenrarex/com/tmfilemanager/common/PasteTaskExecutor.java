/*
 * Copies or moves the ClipBoard's files into a target folder on an AsyncTask, showing a progress
 * dialog meanwhile. start takes a snapshot of the clipboard and its move flag, so later clipboard
 * changes do not affect a running paste. Each item goes to a free name in the target. The loop
 * stops at the first failure, and items already done stay where they are. A move empties the
 * clipboard afterwards whether or not it succeeded, and the optional listener gets the snapshot
 * list.
 */
package zenrarex.com.tmfilemanager.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.R;
import zenrarex.com.tmfilemanager.activity.MainActivity;
import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.network.updown.ListRefreshListener;

/**
 * Pastes the ClipBoard contents into a local folder: a copy, or a move when ClipBoard.isMove().
 * Secret items are restored out of the secret folder. Tags and favourites follow moved files.
 */
public class PasteTaskExecutor {
    private final Activity mActivity;
    private final String mTargetPath;
    private final ListRefreshListener mListener;

    public PasteTaskExecutor(Activity activity, String targetPath) {
        this(activity, targetPath, null);
    }

    public PasteTaskExecutor(Activity activity, String targetPath, ListRefreshListener listener) {
        mActivity = activity;
        mTargetPath = targetPath;
        mListener = listener;
    }

    public void start() {
        ArrayList<FileItem> list = ClipBoard.getClipBoardContents();
        // An empty clipboard only shows a toast, and no task starts.
        if (list == null || list.isEmpty()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.snackbar_no_select), Toast.LENGTH_SHORT).show();
            return;
        }
        // The move flag is read here on the calling thread, together with the contents it belongs
        // to.
        new PasteTask(new ArrayList<>(list), ClipBoard.isMove()).execute();
    }

    private class PasteTask extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<FileItem> mFiles;
        private final boolean mMove;
        private ProgressDialog pr_dialog;

        PasteTask(ArrayList<FileItem> files, boolean move) {
            mFiles = files;
            mMove = move;
        }

        @Override
        protected void onPreExecute() {
            pr_dialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.action_loading));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (FileItem item : mFiles) {
                File source = new File(item.getPath());
                if (item.getSecret()) {
                    // A secret file is stored under a hidden name; it goes back out under its own name.
                    File target = uniqueFile(new File(mTargetPath, item.getName()));
                    // The secret row's id and the move flag go to Utils.returnToPathDirectory,
                    // which does the transfer. A false result ends the paste.
                    if (!Utils.returnToPathDirectory(item.getId(), source, target, mMove, mActivity))
                        return false;
                    continue;
                }
                // A source deleted since it was cut or copied fails the paste at this item.
                if (!source.exists())
                    return false;
                File target = new File(mTargetPath, source.getName());
                // Moving a file into its own folder does nothing, instead of creating "a (1).jpg".
                // Copying into the same folder does create the numbered copy.
                if (mMove && target.equals(source))
                    continue;
                target = uniqueFile(target);
                // This refuses to put a folder inside itself. Moving /s/A into /s/A/B gives
                // /s/A/B/A, which starts with "/s/A/". The added separator keeps /s/AB from
                // matching.
                if (target.getPath().startsWith(source.getPath() + File.separator))
                    return false;
                if (mMove) {
                    if (!Utils.moveFile(source, target))
                        return false;
                    // The database rows follow only after the move has succeeded. A copy gets none
                    // of the source's tags here.
                    moveTags(source.getPath(), target.getPath());
                } else if (!Utils.copyFile(source, target)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog may already be gone, so it is dismissed only while it is showing.
            if (pr_dialog != null && pr_dialog.isShowing())
                pr_dialog.dismiss();
            // Only a move empties the clipboard. A copy can be pasted again.
            if (mMove) {
                ClipBoard.clear();
                Toast.makeText(mActivity, mActivity.getString(success ? R.string.movesuccsess : R.string.movefail), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, mActivity.getString(success ? R.string.copysuccsess : R.string.copyfail), Toast.LENGTH_SHORT).show();
            }
            if (mListener != null)
                mListener.refresh(mFiles);
        }
    }

    /**
     * Points the tags and the favourite mark of a moved or renamed file (or of everything below a
     * moved folder) at the new path.
     */
    public static void moveTags(String from, String to) {
        ArrayList<FileItem> rows = MainActivity.mMds.selectTagFiles(from);
        FileItem favorite = MainActivity.mMds.checkFavoriteFile(from);
        // The favourite row is added only when its flag is set.
        if (favorite.getFavorite())
            rows.add(favorite);
        rows.addAll(MainActivity.mMds.selectLikeTagPathFiles(from));
        for (FileItem row : rows)
            MainActivity.mMds.updateTagItem(row, to + row.getPath().substring(from.length()));
    }

    /**
     * A name already taken in the folder gets " (n)" before its extension: "a.jpg" -> "a (1).jpg".
     */
    public static File uniqueFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: ".nomedia" becomes ".nomedia (1)". "a.tar.gz"
        // becomes "a.tar (1).gz".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File result = file;
        // Counts up from 1 until a name is free; a name not yet used is returned unchanged.
        for (int i = 1; result.exists(); i++) {
            result = new File(file.getParentFile(), base + " (" + i + ")" + ext);
        }
        return result;
    }
}
