/*
 * Wraps the SQLite store of tracks, the playlist source and the last-listened pointer behind a
 * semaphore-guarded open/close pair. A caller must call open, which takes the single permit and
 * opens the database through DatabaseHelper, before any query, and close afterwards to release it.
 * A second open blocks until then. Tracks keep playlist order in the POS column: inserts go after
 * the highest POS or before the lowest, and next/previous look up the neighbouring POS.
 */
package com.selvodex.radios.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.selvodex.radios.R;
import com.selvodex.radios.RadiosApp;
import com.selvodex.radios.track.Preset;
import com.selvodex.radios.track.Track;

import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public final class TrackDatabase {
  /**
   * Read once at class load; raising it makes DatabaseHelper.onUpgrade wipe and recreate all
   * tables.
   */
  final static int dbVersion = RadiosApp.getAppResources().getInteger(R.integer.db_version);
  /**
   * The order matters: cursorToTrack reads columns by index 0 to 7, and lastListenedQuery selects
   * them in this same order.
   */
  private static final String[] trackColumns = new String[] { 
    "id", "FILE_NAME", "ARTIST", "ALBUM", "TRACK", "POS", "VALID", "DURATION" 
  };
  /**
   * Joining with ", TRACKS." and prefixing "TRACKS." yields "TRACKS.id, TRACKS.FILE_NAME, ...
   * TRACKS.DURATION", so the joined row has the column layout cursorToTrack expects.
   */
  private static final String lastListenedQuery = "SELECT TRACKS."+
      TextUtils.join(", TRACKS.", trackColumns) +" FROM LAST_LISTENED INNER JOIN TRACKS "+
      "ON TRACKS.id=LAST_LISTENED.track_id";

  /**
   * One permit means only one open TrackDatabase at a time; fairness hands the permit to waiting
   * callers in arrival order.
   */
  private final Semaphore dbLock = new Semaphore(1, true);
  
  private SQLiteDatabase database;
  private Context context;
  private DatabaseHelper databaseHelper;
  
  public TrackDatabase(Context context) {
    this.context = context;
  }
  
  /**
   * Maps one row by column position; any non-zero VALID becomes true.
   */
  private static Track cursorToTrack(Cursor cursor) {
    long id = cursor.getLong(0);
    String url = cursor.getString(1);
    String artist = cursor.getString(2);
    String album = cursor.getString(3);
    String title = cursor.getString(4);
    int pos = cursor.getInt(5);
    boolean valid = cursor.getInt(6) == 0 ? false : true;
    long duration = cursor.getLong(7);
    
    Track track = new Track(url, artist, album, title, duration);
    track.setId(id);
    track.setIndex(pos);
    track.setValid(valid);
    
    return track;
  }
  
  /**
   * The selector is a raw WHERE clause without bound arguments; a query matching nothing returns
   * an empty list.
   */
  private LinkedList queryTracks(String selector) {
    LinkedList tracks = new LinkedList();
    
    Cursor cursor = null;
    cursor = database.query("TRACKS", trackColumns, selector, null, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          Track track = cursorToTrack(cursor);
          tracks.add(track);
        } while (cursor.moveToNext());
      }
    }
    cursor.close();
    
    return tracks;
  }
  
  public final TrackDatabase open() {
    try {
      dbLock.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    databaseHelper = new DatabaseHelper(context, "radios.db", null, dbVersion);
    try {
      // If opening for writing throws, a read-only handle is kept instead.
      database = databaseHelper.getWritableDatabase();
    } catch(SQLiteException exception) {
      database = databaseHelper.getReadableDatabase();
    }
    
    return this;
  }
  
  public final LinkedList getTracksById(long id) {
    return queryTracks("id="+id);
  }
  
  public final LinkedList getTracksByFileName(String fileName) {
    // String.valueOf turns a null name into the text "null", and sqlEscapeString quotes it so it
    // is compared as a string literal.
    return queryTracks("FILE_NAME="+ DatabaseUtils.sqlEscapeString(String.valueOf(fileName)));
  }
  
  /**
   * Appends at the end of the playlist: with a highest POS of 4 the new row gets 5, and an empty
   * table starts at 0. Returns the new row id, or -1 if SQLite rejects the insert.
   */
  public final long insertTrack(Track track) {
    ContentValues values = new ContentValues();
    Track lastTrack = getLastTrack();

    values.put("FILE_NAME", track.getUrl());
    values.put("ARTIST", track.getArtist());
    values.put("ALBUM", track.getAlbum());
    values.put("TRACK", track.getTitle());
    // specifies position of new track - next index after the last one
    values.put("POS", (lastTrack != null) ? (lastTrack.getIndex() + 1) : 0);
    values.put("VALID", track.isValid());
    values.put("DURATION", track.getDuration());
    
    long id = database.insert("TRACKS", null, values);
    
    return id;
  }
  
  /**
   * Prepends before the lowest POS, so POS values can go negative: a first POS of 0 gives the new
   * row -1.
   */
  public final long insertTrackFirst(Track track) {
    ContentValues values = new ContentValues();
    Track firstTrack = getFirstTrack();

    values.put("FILE_NAME", track.getUrl());
    values.put("ARTIST", track.getArtist());
    values.put("ALBUM", track.getAlbum());
    values.put("TRACK", track.getTitle());
    // position of new track - index before the first one
    values.put("POS", (firstTrack != null) ? (firstTrack.getIndex() - 1) : 0);
    values.put("VALID", track.isValid());
    values.put("DURATION", track.getDuration());
    
    long id = database.insert("TRACKS", null, values);
    
    return id;
  }
  
  /**
   * Must follow open, since it releases the permit that open took.
   */
  public final void close() {
    databaseHelper.close();
    dbLock.release();
  }
  
  /**
   * Returns null when DATA_SOURCE has no rows.
   */
  public final Preset getDataSource() {
    Preset dataSource = null;
    String table = "DATA_SOURCE";
    String[] columns = new String[] { "id", "URL", "FIRST_TRACK", "LAST_TRACK", "MAX_HISTORY" };
    
    Cursor cursor = database.query(table, columns, null, null, null, null, null);
    if (cursor != null) {
      /*
       * Only the first row of the cursor is read; the DATA_SOURCE table
       * is expected to hold a single row.
       */
      if (cursor.moveToFirst()) {
        long id = cursor.getLong(0);
        String url = cursor.getString(1);
        int idxStart = cursor.getInt(2);
        int idxEnd = cursor.getInt(3);
        int maxQueue = cursor.getInt(4);
        
        dataSource = new Preset(id, url, idxStart, idxEnd, maxQueue);
      }
      cursor.close();
    }
    
    return dataSource;
  }
  
  /**
   * POS is not written, so an update never moves a track in the playlist.
   */
  public final void updateTrack(Track track) {
    ContentValues values = new ContentValues();

    values.put("FILE_NAME", track.getUrl());
    values.put("ARTIST", track.getArtist());
    values.put("ALBUM", track.getAlbum());
    values.put("TRACK", track.getTitle());
    values.put("VALID", track.isValid());
    values.put("DURATION", track.getDuration());

    int rVal = database.update("TRACKS", values, "id=" + track.getId(), null);
    // An id matching no row updates nothing and passes silently; only more than one changed row
    // throws.
    if ((rVal != 0) && (rVal > 1)) {
      throw new InvalidParameterException("Primary key constraints for TRACKS table are violated!\n"+
          "Track with id "+ track.getId() +" is not unique!");
    }
  }
  
  /**
   * Rows sorted by ascending POS, so the last row holds the highest position; null if TRACKS is
   * empty.
   */
  public final Track getLastTrack() {
    Track track = null;
    Cursor cursor = database.query("TRACKS", trackColumns, null, null, null, null, "POS");
    if (cursor.moveToLast()) {
      track = cursorToTrack(cursor);
    }
    
    cursor.close();

    return track;
  }

  /**
   * Looks up the track at the current POS plus one, e.g. 3 gives 4. If no track sits there,
   * getLast on the empty list throws NoSuchElementException.
   */
  public final Track getNextTrack(Track curTrack) {
    LinkedList tracks = queryTracks("POS="+ (curTrack.getIndex() + 1));

    return (Track)tracks.getLast();
  }
  
  /**
   * The first row by ascending POS is the lowest position; null if TRACKS is empty.
   */
  public final Track getFirstTrack() {
    Track track = null;
    
    Cursor cursor = database.query("TRACKS", trackColumns, null, null, null, null, "POS");
    
    if (cursor.moveToFirst()) {
      track = cursorToTrack(cursor);
    }
    
    cursor.close();
    
    return track;
  }
  
  /**
   * Looks up the track at the current POS minus one. If none exists, getFirst throws
   * NoSuchElementException.
   */
  public final Track getPreviousTrack(Track curTrack) {
    LinkedList tracks = queryTracks("POS="+ (curTrack.getIndex() - 1));

    return (Track)tracks.getFirst();
  }
  
  /**
   * Clearing the table before the insert keeps at most one row, so the pointer always names the
   * latest track. Returns the new row id.
   */
  public final long setLastListenedTrack(Track track) {
    ContentValues values = new ContentValues();
    values.put("track_id", track.getId());

    database.delete("LAST_LISTENED", null, null);
    
    return database.insert("LAST_LISTENED", null, values);
  }
  
  /**
   * The inner join drops a pointer whose track row no longer exists, so that case returns null
   * just like an empty table.
   */
  public final Track getLastListenedTrack() {
    Track track = null;
    
    Cursor cursor = database.rawQuery(lastListenedQuery, null);
    if (cursor.moveToFirst()) {
      track = cursorToTrack(cursor);
    }
    
    cursor.close();
        
    return track;
  }
}
