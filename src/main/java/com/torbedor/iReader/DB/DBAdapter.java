/*
 * Lazy singleton over one SQLite database with four tables: booklist, bookmark, highlight and
 * percentidea. Books are found by file path, which is unique, or by row id, and each also carries
 * a server book id. Bookmarks and highlights point to a book through their bookid column. One
 * helper writes highlights and one reads them, so both directions use the same columns. The
 * database is opened writable once and shared by every caller, including stores that reach it
 * through getDatabase.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

/**
 * The app's database: the book table of the shelf, and the bookmarks, highlights and page ideas of the books.
 */
public class DBAdapter {
    /**
     * Created on the first getInstance call; that method is synchronized, so two threads cannot
     * build two helpers.
     */
    private static DBAdapter sInstance;
    /**
     * Opened once in the constructor and shared by every caller for the life of the instance.
     */
    private final SQLiteDatabase db;

    private DBAdapter(Context context) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so these
        // tables are made once.
        db = new SQLiteOpenHelper(context, "ireader.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // path is UNIQUE, which lets insertBook replace the row for the same file instead
                // of adding a second one.
                db.execSQL("CREATE TABLE booklist (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE, name TEXT, type INTEGER, downurl TEXT, resource_type INTEGER, resource_name TEXT, resource_id INTEGER, resource_version INTEGER, bookid INTEGER, class TEXT, cover TEXT, readposition TEXT, author TEXT)");
                db.execSQL("CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, position TEXT, summary TEXT, percent REAL, date INTEGER)");
                db.execSQL("CREATE TABLE highlight (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, positionS TEXT, positionE TEXT, summary TEXT, remark TEXT, color INTEGER, uniquecheck TEXT, style INTEGER, notetype INTEGER, chapterid INTEGER, paragraphid INTEGER, paragraphoffset INTEGER, chaptername TEXT)");
                // This table is made here for the store that works on it through getDatabase.
                db.execSQL("CREATE TABLE percentidea (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, chapterid INTEGER, chaptername TEXT, percent REAL, positionS TEXT, positionE TEXT, summary TEXT, remark TEXT, uniquecheck TEXT, style INTEGER, notetype INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DBAdapter getInstance() {
        if (sInstance == null) {
            // The first caller opens the database, and on first run also creates it.
            sInstance = new DBAdapter(APP.getAppContext());
        }
        return sInstance;
    }

    /** the database itself, for a store that keeps its own table in it (ideastore.PercentIdeaStore) */
    public SQLiteDatabase getDatabase() {
        // This is the one shared connection, so every store works on the same database.
        return db;
    }

    /** adds the book, or replaces the row of the same file; returns its id */
    public long insertBook(BookItem book) {
        ContentValues values = new ContentValues();
        values.put("path", book.mFile);
        values.put("name", book.mName);
        values.put("type", book.mType);
        values.put("downurl", book.mDownUrl);
        values.put("bookid", book.mBookID);
        values.put("class", book.mClass);
        values.put("cover", book.mCoverPath);
        values.put("readposition", book.mReadPosition);
        values.put("author", book.mAuthor);
        // CONFLICT_REPLACE deletes the old row with the same path and inserts a new one. The book
        // gets a new _id, and columns not put here, such as resource_type, become NULL. The id, or
        // -1 on failure, is also written into book.mID.
        book.mID = db.insertWithOnConflict("booklist", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return book.mID;
    }

    /** the book of this file, or null */
    public BookItem queryBook(String path) {
        // The path is bound as a selection argument, and SQLiteDatabase refuses a null bind value,
        // so callers pass a non-null path.
        Cursor cursor = db.query("booklist", new String[]{"_id", "name", "type", "downurl", "bookid", "class", "cover", "readposition", "author"}, "path=?", new String[]{path}, null, null, null);
        try {
            // No matching row gives null; the finally block closes the cursor on every path.
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookItem book = new BookItem();
            // Column indexes follow the projection above: 0 is _id and 8 is author.
            book.mID = cursor.getLong(0);
            book.mFile = path;
            book.mName = cursor.getString(1);
            book.mType = cursor.getInt(2);
            book.mDownUrl = cursor.getString(3);
            // A NULL bookid column reads as 0, the value reloadMarksAndNotes treats as having no
            // server id.
            book.mBookID = cursor.getInt(4);
            book.mClass = cursor.getString(5);
            book.mCoverPath = cursor.getString(6);
            book.mReadPosition = cursor.getString(7);
            book.mAuthor = cursor.getString(8);
            return book;
        } finally {
            cursor.close();
        }
    }

    public void deleteBook(String path) {
        // Deletes only the book row; bookmarks and highlights that point to the book stay in their
        // tables.
        db.delete("booklist", "path=?", new String[]{path});
    }

    /** the catalog columns (resource_type, resource_name, resource_id, resource_version) of the book with this id */
    public Cursor queryCatalogItemById(long id) {
        // The cursor is returned open, so the caller must close it.
        return db.query("booklist", new String[]{"resource_type", "resource_name", "resource_id", "resource_version"},
                "_id=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    public void deleteBook(long id) {
        db.delete("booklist", "_id=?", new String[]{String.valueOf(id)});
    }

    /** the reading position kept with the book of this id */
    public void updateReadPosition(long id, String position) {
        ContentValues values = new ContentValues();
        values.put("readposition", position);
        // An id that matches no row updates nothing and raises no error.
        db.update("booklist", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /** a book of the shelf has this server id */
    public boolean queryBookIDIsExist(int bookId) {
        Cursor cursor = db.query("booklist", new String[]{"_id"}, "bookid=?", new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            // True when at least one row has this server id, however many there are.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** how many issues of the magazine (resource type 1) with this resource id the shelf holds */
    public int queryMagazineCount(int resourceId) {
        // Counts the matching rows through the cursor's getCount, without reading any of them.
        Cursor cursor = db.query("booklist", new String[]{"_id"}, "resource_type=1 AND resource_id=?",
                new String[]{String.valueOf(resourceId)}, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** another row of the same server id, with another file (a backup of the book), or null */
    public BookItem queryBookIDWithoutPath(int bookId, String path) {
        // Finds another row with the same server id; its path is then loaded in full by a second
        // query through queryBook.
        Cursor cursor = db.query("booklist", new String[]{"path"}, "bookid=? AND path<>?",
                new String[]{String.valueOf(bookId), String.valueOf(path)}, null, null, null);
        try {
            // When several other rows share the id, only the first is used.
            return cursor.moveToFirst() ? queryBook(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** the default shelf has no class; any other class is a folder */
    public static boolean isFolderTypeBookShelf(String cls) {
        // Null and the empty string both mean the default shelf.
        return !TextUtils.isEmpty(cls);
    }

    // ---- bookmarks ----

    public long insertBookMark(BookMark mark) {
        ContentValues values = new ContentValues();
        values.put("bookid", mark.mBookID);
        values.put("position", mark.mPositon);
        values.put("summary", mark.mSummary);
        values.put("percent", mark.mPercent);
        values.put("date", mark.mDate);
        // A plain insert: each call adds a new row, even for a position already marked. The new
        // id, or -1 on failure, goes into mark.mID.
        mark.mID = db.insert("bookmark", null, values);
        return mark.mID;
    }

    public ArrayList<BookMark> queryBookMarks(long bookId) {
        ArrayList<BookMark> marks = new ArrayList<>();
        Cursor cursor = db.query("bookmark", new String[]{"_id", "position", "summary", "percent", "date"}, "bookid=?",
                new String[]{String.valueOf(bookId)}, null, null, "date DESC");
        try {
            while (cursor.moveToNext()) {
                BookMark mark = new BookMark();
                mark.mID = cursor.getLong(0);
                // bookid is not read back from the row; the argument is reused.
                mark.mBookID = bookId;
                mark.mPositon = cursor.getString(1);
                mark.mSummary = cursor.getString(2);
                mark.mPercent = cursor.getFloat(3);
                mark.mDate = cursor.getLong(4);
                marks.add(mark);
            }
        } finally {
            cursor.close();
        }
        return marks;
    }

    public void deleteBookMark(long id) {
        db.delete("bookmark", "_id=?", new String[]{String.valueOf(id)});
    }

    // ---- highlights ----

    private ContentValues highLightValues(BookHighLight light) {
        // Shared by insert and update, so both write the same columns; light.mIdea is read
        // directly and must not be null.
        ContentValues values = new ContentValues();
        values.put("bookid", light.bookId);
        values.put("positionS", light.positionS);
        values.put("positionE", light.positionE);
        values.put("summary", light.summary);
        values.put("remark", light.remark);
        values.put("color", light.color);
        values.put("uniquecheck", light.unique);
        values.put("style", light.style);
        values.put("notetype", light.mIdea.noteType);
        values.put("chapterid", light.mIdea.chapterId);
        values.put("paragraphid", light.mIdea.paragraphId);
        values.put("paragraphoffset", light.mIdea.paragraphOffset);
        values.put("chaptername", light.mIdea.chapterName);
        return values;
    }

    public long insertHighLight(BookHighLight light) {
        // The new row id is stored into light.id, which is what updateHighLight later matches on.
        light.id = db.insert("highlight", null, highLightValues(light));
        return light.id;
    }

    public void updateHighLight(BookHighLight light) {
        // A null highlight is ignored; otherwise its row is matched by light.id.
        if (light != null) {
            db.update("highlight", highLightValues(light), "_id=?", new String[]{String.valueOf(light.id)});
        }
    }

    public void deleteHighLight(long id) {
        db.delete("highlight", "_id=?", new String[]{String.valueOf(id)});
    }

    public BookHighLight queryHighLightByKeyID(long id) {
        // Reuses the general query; an id with no row gives null.
        ArrayList<BookHighLight> list = queryHighLights("_id=?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public BookHighLight queryHighLightByUnique(int bookId, String unique) {
        // When several rows of one book share the unique check, the one with the lowest _id is
        // returned, by the query's ordering.
        ArrayList<BookHighLight> list = queryHighLights("bookid=? AND uniquecheck=?", String.valueOf(bookId), String.valueOf(unique));
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<BookHighLight> queryHighLightsByBookID(long bookId) {
        return queryHighLights("bookid=?", String.valueOf(bookId));
    }

    private ArrayList<BookHighLight> queryHighLights(String where, String... args) {
        ArrayList<BookHighLight> list = new ArrayList<>();
        // Ordered by _id, so highlights come back in the order they were stored.
        Cursor cursor = db.query("highlight", new String[]{"_id", "bookid", "positionS", "positionE", "summary", "remark",
                "color", "uniquecheck", "style", "notetype", "chapterid", "paragraphid", "paragraphoffset", "chaptername"},
                where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                BookHighLight light = new BookHighLight();
                light.id = cursor.getLong(0);
                light.bookId = cursor.getLong(1);
                light.positionS = cursor.getString(2);
                light.positionE = cursor.getString(3);
                light.summary = cursor.getString(4);
                light.remark = cursor.getString(5);
                // hasRemark comes from the remark text, not from a column: a null or empty remark
                // means false.
                light.hasRemark = !TextUtils.isEmpty(light.remark);
                light.color = cursor.getInt(6);
                light.unique = cursor.getString(7);
                light.style = cursor.getLong(8);
                light.mIdea.noteType = cursor.getInt(9);
                light.mIdea.chapterId = cursor.getInt(10);
                light.mIdea.paragraphId = cursor.getInt(11);
                light.mIdea.paragraphOffset = cursor.getInt(12);
                light.mIdea.chapterName = cursor.getString(13);
                // The idea's notesId mirrors the highlight's row id, which ties the note to this
                // row.
                light.mIdea.notesId = light.id;
                list.add(light);
            }
        } finally {
            cursor.close();
        }
        // Never null; a query with no match gives an empty list.
        return list;
    }
}
