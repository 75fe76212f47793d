/*
 * Loads JPEG images and MP4 videos from the device's shared media store on a background thread,
 * either across all folders or within one bucket, and passes the list to the loader's consumer.
 * loadInBackground picks an image query, a video query or both according to filter. Each query
 * builds its selection and argument array from bucketId (and, for videos, duration) and runs the
 * shared query method, which turns cursor rows into MediaStoreData items. While the loader is
 * started, a content observer on the image and video collections makes media changes trigger a
 * fresh load; the observer is dropped on abandon or reset.
 */
package com.miralio.project.girlchat.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.miralio.project.girlchat.bean.MediaStoreData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreDataLoader extends AsyncTaskLoader<List<MediaStoreData>> {

    private static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE};
    /**
     * Placeholders are filled in order by IMAGE_SELECTION_ARGS: the MIME type must equal the first
     * value, and the size must lie strictly between the second and third, so zero-byte files are
     * excluded.
     */
    private static final String IMAGE_SELECTION = String.format("%s = ? AND %s > ? AND %s < ?", MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.SIZE);
    private static final String[] IMAGE_SELECTION_ARGS = {"image/jpeg", "0", "20971520"};
    /**
     * Same filter with a bucket match in front, so its arguments must start with the bucket id, as
     * getImageSelectionArgs builds them.
     */
    private static final String IMAGE_BY_BUCKET_SELECTION = String.format("%s = ? AND %s = ? AND %s > ? AND %s < ?", MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.SIZE);
    /**
     * Adds a strict upper bound on DURATION, so the arguments must come in this order: MIME type,
     * duration limit, then the two size bounds.
     */
    private static final String VIDEO_SELECTION = String.format("%s = ? AND %s < ? AND %s > ? AND %s < ?", MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.SIZE);
    private static final String[] VIDEO_SELECTION_ARGS = {"video/mp4", "31000", "0", "104857600"};
    private static final String VIDEO_BY_BUCKET_SELECTION = String.format("%s = ? AND %s = ? AND %s < ? AND %s > ? AND %s < ?", MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.SIZE);
    private String bucketId;
    /**
     * Keeps the observer from being registered twice, since onStartLoading calls
     * registerContentObserver on every start.
     */
    private boolean observerRegistered = false;
    /**
     * Exclusive upper bound checked against the video DURATION column; for example, 31000 keeps
     * only rows whose duration is below 31000.
     */
    private int duration;
    /**
     * When an observed media URI changes, this observer marks the loader's content as changed.
     * That reloads at once while started, or is picked up at the next start through
     * takeContentChanged.
     */
    private final Loader<List<MediaStoreData>>.ForceLoadContentObserver forceLoadContentObserver = new ForceLoadContentObserver();
    private List<MediaStoreData> cached;
    private int filter;

    public MediaStoreDataLoader(Context context, String bucketId, int filter, int duration) {
        super(context);
        this.bucketId = bucketId;
        this.filter = filter;
        this.duration = duration;
    }

    /**
     * If bucket id is -1 then returns IMAGE_SELECTION as selection, otherwise returns
     * IMAGE_BY_BUCKET_SELECTION, which also filters by bucket id.
     *
     * @param bucketId Bucket id of a folder or -1.
     * @return Selection statement.
     */
    private static String getImageSelection(String bucketId) {
        return "-1".equals(bucketId) ? IMAGE_SELECTION : IMAGE_BY_BUCKET_SELECTION;
    }

    /**
     * If bucket id is -1 then returns IMAGE_SELECTION_ARGS as selection arguments, otherwise
     * returns selection arguments that start with the bucket id, matching IMAGE_BY_BUCKET_SELECTION.
     *
     * @param bucketId Bucket id of a folder or -1.
     * @return Selection arguments.
     */
    private static String[] getImageSelectionArgs(String bucketId) {
        return "-1".equals(bucketId) ? IMAGE_SELECTION_ARGS : new String[]{bucketId, "image/jpeg", "0", "20971520"};
    }

    private static String getVideoSelection(String bucketId) {
        return "-1".equals(bucketId) ? VIDEO_SELECTION : VIDEO_BY_BUCKET_SELECTION;
    }

    private static String[] getVideoSelectionArgs(String bucketId, int duration) {
        // Placeholders line up one-for-one with the chosen selection: bucket "-1" gives four
        // values, and any other bucket gives five with the bucket id first.
        return "-1".equals(bucketId) ? new String[]{"video/mp4", String.valueOf(duration), "0", "104857600"} : new String[]{bucketId, "video/mp4", String.valueOf(duration), "0", "104857600"};
    }

    /**
     * Orders media store data by date taken, newest first.
     *
     * @param lhs Media store data.
     * @param rhs Media store data.
     * @return A negative integer, zero, or a positive integer as the first argument was taken
     * later than, at the same time as, or earlier than the second.
     */
    public static int compareByDateTakenDesc(MediaStoreData lhs, MediaStoreData rhs) {
        // Arguments are swapped so larger timestamps come first; for lhs 200 and rhs 100,
        // Long.compare(100, 200) is negative, so lhs sorts ahead.
        return Long.compare(rhs.getDateTaken(), lhs.getDateTaken());
    }

    private List<MediaStoreData> query(Uri externalContentUri, String[] projection, String selection, String[] selectionArgs, String mediaColumnSortOrder, String mediaColumnId, String mediaColumnDateTaken, String mediaColumnDateModified, String mediaColumnMimeType, MediaStoreData.Type type) {
        List<MediaStoreData> mediaStoreDataList = new ArrayList<>();
        // The provider sorts on the given column, newest first; a null cursor gives an empty list
        // rather than an error.
        Cursor cursor = getContext().getContentResolver().query(externalContentUri, projection, selection, selectionArgs, mediaColumnSortOrder + " DESC");
        if (cursor == null) {
            return mediaStoreDataList;
        }
        try {
            int idColumn = cursor.getColumnIndexOrThrow(mediaColumnId);
            int dateTakenColumn = cursor.getColumnIndexOrThrow(mediaColumnDateTaken);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(mediaColumnDateModified);
            // Unlike the three lookups above, this one does not throw when the column is absent.
            int mimeTypeColumn = cursor.getColumnIndex(mediaColumnMimeType);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                long dateTaken = cursor.getLong(dateTakenColumn);
                String mimeType = cursor.getString(mimeTypeColumn);
                long dateModified = cursor.getLong(dateModifiedColumn);

                // Each item's content URI is the collection URI with the row id appended; for
                // example, id 42 becomes ".../42" under the external collection.
                MediaStoreData data = new MediaStoreData(id, Uri.withAppendedPath(externalContentUri, Long.toString(id)), mimeType, dateTaken, dateModified, type);
                mediaStoreDataList.add(data);
            }
        } finally {
            cursor.close();
        }
        return mediaStoreDataList;
    }

    private List<MediaStoreData> queryImages() {
        return query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                getImageSelection(bucketId),
                getImageSelectionArgs(bucketId),
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStoreData.Type.IMAGE);
    }

    private List<MediaStoreData> queryVideos() {
        // Rows come from the video collection and are tagged VIDEO; only this query carries the
        // duration limit.
        return query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                getVideoSelection(bucketId),
                getVideoSelectionArgs(bucketId, duration),
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStoreData.Type.VIDEO);
    }

    private void registerContentObserver() {
        if (!observerRegistered) {
            ContentResolver contentResolver = getContext().getContentResolver();
            // notifyForDescendants is false, so only notifications on these collection URIs
            // themselves, not on item URIs below them, trigger reloads.
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, forceLoadContentObserver);
            contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, forceLoadContentObserver);
            observerRegistered = true;
        }
    }

    private void unregisterContentObserver() {
        if (observerRegistered) {
            observerRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(forceLoadContentObserver);
        }
    }

    @Override
    public void onAbandon() {
        super.onAbandon();
        unregisterContentObserver();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Cancels any running load before dropping the cache and the observer, so a reset loader
        // holds no data and gets no more change notifications.
        onStopLoading();
        cached = null;
        unregisterContentObserver();
    }

    @Override
    public void onStartLoading() {
        // A cached list, when present, is delivered at once; a reload still runs if content
        // changed while stopped or if nothing is cached.
        if (cached != null) {
            deliverResult(cached);
        }
        if (takeContentChanged() || cached == null) {
            forceLoad();
        }
        registerContentObserver();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(List<MediaStoreData> data) {
        // Results that arrive after a reset are dropped, and those that arrive while stopped are
        // not passed on.
        if (isReset()) {
            return;
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<MediaStoreData> loadInBackground() {
        // 1: images only, 2: videos only, otherwise both
        if (filter == 1) {
            return queryImages();
        } else if (filter == 2) {
            return queryVideos();
        }
        // Images and videos come from separate queries, each already newest-first, so the merged
        // list is sorted again by date taken to interleave them.
        List<MediaStoreData> imageList = queryImages();
        imageList.addAll(queryVideos());
        Collections.sort(imageList, MediaStoreDataLoader::compareByDateTakenDesc);
        return imageList;
    }
}
