/* Stand-in for BadgeView (q.rorbin, not served here): only the members this app calls. */
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;
import android.view.View;

/** A badge drawn over a target view; every setter returns the badge for chaining. */
public interface Badge {

    Badge bindTarget(View view);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeBackground(Drawable drawable);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeText(String badgeText);
}
