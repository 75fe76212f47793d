package app.client.shared.core.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miralio.project.girlchat.bean.Message;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.List;

import app.util.AppInfo;

/**
 * Date headers in the chat list: above the first message of each day (in the device's zone) a
 * line with that day, e.g. "2024/01/31", is drawn. messages must be the adapter's own list, so
 * the headers follow its changes.
 */
public class MessageItemDecoration extends RecyclerView.ItemDecoration {

    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private final List<Message> messages;
    private final int headerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MessageItemDecoration(Context context, List<Message> messages) {
        this.messages = messages;
        this.headerHeight = (int) AppInfo.dpToPx(context, 32);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * True for the first message and for each one on a later day than the message before it.
     */
    public boolean startsDay(int position) {
        if (position < 0 || position >= messages.size()) {
            return false;
        }
        return position == 0
                || !messages.get(position).getDate().equals(messages.get(position - 1).getDate());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (startsDay(parent.getChildAdapterPosition(view))) {
            outRect.top += headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float centerX = parent.getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsDay(position)) {
                continue;
            }
            // Centred in the gap above the item; the gap is headerHeight above the item's top
            // margin edge.
            float gapCenter = child.getTop() - headerHeight / 2f;
            float baseline = gapCenter - (metrics.ascent + metrics.descent) / 2f;
            c.drawText(messages.get(position).getDate().format(DATE_FORMAT), centerX, baseline, paint);
        }
    }
}
