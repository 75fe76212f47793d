/*
 * Describes one media item from external storage: its content Uri, MIME type, row id, two
 * timestamps, and whether it is a video or an image. When parceled, instances are rebuilt through
 * the six-argument constructor rather than by setting fields.
 */
package com.miralio.project.girlchat.bean;

import android.net.Uri;

import androidx.annotation.Keep;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

/**
 * Helper wrapper class for external storage media item (video, photo...)
 */
@Parcel
@Keep
public class MediaStoreData {

  public enum Type {
    VIDEO,
    IMAGE
  }

  public long rowId;
  public Uri uri;
  public String mimeType;
  public Type type;
  public long dateTaken, dateModified;

  /**
   * Leaves rowId, dateTaken and dateModified at 0 and type null. Parceling such an instance writes
   * null for type and reads it back as null.
   */
  public MediaStoreData(Uri uri, String mimeType) {
    this.uri = uri;
    this.mimeType = mimeType;
  }

  /**
   * The constructor used when reading from a Parcel. The wrapper passes the six values in exactly
   * this parameter order.
   */
  @ParcelConstructor
  public MediaStoreData(long rowId, Uri uri, String mimeType, long dateTaken,
      long dateModified, Type type) {
    this.rowId = rowId;
    this.uri = uri;
    this.dateModified = dateModified;
    this.mimeType = mimeType;
    this.type = type;
    this.dateTaken = dateTaken;
  }

  public long getDateModified() {
    return dateModified;
  }

  public long getDateTaken() {
    return dateTaken;
  }

  public String getMimeType() {
    return mimeType;
  }

  public long getRowId() {
    return rowId;
  }

  public Type getType() {
    return type;
  }

  public Uri getUri() {
    return uri;
  }
}
