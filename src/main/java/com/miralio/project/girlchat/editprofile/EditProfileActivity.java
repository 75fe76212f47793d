/*
 * Hosts the profile editor. onCreate makes the status bar transparent, inflates a layout with a
 * contentFrame container, and places an EditProfileFragment there through a fade helper. It also
 * routes the hardware volume keys to the shared AudioController.
 */
package com.miralio.project.girlchat.editprofile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.lovesun.whistalk.R;

import app.util.AudioController;
import app.util.FragmentUtils;

/**
 * 編輯個人資料
 *
 */
public class EditProfileActivity extends AppCompatActivity {
    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.edit_profile_activity);
        // The field is null on every new Activity instance, so a fresh fragment is built each time
        // onCreate runs, including after recreation.
        if (fragment == null || !(fragment instanceof EditProfileFragment)) {
            fragment = EditProfileFragment.newInstance();
        }
        FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(), fragment, R.id.contentFrame);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioController.getInstance().volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioController.getInstance().volumeDown();
                break;
        }
        // Volume keys still reach super after AudioController handles them, so the default
        // handling also runs and its return value decides whether the event is consumed.
        return super.onKeyDown(keyCode, event);
    }
}
