/*
 * Names the columns and holds the create statements for the app's SQLite file, which
 * SQLiteOpenHelper opens. onCreate builds the TagList, SecretItem and SecretUser tables. It then
 * seeds SecretUser with one row of empty account and password, which ManagerDataSource's
 * secret-user reads and update work on. When the stored file is at a version below
 * DATABASE_VERSION, onUpgrade runs instead and only adds the two secret tables and the seed row.
 */
package zenrarex.com.tmfilemanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "FileManager.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for any database that holds a lower
     * version.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TAG_TABLE = "TagList";
    public static final String FAVORITE_TABLE = "FavoriteList";

    public static final String TAG_ID = "tag_id";
    public static final String TAG_NAME = "tag_name";
    public static final String TAG_PATH = "tag_path";

    public static final String FAVORITE_ID = "Favorite_id";
    public static final String FAVORITE_PATH = "Favorite_path";

    public static final String SECRET_TABLE = "SecretItem";
    public static final String SECRET_ID = "secret_id";
    public static final String SECRET_FILE_NAME = "secret_file_name";
    public static final String SECRET_FILE_ORI_PATH = "secret_file_ori_path";
    public static final String SECRET_FILE_CURRENT_PATH = "secret_file_current_path";
    public static final String SECRET_FILE_SIZE = "secret_file_size";
    public static final String SECRET_FILE_DATE = "secret_file_date";

    public static final String SECRET_USER_TABLE = "SecretUser";
    public static final String SECRET_USER_ID = "secret_user_id";
    public static final String SECRET_USER_ACCOUNT = "secret_user_account";
    public static final String SECRET_USER_PASSWORD = "secret_user_password";

    // Database creation sql statement
    private static final String DATABASE_CREATE_TAG_ITEM = "create table "
            + TAG_TABLE + "(" + TAG_ID
            + " integer primary key autoincrement,"
            + TAG_NAME + " text not null,"
            + TAG_PATH + " text not null);";

    /**
     * Every column is text and not null, including size and date, so callers pass all values as
     * strings and none may be null.
     */
    private static final String DATABASE_CREATE_SECRET_ITEM = "create table "
            + SECRET_TABLE + "(" + SECRET_ID
            + " integer primary key autoincrement,"
            + SECRET_FILE_NAME + " text not null,"
            + SECRET_FILE_ORI_PATH + " text not null,"
            + SECRET_FILE_CURRENT_PATH + " text not null,"
            + SECRET_FILE_SIZE + " text not null,"
            + SECRET_FILE_DATE + " text not null);";

    private static final String DATABASE_CREATE_SECRET_USER = "create table "
            + SECRET_USER_TABLE + "(" + SECRET_USER_ID
            + " integer primary key autoincrement,"
            + SECRET_USER_ACCOUNT + " text not null,"
            + SECRET_USER_PASSWORD + " text not null);";

    /**
     * Seed row with empty account and password. After creation, updateSecretUser has a row to
     * change, and the getters return "" until it is set.
     */
    private static final String DATABASE_INSERT_SECRET_USER = "insert into "
            + SECRET_USER_TABLE + "(" + SECRET_USER_ACCOUNT + ","
            + SECRET_USER_PASSWORD + ") values ('','');";

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file doesn't exist yet. The seed insert has to come after the
     * SecretUser create statement.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_TAG_ITEM);
        database.execSQL(DATABASE_CREATE_SECRET_ITEM);
        database.execSQL(DATABASE_CREATE_SECRET_USER);
        database.execSQL(DATABASE_INSERT_SECRET_USER);
    }

    /**
     * No table is dropped: TagList rows carry over, and the two secret tables are created anew
     * with a fresh seed row. Because the plain create statements throw when a table already
     * exists, this step expects a database that lacks both secret tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MyDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL(DATABASE_CREATE_SECRET_ITEM);
        db.execSQL(DATABASE_CREATE_SECRET_USER);
        db.execSQL(DATABASE_INSERT_SECRET_USER);
    }
}
