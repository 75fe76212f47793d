/*
 * Static camera and video helpers: a camera feature check, a nearest-size picker for camera sizes,
 * creation of a MediaStore entry for a new MP4 recording under DCIM/GirlChat, and an MP4 rewrite
 * that drops sound tracks using mp4parser. The methods are independent and share no state.
 */
package com.miralio.project.girlchat.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class CameraUtils {

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Orders items by the non-negative distance from diff(), so Collections.min picks the item
     * closest to a target. The private constructor leaves only anonymous subclasses inside
     * CameraUtils.
     */
    public static abstract class ClosestComparator<T> implements Comparator<T> {
        private ClosestComparator() {}

        @Override
        public int compare(T left, T right) {
            return diff(left) - diff(right);
        }

        public abstract int diff(T size);
    }

    /**
     * 找出最接近指定宽高的尺寸
     */
    public static Camera.Size findClosestSize(List<Camera.Size> choices, final int width, final int height) {
        // Distance is the sum of the width and height gaps. For a 1280x720 target, 640x480 scores
        // 640+240=880 and 1280x720 scores 0, so 1280x720 wins. On a tie the first minimum met is
        // kept, and an empty list throws NoSuchElementException.
        return Collections.min(choices, new ClosestComparator<Camera.Size>() {
            @Override
            public int diff(Camera.Size size) {
                return Math.abs(width - size.width) + Math.abs(height - size.height);
            }
        });
    }

    /**
     * Returns null when external storage is not mounted, or below Android Q when the DCIM/GirlChat
     * folder cannot be made. Otherwise the path comes from the row the resolver inserts.
     */
    public static File createVideoFile(Context context) {
        String displayName;
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        // The timestamp has second resolution, so two calls within the same second produce the
        // same display name.
        displayName = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN).format(new Date());

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, placement is given as a relative path in the inserted values. Below Q,
            // the folder is created here before the insert.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/GirlChat");
        } else {
            String collectionPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            String dir = collectionPath + "/GirlChat/";
            File videoDirectory = new File(dir);
            if (!videoDirectory.exists() && !videoDirectory.mkdirs()) {
                Log.d("ShortVideo", "failed to create directory");
                return null;
            }
        }
        Uri videoCaptureUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        String filePath = null;
        Cursor cursor = context.getContentResolver().query(videoCaptureUri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // If the query yields no row or no DATA value, requireNonNull throws NullPointerException
        // instead of the method returning null.
        file = new File(Objects.requireNonNull(filePath));
        return file;
    }

    public static void  stripAudioTracks(String input,String output) throws IOException {
        Movie movie;

        movie = MovieCreator.build(input);
        List<Track> oldTracks = movie.getTracks();
        List<Track> newTracks = new ArrayList<>();

        for (Track track : oldTracks) {
            // "soun" is the MP4 handler type for audio, so every other track, video included, is
            // kept.
            if (!"soun".equals(track.getHandler())) {
                newTracks.add(track);
            }
        }

        movie.setTracks(newTracks);
        // The stream is closed in finally even when building or writing the container throws.
        FileOutputStream outputStream = new FileOutputStream(output);
        try {
            new DefaultMp4Builder().build(movie).writeContainer(outputStream.getChannel());
        } finally {
            outputStream.close();
        }
    }
}
