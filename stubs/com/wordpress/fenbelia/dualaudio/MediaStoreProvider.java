// Stand-in for the phone's media store, which Robolectric lacks: a provider for authority "media"
// on an in-memory SQLite database, answering only what MainActivity asks of it.
package com.wordpress.fenbelia.dualaudio;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, _data TEXT, album_art TEXT)");
        return true;
    }

    /** content://media/external/audio/{media|artists|albums}: songs, or one row per artist or album. */
    private static String table(Uri uri) {
        // Any other third path segment throws here, while the platform media store also serves
        // genres, playlists and further paths.
        switch (uri.getPathSegments().get(2)) {
            case "media": return "audio";
            case "artists": return "(SELECT MIN(_id) AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist)";
            case "albums": return "(SELECT album_id AS _id, album, MAX(album_art) AS album_art, artist"
                    + " FROM audio GROUP BY album_id)";
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /** content://media/external/audio/albumart/{album id}: that album's art file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.rawQuery("SELECT album_art FROM audio WHERE album_id = ? AND album_art IS NOT NULL",
                new String[] {uri.getLastPathSegment()})) {
            if (!c.moveToFirst()) throw new FileNotFoundException("No art for " + uri);
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing and returns 0, where the platform media store removes the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
