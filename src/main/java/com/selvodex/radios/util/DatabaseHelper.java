/*
 * Creates and versions the SQLite schema for the track store: a DATA_SOURCE table seeded with one
 * row from app resources, a TRACKS table, and a LAST_LISTENED table whose track_id points into
 * TRACKS. SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the
 * stored version is older than the requested one. An upgrade simply rebuilds everything from
 * scratch.
 */
package com.selvodex.radios.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvodex.radios.R;
import com.selvodex.radios.RadiosApp;

final class DatabaseHelper extends SQLiteOpenHelper {
  public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, null, version);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    ContentValues values = new ContentValues();

    String url = RadiosApp.getAppResources().getString(R.string.radios_url);
    int idxStart = RadiosApp.getAppResources().getInteger(R.integer.first_track);
    int idxEnd = RadiosApp.getAppResources().getInteger(R.integer.last_track);
    int maxQueue = RadiosApp.getAppResources().getInteger(R.integer.max_history_size);

    db.execSQL("CREATE TABLE DATA_SOURCE"
        + "(id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT NOT NULL, "
        + "FIRST_TRACK INTEGER NOT NULL, LAST_TRACK INTEGER NOT NULL, " + "MAX_HISTORY NOT NULL);");

    values.put("URL", url);
    values.put("FIRST_TRACK", idxStart);
    values.put("LAST_TRACK", idxEnd);
    values.put("MAX_HISTORY", maxQueue);

    // Seeds the single DATA_SOURCE row that TrackDatabase.getDataSource later reads back as a
    // Preset.
    db.insert("DATA_SOURCE", null, values);

    db.execSQL("CREATE TABLE TRACKS(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "FILE_NAME TEXT NOT NULL, ARTIST TEXT, ALBUM TEXT, TRACK TEXT, " +
        "POS INTEGER NOT NULL, VALID BOOLEAN NOT NULL CHECK (VALID IN (0,1)), " +
        "DURATION INTEGER NOT NULL);");

    db.execSQL("CREATE TABLE LAST_LISTENED" +
        "(id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER REFERENCES TRACKS(id));");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS DATA_SOURCE");
    db.execSQL("DROP TABLE IF EXISTS TRACKS");
    db.execSQL("DROP TABLE IF EXISTS LAST_LISTENED");
    
    // The drops must come first because onCreate uses plain CREATE TABLE, which fails if a table
    // already exists.
    onCreate(db);
  }
}
