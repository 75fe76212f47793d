/* Stand-in for BottomNavigationViewEx (not served here): only the members this app calls. */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * A BottomNavigationView with switches for its item animation, shifting and labels, and access
 * to each item's view and icon.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean textVisibility = true;
    private boolean shiftingMode = true;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ViewGroup getMenuViewGroup() {
        return (ViewGroup) getMenuView();
    }

    /**
     * With animation off the selected label is drawn at the unselected label's size, so
     * selecting an item no longer scales its label.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        ViewGroup menuView = getMenuViewGroup();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            TextView small = item.findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view);
            TextView large = item.findViewById(com.google.android.material.R.id.navigation_bar_item_large_label_view);
            if (small != null && large != null && !enable) {
                large.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, small.getTextSize());
            }
        }
        return this;
    }

    /** Shifting mode shows only the selected item's label. */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        shiftingMode = enable;
        applyLabelMode();
        return this;
    }

    /** Whether the selected item moves sideways to make room for its label. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Hides or shows every item's label. */
    public BottomNavigationViewEx setTextVisibility(boolean visibility) {
        textVisibility = visibility;
        applyLabelMode();
        return this;
    }

    private void applyLabelMode() {
        if (!textVisibility) {
            setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_UNLABELED);
        } else if (shiftingMode) {
            setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_AUTO);
        } else {
            setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        }
    }

    /** Height of the item row, in pixels. */
    public BottomNavigationViewEx setItemHeight(int height) {
        ViewGroup menuView = getMenuViewGroup();
        ViewGroup.LayoutParams lp = menuView.getLayoutParams();
        lp.height = height;
        menuView.setLayoutParams(lp);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            menuView.getChildAt(i).setMinimumHeight(height);
        }
        return this;
    }

    /** Icon size, in pixels. */
    public BottomNavigationViewEx setIconSize(int size) {
        setItemIconSize(size);
        return this;
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuViewGroup().getChildAt(position);
    }

    public ImageView getIconAt(int position) {
        return getBottomNavigationItemView(position)
                .findViewById(com.google.android.material.R.id.navigation_bar_item_icon_view);
    }
}
