/*
 * Binds each cursor row, read as a Bucket, into an album list item showing its name, item count
 * and cover image. As CursorAdapter requires, newView inflates the item layout and bindView fills
 * it.
 */
package app.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralio.project.girlchat.bean.Bucket;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

public class BucketAdapter extends CursorAdapter {
    public BucketAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Bucket bucket = Bucket.valueOf(cursor);
        ((TextView) view.findViewById(R.id.album_name)).setText(bucket.getDisplayName());
        ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(bucket.getCount()));
        // thumbnail(0.5f) first shows the cover at half size while the full image loads.
        GlideProvider.with(context)
                .load(bucket.getCoverPath())
                .thumbnail(0.5f)
                .into((ImageView) view.findViewById(R.id.album_cover));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.image_picker_bucket_item, parent, false);
    }
}
