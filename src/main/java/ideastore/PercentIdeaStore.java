/*
 * Reads and writes page ideas in the percentidea table of the database DBAdapter opens, through
 * one lazily made instance. values() maps a bean to columns for insert and update, and queryByBook
 * reads them back by column position, so COLUMNS, values() and the cursor reads must keep the same
 * fields. A row's id lives in the bean's id, which insert sets and which save and delete key on.
 */
package ideastore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

/** The page ideas (ideas written on a page, at a percent of its chapter) kept on this device, in DBAdapter's database. */
public class PercentIdeaStore {
    private static final String TABLE = "percentidea";
    /**
     * Order matters here: queryByBook reads each column by its index in this array, from _id at 0
     * to notetype at 11.
     */
    private static final String[] COLUMNS = {"_id", "bookid", "chapterid", "chaptername", "percent", "positionS",
            "positionE", "summary", "remark", "uniquecheck", "style", "notetype"};
    private static PercentIdeaStore sInstance;
    private final SQLiteDatabase mDb;

    private PercentIdeaStore(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Synchronized so that two threads cannot create two instances. The database is taken from
     * DBAdapter on the first call only.
     */
    public static synchronized PercentIdeaStore getInstance() {
        if (sInstance == null) {
            sInstance = new PercentIdeaStore(DBAdapter.getInstance().getDatabase());
        }
        return sInstance;
    }

    private static ContentValues values(PercentIdeaBean bean) {
        // _id is left out, so SQLite assigns it on insert and an update never changes it.
        ContentValues values = new ContentValues();
        values.put("bookid", bean.bookId);
        values.put("chapterid", bean.chapterId);
        values.put("chaptername", bean.chapterName);
        values.put("percent", bean.percent);
        values.put("positionS", bean.positionS);
        values.put("positionE", bean.positionE);
        values.put("summary", bean.summary);
        values.put("remark", bean.remark);
        values.put("uniquecheck", bean.unique);
        values.put("style", bean.style);
        values.put("notetype", bean.noteType);
        return values;
    }

    /** Stores a new idea; it gets its row id. */
    public long insert(PercentIdeaBean bean) {
        // SQLiteDatabase.insert returns -1 on failure. That -1 is stored in the bean, so a later
        // save inserts again.
        bean.id = mDb.insert(TABLE, null, values(bean));
        return bean.id;
    }

    /** Stores the idea's changes (a new one is inserted). */
    public void save(PercentIdeaBean bean) {
        // A negative id goes straight to insert. An update that matches no row also falls back to
        // insert, which gives the bean a new id.
        if (bean.id < 0 || mDb.update(TABLE, values(bean), "_id=?", new String[]{String.valueOf(bean.id)}) == 0) {
            insert(bean);
        }
    }

    public void delete(PercentIdeaBean bean) {
        // Keyed on the bean's id alone; a bean with no matching row removes nothing.
        mDb.delete(TABLE, "_id=?", new String[]{String.valueOf(bean.id)});
    }

    /** The page ideas of a book (its shelf row id), in the order they were written. */
    public ArrayList<PercentIdeaBean> queryByBook(long bookId) {
        ArrayList<PercentIdeaBean> list = new ArrayList<>();
        // Rows are ordered by _id.
        Cursor cursor = mDb.query(TABLE, COLUMNS, "bookid=?", new String[]{String.valueOf(bookId)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                PercentIdeaBean bean = new PercentIdeaBean();
                bean.id = cursor.getLong(0);
                bean.bookId = cursor.getLong(1);
                bean.chapterId = cursor.getInt(2);
                bean.chapterName = cursor.getString(3);
                bean.percent = cursor.getFloat(4);
                bean.positionS = cursor.getString(5);
                bean.positionE = cursor.getString(6);
                bean.summary = cursor.getString(7);
                bean.remark = cursor.getString(8);
                bean.unique = cursor.getString(9);
                bean.style = cursor.getLong(10);
                bean.noteType = cursor.getInt(11);
                list.add(bean);
            }
        } finally {
            // Closed in finally, so a failing read does not leave the cursor open.
            cursor.close();
        }
        return list;
    }
}
