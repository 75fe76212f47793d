/*
 * Hosts the gallery screen by reading the position, message id, user id and wrapped Content from
 * the launching intent, handing them to a MessageGalleryFragment placed in the content frame, and
 * keeping the window in sticky immersive full-screen mode whenever it has focus.
 */
package com.miralio.project.girlchat.chatroom.messagegallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Content;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;

import org.parceler.Parcels;

public class MessageGalleryActivity extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Defaults to -1 when the caller passes no position; the value is only carried through to
        // the fragment, which returns it in the result intent after an unlock.
        int position = intent.getIntExtra("position", -1);
        String messageId = intent.getStringExtra("messageId");
        String userId = intent.getStringExtra("userId");
        Content content = Parcels.unwrap(intent.getParcelableExtra("content"));

        // The fragment is added only when the frame is empty, so on recreation the fragment
        // restored by the fragment manager is kept instead of a second one being stacked on top.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            MessageGalleryFragment fragment = MessageGalleryFragment.newInstance(content, position, userId, messageId);
            FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time focus returns, because the hidden bars can be
        // brought back while another window, such as a dialog, holds focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
