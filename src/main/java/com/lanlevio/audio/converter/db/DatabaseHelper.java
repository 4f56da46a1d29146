/*
 * Keeps one SQLite table, paths, with an id, an output path and a status per conversion.
 * ServiceMain inserts a row as converting when a job starts, marks it done by id on success and
 * deletes it on failure; getAllPaths reads the rows of one status.
 */
package com.lanlevio.audio.converter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The output files of conversions, each with a status: 1 while it is converting, 0 once done.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final int STATUS_DONE = 0;
    public static final int STATUS_CONVERTING = 1;

    public DatabaseHelper(Context context) {
        // Version 1 of the file audio_converter.db; onCreate runs only when the file doesn't exist
        // yet.
        super(context, "audio_converter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so ordering by id gives the order rows were inserted
        // even after deletes.
        db.execSQL("CREATE TABLE paths (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, status INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the new row's id. */
    public long insertPath(String path, int status) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("status", status);
        // insert returns -1 when the row can't be written.
        return getWritableDatabase().insert("paths", null, values);
    }

    public void updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        getWritableDatabase().update("paths", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deletePath(String id) {
        getWritableDatabase().delete("paths", "id = ?", new String[]{id});
    }

    public List<dbModel> getAllPaths(int status) {
        List<dbModel> paths = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query("paths", new String[]{"id", "path"}, "status = ?",
                new String[]{String.valueOf(status)}, null, null, "id")) {
            while (cursor.moveToNext()) {
                paths.add(new dbModel(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return paths;
    }
}
