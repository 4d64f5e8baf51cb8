/*
 * Reads and writes the local SQLite store opened through MyDatabaseHelper. In the TagList table
 * each row links one name to one path, and a favorite is a row whose name is FAVORITE_STR. There
 * is also the SecretItem table of hidden-file records and the single-row SecretUser table. The
 * constructor opens one writable database that every method reuses. Query methods run a distinct
 * query, walk the cursor from its first row and turn rows into FileItem, TagItem or SecretFileItem
 * objects, each method skipping or flagging marker rows as it needs. Deletes and updates match on
 * the id, name or path columns.
 */
package zenrarex.com.tmfilemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import zenrarex.com.tmfilemanager.data.FileItem;
import zenrarex.com.tmfilemanager.data.SecretFileItem;
import zenrarex.com.tmfilemanager.data.TagItem;

public class ManagerDataSource {

    /**
     * Stored in the tag-name column to mark a favorite. Each method that lists real tags compares
     * names against this value, so rows saved under a different value would be read back as
     * ordinary tags.
     */
    public static String FAVORITE_STR = "FFAAVVOORRIITTEE_171003";

    private SQLiteDatabase database;
    private MyDatabaseHelper dbHelper;
    public String[] stringArray;

    /**
     * Opening happens here, once per instance. getWritableDatabase first runs MyDatabaseHelper's
     * onCreate or onUpgrade when the file is new or at an older version.
     */
    public ManagerDataSource(Context context) {
        dbHelper = new MyDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Adds one SecretItem row. Every column is declared not null, so a null argument makes insert
     * fail and return -1 instead of a row id.
     */
    public long insertSecretFileItem(String name, String oriPath, String currentPath, String size, String date){
        ContentValues values = new ContentValues();
        values.put(dbHelper.SECRET_FILE_NAME, name);
        values.put(dbHelper.SECRET_FILE_ORI_PATH, oriPath);
        values.put(dbHelper.SECRET_FILE_CURRENT_PATH, currentPath);
        values.put(dbHelper.SECRET_FILE_SIZE, size);
        values.put(dbHelper.SECRET_FILE_DATE, date);

        // insert operation
        long insertID = database.insert(dbHelper.SECRET_TABLE, null, values);
        return insertID;
    }

    /**
     * Adds one name-to-path link. The table has no unique constraint, so tagging the same path
     * twice with the same name stores a second row.
     */
    public long insertTagItem(String name, String path){
        ContentValues values = new ContentValues();

        values.put(dbHelper.TAG_NAME, name);
        values.put(dbHelper.TAG_PATH, path);

        // insert operation
        long insertID = database.insert(dbHelper.TAG_TABLE, null, values);
        return insertID;
    }

    /**
     * Marks a path as a favorite by storing the marker name against it. Favorites therefore share
     * the tag table, and each listing method has to tell the two kinds of row apart.
     */
    public long insertFavoriteItem(String path){
        ContentValues values = new ContentValues();

        values.put(dbHelper.TAG_NAME, FAVORITE_STR);
        values.put(dbHelper.TAG_PATH, path);

        // insert operation
        long insertID = database.insert(dbHelper.TAG_TABLE, null, values);
        return insertID;
    }

    /**
     * Folds every row stored for an exact path into one FileItem, or returns null when the path
     * has no rows.
     */
    public FileItem checkFile(String path) {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH
        };

        String whereClause = dbHelper.TAG_PATH+"=?";

        String[] whereArgs = new String[] {path};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, whereClause, whereArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        FileItem mItem = null;

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (mItem == null) {
                    mItem = new FileItem();
                }

                // Id and path are overwritten on each row, so after the loop they hold the values
                // of the last row read.
                mItem.setId(cursor.getString(0));
                // A marker row only sets the favorite flag. Any other row appends its name plus
                // ";" in cursor order. For example, the rows "work", the marker and "home" give
                // the tag name "work;home;" with favorite set to true.
                if(cursor.getString(1).equals(FAVORITE_STR)) {
                    mItem.setFavorite(true);
                } else {

                    String tmp = (mItem.getTagName() == null ? "" : mItem.getTagName()) + cursor.getString(1) + ";";
                    mItem.setTagName(tmp);
                }
                mItem.setPath(cursor.getString(2));
                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return mItem;
    }

    /**
     * Unlike checkFile, always returns an item, stopping at the first marker row for the path.
     * When no marker row exists, the item keeps its defaults: favorite false, id "" and path null.
     */
    public FileItem checkFavoriteFile(String path) {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH
        };

        String whereClause = dbHelper.TAG_PATH+"=?";

        String[] whereArgs = new String[] {path};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, whereClause, whereArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        FileItem mItem = new FileItem();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if(cursor.getString(1).equals(FAVORITE_STR)) {
                    mItem.setId(cursor.getString(0));
                    mItem.setFavorite(true);
                    mItem.setPath(cursor.getString(2));
                    break;
                } else {
                    cursor.moveToNext();
                }
            }
            // always close the cursor
        }
        cursor.close();
        return mItem;
    }

    /**
     * Lists each tag name once with the number of rows that carry it, leaving out the favorite
     * group.
     */
    public ArrayList<TagItem> getAllTag() {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH,
                "COUNT(*)"
        };

        // Grouping by name turns COUNT(*) into the row count for that name. For example, three
        // rows named "work" give one TagItem with count "3", and its id is taken from one row of
        // the group.
        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, null, null, dbHelper.TAG_NAME, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<TagItem> list = new ArrayList<>();

        TagItem mTagItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if(!cursor.getString(1).equals(FAVORITE_STR)) {
                    mTagItem = new TagItem();

                    mTagItem.setId(cursor.getString(0));
                    mTagItem.setName(cursor.getString(1));
                    mTagItem.setCount(cursor.getString(3));
                    list.add(mTagItem);
                }
                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }

    /**
     * Returns one item per favorite row. The name is the last segment of the stored path, so
     * "/docs/report.txt" gives "report.txt"; File.getName works on the string alone and does not
     * touch the file.
     */
    public ArrayList<FileItem> getAllFavorite() {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH
        };

        String whereClause = dbHelper.TAG_NAME+"=?";

        String[] whererArgs = new String[] {FAVORITE_STR};

        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, whereClause, whererArgs, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<FileItem> list = new ArrayList<>();
        FileItem mItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mItem = new FileItem();

                mItem.setId(cursor.getString(0));
                mItem.setPath(cursor.getString(2));
                File file = new File(mItem.getPath());
                mItem.setName(file.getName());
                mItem.setFavorite(true);
                list.add(mItem);

                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up an exact name without filtering out the marker, so passing FAVORITE_STR returns the
     * favorite rows as plain tagged items.
     */
    public ArrayList<FileItem> selectTagNameFiles(String name) {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH
        };

        String whereClause = dbHelper.TAG_NAME+"=?";

        String[] whererArgs = new String[] {name};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<FileItem> list = new ArrayList<>();
        FileItem mItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mItem = new FileItem();

                mItem.setId(cursor.getString(0));
                mItem.setTagName(cursor.getString(1));
                mItem.setPath(cursor.getString(2));
                list.add(mItem);

                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }

    /**
     * Returns one item per real tag on an exact path. The marker row is skipped, so a path that is
     * only a favorite yields an empty list.
     */
    public ArrayList<FileItem> selectTagFiles(String path) {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH
        };

        String whereClause = dbHelper.TAG_PATH+"=?";

        String[] whererArgs = new String[] {path};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<FileItem> list = new ArrayList<>();
        FileItem mItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if(!cursor.getString(1).equals(FAVORITE_STR)) {
                    mItem = new FileItem();

                    mItem.setId(cursor.getString(0));
                    mItem.setTagName(cursor.getString(1));
                    mItem.setPath(cursor.getString(2));
                    list.add(mItem);
                }
                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }

    /**
     * Removes the single link with this row id.
     */
    public void deleteTag(String tmp_id) {
        System.out.println("Comment deleted with Tag id: " + tmp_id);
        database.delete(dbHelper.TAG_TABLE, dbHelper.TAG_ID+"=?", new String[]{tmp_id});

    }

    /**
     * Removes this name from every path that carries it.
     */
    public void deleteTagName(String tmp_name) {
        System.out.println("Comment deleted with Tag name: " + tmp_name);
        database.delete(dbHelper.TAG_TABLE, dbHelper.TAG_NAME+"=?", new String[]{tmp_name});

    }

    /**
     * Removes all tags and the favorite mark for this exact path. Rows for entries stored below
     * the path are left in place.
     */
    public void deleteTagPath(String tmp_path) {
        System.out.println("Comment deleted with Tag path: " + tmp_path);
        database.delete(dbHelper.TAG_TABLE, dbHelper.TAG_PATH+"=?", new String[]{tmp_path});

    }

    /**
     * Forgetting a file means dropping every tag and favorite row stored under its exact path.
     */
    public void deleteFile(String tmp_path) {
        deleteTagPath(tmp_path);
    }

    /**
     * Lists the secret records whose current path equals the argument exactly. getAllSecretFile
     * below reads the same six columns with no filter.
     */
    public ArrayList<SecretFileItem> selectSecretFiles(String currentPath) {
        String[] tableColumns = new String[] {
                dbHelper.SECRET_ID,
                dbHelper.SECRET_FILE_NAME,
                dbHelper.SECRET_FILE_ORI_PATH,
                dbHelper.SECRET_FILE_CURRENT_PATH,
                dbHelper.SECRET_FILE_SIZE,
                dbHelper.SECRET_FILE_DATE
        };

        String whereClause = dbHelper.SECRET_FILE_CURRENT_PATH+"=?";

        String[] whererArgs = new String[] {currentPath};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.SECRET_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<SecretFileItem> list = new ArrayList<>();
        SecretFileItem mItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mItem = new SecretFileItem();

                mItem.setId(cursor.getString(0));
                mItem.setName(cursor.getString(1));
                mItem.setOriPath(cursor.getString(2));
                mItem.setCurrentPath(cursor.getString(3));
                mItem.setSize(cursor.getString(4));
                mItem.setDate(cursor.getString(5));
                list.add(mItem);

                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }

    public ArrayList<SecretFileItem> getAllSecretFile() {
        String[] tableColumns = new String[] {
                dbHelper.SECRET_ID,
                dbHelper.SECRET_FILE_NAME,
                dbHelper.SECRET_FILE_ORI_PATH,
                dbHelper.SECRET_FILE_CURRENT_PATH,
                dbHelper.SECRET_FILE_SIZE,
                dbHelper.SECRET_FILE_DATE
        };

        String whereClause = null;

        String[] whererArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.SECRET_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<SecretFileItem> list = new ArrayList<>();
        SecretFileItem mItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mItem = new SecretFileItem();

                mItem.setId(cursor.getString(0));
                mItem.setName(cursor.getString(1));
                mItem.setOriPath(cursor.getString(2));
                mItem.setCurrentPath(cursor.getString(3));
                mItem.setSize(cursor.getString(4));
                mItem.setDate(cursor.getString(5));
                list.add(mItem);

                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }

    /**
     * Reads every SecretUser row and keeps the account from the last one read. If the table has no
     * rows, it returns its initial "". onCreate seeds exactly one row, so this normally reads that
     * row.
     */
    public String getSecretUserAccount() {
        String[] tableColumns = new String[] {
                dbHelper.SECRET_USER_ID,
                dbHelper.SECRET_USER_ACCOUNT,
                dbHelper.SECRET_USER_PASSWORD
        };

        String whereClause = null;

        String[] whererArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.SECRET_USER_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        String result = "";
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = cursor.getString(1);
                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return result;
    }

    /**
     * Runs the same scan as getSecretUserAccount but reads the password, which is index 2 of the
     * selected columns.
     */
    public String getSecretUserPassword() {
        String[] tableColumns = new String[] {
                dbHelper.SECRET_USER_ID,
                dbHelper.SECRET_USER_ACCOUNT,
                dbHelper.SECRET_USER_PASSWORD
        };

        String whereClause = null;

        String[] whererArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.SECRET_USER_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        String result = "";
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = cursor.getString(2);
                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return result;
    }

    /**
     * Removes one SecretItem row matched by its id.
     */
    public void deleteSecretFile(String id) {
        System.out.println("Comment deleted with secret id: " + id);
        database.delete(dbHelper.SECRET_TABLE, dbHelper.SECRET_ID+"=?", new String[]{id});
    }

    /**
     * Rewrites both the name and the path of the row with this id. Returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    public int updateTagItem(String id, String name, String path){
        ContentValues values = new ContentValues();

        values.put(dbHelper.TAG_NAME, name);
        values.put(dbHelper.TAG_PATH, path);

        return database.update(dbHelper.TAG_TABLE, values, dbHelper.TAG_ID+"=?", new String[]{id});
    }

    /**
     * Moves a row to newPath and keeps its kind: a favorite item writes the marker back as the
     * name, and any other item writes its tag name. The tag name column is not null, so a
     * non-favorite item must carry a tag name.
     */
    public int updateTagItem(FileItem item, String newPath){
        ContentValues values = new ContentValues();

        if(item.getFavorite()) {
            values.put(dbHelper.TAG_NAME, FAVORITE_STR);
        } else {
            values.put(dbHelper.TAG_NAME, item.getTagName());
        }
        values.put(dbHelper.TAG_PATH, newPath);

        return database.update(dbHelper.TAG_TABLE, values, dbHelper.TAG_ID+"=?", new String[]{item.getId()});
    }

    /**
     * With no where clause, every SecretUser row receives the new account and password. The seeded
     * table holds one row, and the returned value is the count of rows changed.
     */
    public long updateSecretUser(String account, String pw){
        ContentValues values = new ContentValues();

        values.put(dbHelper.SECRET_USER_ACCOUNT, account);
        values.put(dbHelper.SECRET_USER_PASSWORD, pw);

        return database.update(dbHelper.SECRET_USER_TABLE, values, null, null);
    }

    /**
     * Collects tag and favorite rows for entries that lie strictly below a folder path.
     */
    public ArrayList<FileItem> selectLikeTagPathFiles(String path) {
        String[] tableColumns = new String[] {
                dbHelper.TAG_ID,
                dbHelper.TAG_NAME,
                dbHelper.TAG_PATH
        };

        String whereClause = dbHelper.TAG_PATH+" LIKE ?";

        // The LIKE prefix only narrows the query. SQLite LIKE ignores ASCII case and treats % and
        // _ inside path as wildcards, so the case-sensitive startsWith test in the loop makes the
        // final decision.
        String[] whererArgs = new String[] {path+"%"};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(true, dbHelper.TAG_TABLE, tableColumns, whereClause, whererArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        ArrayList<FileItem> list = new ArrayList<>();
        FileItem mItem = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mItem = new FileItem();

                mItem.setId(cursor.getString(0));
                if(cursor.getString(1).equals(FAVORITE_STR)) {
                    mItem.setFavorite(true);
                } else {
                    mItem.setTagName(cursor.getString(1));
                }

                mItem.setPath(cursor.getString(2));

                // With path "/a/b", the entry "/a/b/c.txt" is kept. "/a/bc" and "/a/b" itself are
                // dropped, because what follows the prefix does not start with "/".
                String tmp = mItem.getPath();

                // keep only entries lying below the given path
                if(tmp.startsWith(path) && tmp.substring(path.length()).startsWith("/")) {
                    list.add(mItem);
                }

                cursor.moveToNext();
            }
            // always close the cursor
        }
        cursor.close();
        return list;
    }
}
