/*
 * Layout group that inflates its gift item layout into itself when constructed.
 */
package app.common.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lovesun.whistalk.R;

public class VideoGiftView extends RelativeLayout {

    public VideoGiftView(Context context) {
        super(context);
        inflate(getContext(), R.layout.video_gift_item, this);
    }

}
