/*
 * Keeps an in-memory tag list that the view model fills on load and that addTag and each chip's
 * close icon change, and every change rebuilds the chip group through refreshChips. The save
 * button hands the current list to the view model and stays disabled until one of two things
 * arrives. The save event returns the list to the caller and finishes. An error message turns the
 * button back on.
 */
package com.miralio.project.girlchat.editprofile.favoritetags;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lovesun.whistalk.R;

import app.viewmodel.interest.InterestTagsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the user's interest tags (at most MAX_TAGS): the saved tags are shown as removable chips
 * and new ones are typed in. Saving updates the user (interest_tags) and returns RESULT_OK with
 * the list as the "tags" extra.
 */
public class FavoriteTagsActivity extends AppCompatActivity {

    public static final int MAX_TAGS = 3;

    public Toolbar toolbar;
    public ChipGroup chip_group_tags;
    public EditText edit_tag;
    public Button btn_add_tag;
    public Button btn_save;

    public InterestTagsViewModel viewModel;
    public ArrayList<String> tags = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_tags_activity);
        toolbar = findViewById(R.id.toolbar);
        chip_group_tags = findViewById(R.id.chip_group_tags);
        edit_tag = findViewById(R.id.edit_tag);
        btn_add_tag = findViewById(R.id.btn_add_tag);
        btn_save = findViewById(R.id.btn_save);

        toolbar.setNavigationOnClickListener(v -> finish());
        btn_add_tag.setOnClickListener(v -> addTag());
        btn_save.setOnClickListener(v -> {
            // Disabled before the request so that repeated taps cannot start a second save. Only
            // the error observer turns it back on.
            btn_save.setEnabled(false);
            // viewModel is assigned further down in onCreate, but this listener only runs after
            // onCreate returns, so the field is set by then.
            viewModel.saveInterestTags(tags);
        });

        // Loads the saved tags on creation.
        viewModel = new ViewModelProvider(this).get(InterestTagsViewModel.class);
        viewModel.getInterestTags().observe(this, this::showTags);
        viewModel.getSaveEvent().observe(this, unit -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("tags", tags));
            finish();
        });
        viewModel.errorMessage.observe(this, message -> {
            btn_save.setEnabled(true);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        });
    }

    private void showTags(List<String> saved) {
        // Copies the observed list, because adding and removing chips mutate tags. A null value
        // becomes an empty list.
        tags = saved == null ? new ArrayList<>() : new ArrayList<>(saved);
        refreshChips();
    }

    private void addTag() {
        String tag = edit_tag.getText().toString().trim();
        // Blank input and a tag already in the list are dropped without feedback. Because of trim,
        // "  music " and "music" count as the same tag.
        if (TextUtils.isEmpty(tag) || tags.contains(tag)) {
            return;
        }
        // With MAX_TAGS at 3 and three tags present, a fourth is refused with a toast and the
        // typed text is kept.
        if (tags.size() >= MAX_TAGS) {
            Toast.makeText(this, "最多 " + MAX_TAGS + " 個興趣標籤", Toast.LENGTH_SHORT).show();
            return;
        }
        tags.add(tag);
        edit_tag.setText("");
        refreshChips();
    }

    private void refreshChips() {
        // Rebuilds every chip from tags each time, so chip order always follows list order.
        chip_group_tags.removeAllViews();
        for (String tag : tags) {
            Chip chip = new Chip(this);
            chip.setText(tag);
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(v -> {
                // remove(Object) drops the first equal string. addTag never adds a duplicate.
                tags.remove(tag);
                refreshChips();
            });
            chip_group_tags.addView(chip);
        }
        // Disables adding at the limit, for example with 3 of 3 tags. Removing a chip runs this
        // again and re-enables it.
        btn_add_tag.setEnabled(tags.size() < MAX_TAGS);
    }
}
