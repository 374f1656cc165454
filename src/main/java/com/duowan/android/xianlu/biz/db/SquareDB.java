/*
 * Caches lists of HomeItem rows in square_table of the LocalDB database, grouped by an owner tag.
 * insert appends one row per item under a tag, and delete removes every row with that tag. query
 * reads a tag's rows back into new HomeItem objects and skips rows whose width or height is not
 * positive.
 */
package com.duowan.android.xianlu.biz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.duowan.android.xianlu.biz.home.HomeItem;
import com.duowan.android.xianlu.util.LocalDB;

import java.util.ArrayList;
import java.util.List;

public class SquareDB extends LocalDB {
    public static final String TABLES_NAME = "square_table";

    public SquareDB(Context context) {
        super(context);
        Log.e("BLOG DB", "create database");
    }

    /**
     * Rows are only appended, so call delete(tag) first to replace a tag's list; otherwise query
     * returns old and new items together. Errors, including a null list, are printed, and rows
     * inserted before the failure remain.
     */
    public void insert(String tag, List<HomeItem> lst) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (HomeItem item : lst) {
                ContentValues cv = new ContentValues();
                cv.put("owner", tag);
                cv.put("blogId", item.blogId);
                cv.put("url", item.url);
                cv.put("width", item.width);
                cv.put("height", item.height);
                cv.put("content", item.content);
                cv.put("type", item.type);
                db.insert(TABLES_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String tag) {
        // A null tag becomes the text "null", which does not match rows inserted with a null
        // owner, since those hold SQL NULL. Unlike insert and query, this method does not catch
        // exceptions.
        getWritableDatabase().execSQL("delete from " + TABLES_NAME + " where owner=?", new Object[]{String.valueOf(tag)});
    }

    public List<HomeItem> query(String tag) {
        List<HomeItem> lstItems = new ArrayList<HomeItem>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Rows whose width or height is 0 or less are filtered out here.
            Cursor cur = db.rawQuery("select * from " + TABLES_NAME + " where owner=?" + " and " + "width>0" + " and " + "height>0", new String[]{String.valueOf(tag)});
            // moveToFirst plus the count check keeps an empty result from reading row data, so the
            // list comes back empty.
            cur.moveToFirst();
            if (cur.getCount() > 0)
                do {
                    HomeItem item = new HomeItem();
                    // Columns are read by position, so columns 2 to 7 of the table must be blogId,
                    // url, width, height, content and type, in that order.
                    item.blogId = cur.getString(2);
                    item.url = cur.getString(3);
                    item.width = cur.getInt(4);
                    item.height = cur.getInt(5);
                    item.content = cur.getString(6);
                    item.type = cur.getInt(7);
                    lstItems.add(item);
                } while (cur.moveToNext());
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception, the items read so far are returned, possibly an empty list but never
        // null.
        return lstItems;
    }
}
