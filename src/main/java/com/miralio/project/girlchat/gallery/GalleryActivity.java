/*
 * Full-screen host activity that builds one GalleryFragment from its intent extras and places it
 * in contentFrame. The host_fragment_name extra picks the factory. The news feed path passes a
 * content list with lock type and page, the profile gallery path passes a content list with a user
 * id, and the board path passes a single content with a user id. Regaining window focus re-applies
 * the system UI flags.
 */
package com.miralio.project.girlchat.gallery;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.home.board.BoardFragment;
import com.miralio.project.girlchat.home.newsfeed.NewsFeedPageFragment;
import com.miralio.project.girlchat.profile.ProfileGalleryFragment;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;

import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        String lockType;
        GalleryFragment fragment;
        super.onCreate(bundle);
        setContentView(R.layout.gallery_activity);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // position defaults to 0 and sort may be null. Both are read even on the board path, which
        // does not pass them on.
        int position = intent.getIntExtra("position", 0);
        String sort = intent.getStringExtra("sort");
        // A fragment already in contentFrame, as after recreation, is kept, so the intent extras
        // are only applied on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            String hostFragmentName = getIntent().getStringExtra("host_fragment_name");
            if (NewsFeedPageFragment.class.getSimpleName().equals(hostFragmentName)) {
                lockType = getIntent().getStringExtra("lockType");
                // page defaults to -1 when the extra is absent.
                fragment = GalleryFragment.newInstance(position, (List) getIntent().getSerializableExtra("contents"), lockType, getIntent().getIntExtra("page", -1), sort);
            } else {
                if (ProfileGalleryFragment.class.getSimpleName().equals(hostFragmentName)) {
                    fragment = GalleryFragment.newUserInstance(position, (List) getIntent().getSerializableExtra("contents"), getIntent().getStringExtra("user_id"), sort);
                } else if (BoardFragment.class.getSimpleName().equals(hostFragmentName)) {
                    fragment = GalleryFragment.newContentInstance((Content) getIntent().getSerializableExtra("content"), getIntent().getStringExtra("user_id"));
                } else {
                    // Any other or missing host name fails with a RuntimeException before a
                    // fragment is placed.
                    throw new RuntimeException("Unknown Host Fragment");
                }
            }
            FragmentUtils.replaceFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        // Immersive sticky full screen with hidden navigation and status bars
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }
}
