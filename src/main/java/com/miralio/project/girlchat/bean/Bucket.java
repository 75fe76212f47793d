package com.miralio.project.girlchat.bean;

import android.database.Cursor;

/**
 * One album row of the bucket cursor (app.imagepicker.BucketCursorLoader). The first row is the
 * "all" album with id "-1".
 */
public class Bucket {

    private final String id;
    private final String displayName;
    private final String coverPath;
    private final long count;

    public Bucket(String id, String displayName, String coverPath, long count) {
        this.id = id;
        this.displayName = displayName;
        this.coverPath = coverPath;
        this.count = count;
    }

    /**
     * Reads the row the cursor is on: bucket_id, bucket_display_name, uri (the cover, the
     * album's newest item) and count.
     */
    public static Bucket valueOf(Cursor cursor) {
        return new Bucket(
                cursor.getString(cursor.getColumnIndex("bucket_id")),
                cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                cursor.getString(cursor.getColumnIndex("uri")),
                cursor.getLong(cursor.getColumnIndex("count")));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * A content Uri as text; empty when the album is empty.
     */
    public String getCoverPath() {
        return coverPath;
    }

    public long getCount() {
        return count;
    }
}
