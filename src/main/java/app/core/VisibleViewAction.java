/*
 * Click handler that sets whichever view was clicked to VISIBLE.
 */
package app.core;

import android.view.View;

import app.common.ui.ClickListener;

public class VisibleViewAction implements ClickListener {

	@Override
	public void onClick(View view) {
		view.setVisibility(View.VISIBLE);
	}

}
