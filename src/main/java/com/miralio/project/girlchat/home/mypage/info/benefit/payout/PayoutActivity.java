/*
 * Hosts one of two payout screens in the single contentFrame container, chosen by the integer
 * "extra_info" in the launching intent. onCreate binds the toolbar and turns on its up arrow. It
 * then looks for a fragment already in the frame, keeps it when its type matches the request, and
 * otherwise builds a new one. Finally it sets the toolbar title and adds the fragment only if it
 * is not attached yet.
 */
package com.miralio.project.girlchat.home.mypage.info.benefit.payout;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.miralio.project.girlchat.home.mypage.info.benefit.payout.account.PayoutAccountFragment;
import com.miralio.project.girlchat.home.mypage.info.transaction.TransactionFragment;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;

public class PayoutActivity extends AppCompatActivity {

    public Fragment fragment;
    public Unbinder unbinder;

    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.toolbar_title) public TextView toolbar_title;

    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates so it can
            // be compared with getLeft..getBottom; e.g. a view at screen x 100 with left 20 and a
            // touch at raw x 50 gives x = 50 + 20 - 100 = -30, which is left of 20, so the
            // keyboard closes.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        this.getWindow().getDecorView()
                                .getApplicationWindowToken(), 0);
        }
        // The event is always passed on, so closing the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payout_activity);

        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        String title = "";
        // After recreation the fragment manager already holds the restored fragment; reusing it
        // here keeps a second copy from being stacked in contentFrame.
        fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        int type = getIntent().getIntExtra("extra_info",-1);
        // A restored fragment of the other type is replaced by a fresh instance, which is not
        // added yet and so goes through the add step below; an unknown type leaves whatever was
        // found.
        switch(type){
            case 102: // payout account info
                if(fragment==null || !(fragment instanceof PayoutAccountFragment)) fragment = PayoutAccountFragment.newInstance();
                title = "提領帳戶";
                break;
            case 103: // payout history
                if(fragment==null || !(fragment instanceof TransactionFragment)) fragment = TransactionFragment.newInstance("payout_cost");
                title = "提領紀錄";
                break;
            default:break;
        }

        // For an unknown type on first launch nothing is found, so the frame stays empty and the
        // title is left alone.
        if(fragment!=null) {
            toolbar_title.setText(title);
            if(!fragment.isAdded()) FragmentUtils.addFragmentToActivity(getSupportFragmentManager(),fragment,R.id.contentFrame);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the toolbar bindings; a second unbind would throw.
        unbinder.unbind();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow takes the back path, so an OnBackPressedCallback registered by a fragment,
        // such as the account form's leave prompt, runs first.
        onBackPressed();
        return true;
    }

}
