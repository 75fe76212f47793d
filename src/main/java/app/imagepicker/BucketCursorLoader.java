/*
 * Queries MediaStore files for JPEG images, MP4 videos or both, within size and duration limits
 * and sorted by date taken, and turns the rows into an album list. loadInBackground counts rows
 * per bucket and emits one row per distinct bucket, using the first row seen as its cover. It then
 * prepends an all-items row whose count is the total. The result is a MergeCursor over those two
 * in-memory cursors that also closes the underlying query cursor, so the query cursor stays open
 * until the caller closes the result.
 */
package app.imagepicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BucketCursorLoader extends CursorLoader {
    public static final String ALL_BUCKET_ID = String.valueOf(-1);
    public static final String ALL_ID = String.valueOf(-1);
    /**
     * Column layout of every row returned by loadInBackground: id, bucket id, display name, cover
     * uri string and item count.
     */
    public static final String[] BUCKET_COLUMNS = {"_id", "bucket_id", "bucket_display_name", "uri", "count"};
    // media_type 1 is an image, 3 is a video
    public static final String[] IMAGE_ARGS = {String.valueOf(1), "image/jpeg"};
    /**
     * Images must be non-empty and under 20971520 bytes (20 MiB). Videos must be non-empty, under
     * 104857600 bytes (100 MiB), and have a duration under 31000. The four placeholders are filled
     * in order by IMAGE_OR_VIDEO_ARGS.
     */
    public static final String IMAGE_OR_VIDEO_SELECTION = java.lang.String.format("( %s = ? AND %s = ? AND %s < 20971520 AND %s > 0) OR ( %s = ? AND %s = ? AND %s < 104857600 AND %s > 0 AND %s < 31000)", new Object[]{"media_type", "mime_type", "_size", "_size", "media_type", "mime_type", "_size", "_size", "duration"});
    public static final String[] IMAGE_OR_VIDEO_ARGS = {String.valueOf(1), "image/jpeg", String.valueOf(3), "video/mp4"};
    public static final String IMAGE_SELECTION = java.lang.String.format("%s = ? AND %s = ? AND %s < 20971520 AND %s > 0", new Object[]{"media_type", "mime_type", "_size", "_size"});
    public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");
    public static final String[] QUERY_COLUMNS = {"_id", "bucket_id", "bucket_display_name"};
    public static final String[] VIDEO_ARGS = {String.valueOf(3), "video/mp4"};
    /**
     * Video-only selection: the same size bound as the combined selection, but the duration must
     * be under 11000.
     */
    public static final String VIDEO_SELECTION = java.lang.String.format("%s = ? AND %s = ? AND %s < 104857600 AND %s > 0 AND %s < 11000", new Object[]{"media_type", "mime_type", "_size", "_size", "duration"});

    public BucketCursorLoader(@NonNull Context context, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Rows are sorted by date taken, descending, so loadInBackground's first row per bucket is
        // that bucket's latest by that column.
        super(context, EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken DESC");
    }

    // type 1 loads images only, 2 videos only, anything else both
    public static CursorLoader create(Context context, int type) {
        if (type == 1) {
            return new BucketCursorLoader(context, QUERY_COLUMNS, IMAGE_SELECTION, IMAGE_ARGS);
        }
        if (type == 2) {
            return new BucketCursorLoader(context, QUERY_COLUMNS, VIDEO_SELECTION, VIDEO_ARGS);
        }
        return new BucketCursorLoader(context, QUERY_COLUMNS, IMAGE_OR_VIDEO_SELECTION, IMAGE_OR_VIDEO_ARGS);
    }

    /**
     * Advances the cursor from its current position to the end, so it counts every row only when
     * called before the cursor has moved. loadInBackground calls moveToFirst afterwards to rewind.
     */
    public final Map<Integer, Integer> countByBucket(@NonNull Cursor cursor) {
        Map<Integer, Integer> map = new HashMap<>();
        while (cursor.moveToNext()) {
            int bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
            Integer bucketCount = map.get(Integer.valueOf(bucketId));
            map.put(Integer.valueOf(bucketId), Integer.valueOf(bucketCount == null ? 1 : bucketCount + 1));
        }
        return map;
    }

    public final Uri getUri(Cursor cursor) {
        // The id is read as an int and widened to long before being appended to the files content
        // uri.
        return ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, (long) cursor.getInt(cursor.getColumnIndex("_id")));
    }

    @Override
    public Cursor loadInBackground() {
        String coverUri;
        Uri firstUri;
        int index;
        Cursor cursor = super.loadInBackground();
        MatrixCursor allBucketCursor = new MatrixCursor(BUCKET_COLUMNS);
        MatrixCursor bucketCursor = new MatrixCursor(BUCKET_COLUMNS);
        if (cursor != null) {
            Map<Integer, Integer> countByBucket = countByBucket(cursor);
            // Example: buckets A, B, A in query order give counts A=2 and B=1. That produces rows
            // A and B, with the first and second items as their covers, and an index of 3.
            if (cursor.moveToFirst()) {
                firstUri = getUri(cursor);
                Set addedBuckets = new HashSet();
                index = 0;
                do {
                    int bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
                    // Only the first row of each bucket, in query order, becomes that bucket's
                    // row.
                    if (!addedBuckets.contains(Integer.valueOf(bucketId))) {
                        int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                        String displayName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                        Uri mediaUri = getUri(cursor);
                        Integer count = countByBucket.get(Integer.valueOf(bucketId));
                        if (count != null) {
                            // index adds each bucket's count once, so it ends as the total number
                            // of rows.
                            index += count;
                        }
                        bucketCursor.addRow(new String[]{String.valueOf(mediaId), String.valueOf(bucketId), displayName, mediaUri.toString(), String.valueOf(count)});
                        addedBuckets.add(Integer.valueOf(bucketId));
                    }
                } while (cursor.moveToNext());
            } else {
                index = 0;
                firstUri = null;
            }
        } else {
            firstUri = null;
            index = 0;
        }
        // An empty or null query result still yields the all-items row, with an empty cover and a
        // count of 0.
        if (firstUri != null) {
            coverUri = firstUri.toString();
        } else {
            coverUri = "";
        }
        // The first row is the bucket holding every item
        allBucketCursor.addRow(new String[]{ALL_ID, ALL_BUCKET_ID, "\u5168\u90e8", coverUri, String.valueOf(index)});
        // The query cursor carries the loader's content observer, so it is closed with the result.
        return new MergeCursor(new Cursor[]{allBucketCursor, bucketCursor}) {
            @Override
            public void close() {
                // super.close closes both in-memory cursors before the query cursor is closed.
                super.close();
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
    }
}
