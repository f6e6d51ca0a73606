/*
 * Caches phone contacts in one SQLite table so that their sort letter and match status survive
 * restarts. insertContacts writes rows in bulk, and getAllContacts reads them back sorted. Match
 * status is either rewritten by phone or reset on every row. The four query and update methods are
 * synchronized on this helper, so callers that share the single instance from EApplication run one
 * at a time.
 */
package alnovio.com.alnovio.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import alnovio.com.alnovio.entry.EntrySystemContact;

/**
 * 本地数据库：缓存手机联系人和他们与服务器的匹配状态（apStatus）。
 */
public class DbService extends SQLiteOpenHelper {

    private static final String DB_NAME = "alnovio.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which discards every cached
     * contact and status.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_CONTACTS = "contacts";
    private static final String COL_ID = "_id";
    private static final String COL_NAME = "name";
    private static final String COL_PHONE = "phone";
    private static final String COL_PRE_NAME = "preName";
    private static final String COL_AP_STATUS = "apStatus";

    public DbService(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // apStatus defaults to 0, the same value that updateContactApStatusToDefault writes and
        // that EntrySystemContact starts with. No column is unique, so the same phone can occupy
        // several rows.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT, "
                + COL_PHONE + " TEXT, "
                + COL_PRE_NAME + " TEXT, "
                + COL_AP_STATUS + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * 所有缓存的联系人，按排序字母排列（同一字母内按存入的顺序）。没有时返回空列表。
     */
    public synchronized List<EntrySystemContact> getAllContacts() {
        List<EntrySystemContact> result = new ArrayList<EntrySystemContact>();
        SQLiteDatabase db = getReadableDatabase();
        // The projection order fixes the indexes 0 to 3 read below, so a change here needs the
        // same change in the getters.
        Cursor cursor = db.query(TABLE_CONTACTS,
                new String[]{COL_NAME, COL_PHONE, COL_PRE_NAME, COL_AP_STATUS},
                null, null, null, null, COL_PRE_NAME + ", " + COL_ID);
        try {
            while (cursor.moveToNext()) {
                EntrySystemContact c = new EntrySystemContact(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2));
                c.setApStatus(cursor.getInt(3));
                result.add(c);
            }
        } finally {
            // Closed in finally so that an exception while building entries still releases the
            // cursor.
            cursor.close();
        }
        return result;
    }

    public synchronized void insertContacts(List<EntrySystemContact> list) {
        SQLiteDatabase db = getWritableDatabase();
        // The whole batch runs as one transaction: a throw inside the loop skips
        // setTransactionSuccessful, so endTransaction rolls back every row of this call.
        db.beginTransaction();
        try {
            for (EntrySystemContact c : list) {
                ContentValues values = new ContentValues();
                values.put(COL_NAME, c.getName());
                values.put(COL_PHONE, c.getPhone());
                values.put(COL_PRE_NAME, c.getPreName());
                values.put(COL_AP_STATUS, c.getApStatus());
                // Rows are only appended, so calling this again with the same contacts stores them
                // a second time.
                db.insert(TABLE_CONTACTS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按手机号保存匹配状态。list 为 null 表示没有匹配到任何人。
     */
    public synchronized void updateContactApStatusByPhone(List<EntrySystemContact> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (EntrySystemContact c : list) {
                ContentValues values = new ContentValues();
                values.put(COL_AP_STATUS, c.getApStatus());
                // Updates every row whose phone matches, duplicates included; a phone with no row
                // changes nothing and raises no error.
                db.update(TABLE_CONTACTS, values, COL_PHONE + " = ?", new String[]{c.getPhone()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 换了用户登录后，所有联系人回到未匹配的状态。
     */
    public synchronized void updateContactApStatusToDefault() {
        ContentValues values = new ContentValues();
        values.put(COL_AP_STATUS, 0);
        // A null where clause makes this single statement touch every row.
        getWritableDatabase().update(TABLE_CONTACTS, values, null, null);
    }
}
