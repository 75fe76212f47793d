/*
 * Fills NicknameAndAgeFragment's seven view fields from the inflated layout and routes the next
 * button to onClick through a debouncing listener. The age buttons are bound only as fields here;
 * their touch handling is set up by the fragment in onViewCreated. unbind nulls every field it set
 * and detaches the click listener, and the cleared target works as a guard, so a second call
 * throws IllegalStateException.
 */
package com.miralio.project.girlchat.start.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class NicknameAndAgeFragment_ViewBinding implements Unbinder {
  public NicknameAndAgeFragment target;

  public View nextView;

  @UiThread
  public NicknameAndAgeFragment_ViewBinding(final NicknameAndAgeFragment target, View source) {
    this.target = target;

    View view;
    target.edit_nickname = Utils.findRequiredViewAsType(source, R.id.edit_nickname, "field 'edit_nickname'", EditText.class);
    target.tv_limit = Utils.findRequiredViewAsType(source, R.id.tv_limit, "field 'tv_limit'", TextView.class);
    target.tv_age = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'tv_age'", TextView.class);
    target.ib_sub = Utils.findRequiredViewAsType(source, R.id.ib_sub, "field 'ib_sub'", ImageButton.class);
    target.ib_add = Utils.findRequiredViewAsType(source, R.id.ib_add, "field 'ib_add'", ImageButton.class);
    // layout is bound as a plain View with no cast, since the fragment only asks it to take focus.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    // The next button is looked up once and kept in nextView so that unbind can still reach it
    // after the fragment's field is nulled.
    view = Utils.findRequiredView(source, R.id.btn_nickname_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = Utils.castView(view, R.id.btn_nickname_next, "field 'btn_next'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NicknameAndAgeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_nickname = null;
    target.tv_limit = null;
    target.tv_age = null;
    target.ib_sub = null;
    target.ib_add = null;
    target.layout = null;
    target.btn_next = null;

    // The saved nextView is used here because target.btn_next has already been set to null above.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
