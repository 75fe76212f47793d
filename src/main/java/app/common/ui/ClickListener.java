/*
 * Single-method callback receiving the clicked View, so a lambda can implement it.
 */
package app.common.ui;

import android.view.View;

public interface ClickListener {

    void onClick(final View view);
}
