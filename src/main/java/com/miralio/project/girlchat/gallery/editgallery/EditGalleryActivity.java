/*
 * Reads the item list and start index from the intent and pages through them with a ViewPager2
 * whose adapter reads contents. The title field follows the current page. Saving sends the item id
 * and trimmed title to the view model and remembers the page in pendingPosition. The title event
 * then writes the title into contents and into newTitleList, and finish hands that map back to the
 * caller. An error re-enables the save button and leaves pendingPosition as it was.
 */
package com.miralio.project.girlchat.gallery.editgallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.miralio.project.girlchat.bean.Content;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import app.feed.action.ContentActionViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages through the user's own gallery items (extra "contents", starting at "position") and lets
 * the title of the shown item be changed (content/updateContentInfo). On leaving, the changed
 * titles go back as the "newTitleList" extra: a map from the item's index to its new title.
 */
public class EditGalleryActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ViewPager2 vp_gallery;
    public EditText edit_title;
    public Button btn_save;

    public ContentActionViewModel viewModel;
    public List<Content> contents = new ArrayList<>();
    /**
     * Keyed by page index, so saving the same page twice keeps only the latest title.
     */
    public HashMap<Integer, String> newTitleList = new HashMap<>();
    /**
     * -1 means no rename is in flight. saveTitle sets it and onTitleSaved clears it.
     */
    public int pendingPosition = -1;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_gallery_activity);
        toolbar = findViewById(R.id.toolbar);
        vp_gallery = findViewById(R.id.vp_gallery);
        edit_title = findViewById(R.id.edit_title);
        btn_save = findViewById(R.id.btn_save);

        // Unchecked cast: the extra must be a serializable List of Content. When it is absent, the
        // empty list stays.
        List<Content> extra = (List<Content>) getIntent().getSerializableExtra("contents");
        if (extra != null) contents = extra;
        int position = getIntent().getIntExtra("position", 0);

        toolbar.setNavigationOnClickListener(v -> finish());

        vp_gallery.setAdapter(new PageAdapter());
        vp_gallery.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                // Replaces whatever was typed with the title of the newly selected page.
                edit_title.setText(contents.get(page).getTitle());
            }
        });
        // An out-of-range start index is ignored, and the pager stays at its first page.
        if (position >= 0 && position < contents.size()) {
            // false skips the scroll animation.
            vp_gallery.setCurrentItem(position, false);
            edit_title.setText(contents.get(position).getTitle());
        }

        viewModel = new ViewModelProvider(this).get(ContentActionViewModel.class);
        viewModel.getTitleEvent().observe(this, this::onTitleSaved);
        viewModel.errorMessage.observe(this, message -> {
            btn_save.setEnabled(true);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        });

        btn_save.setOnClickListener(v -> saveTitle());
    }

    private void saveTitle() {
        int page = vp_gallery.getCurrentItem();
        // Guards an empty list, where the current item index has no matching content.
        if (page < 0 || page >= contents.size()) return;
        String title = edit_title.getText().toString().trim();
        // Sends no request when the trimmed title equals the current one. TextUtils.equals also
        // treats two nulls as equal.
        if (TextUtils.equals(title, contents.get(page).getTitle())) return;
        // Stored because the page may change before the response arrives. onTitleSaved writes to
        // this index, not to the current page.
        pendingPosition = page;
        btn_save.setEnabled(false);
        viewModel.renameContent(contents.get(page).getId(), title);
    }

    private void onTitleSaved(String title) {
        btn_save.setEnabled(true);
        // Drops a title event that arrives with no pending rename.
        if (pendingPosition < 0) return;
        contents.get(pendingPosition).setTitle(title);
        newTitleList.put(pendingPosition, title);
        pendingPosition = -1;
        Toast.makeText(this, "已更新標題", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // A result is set only when at least one title changed. Otherwise the caller gets the
        // default canceled result.
        if (!newTitleList.isEmpty()) {
            // HashMap is Serializable, so the whole index-to-title map travels as one extra.
            setResult(RESULT_OK, new Intent().putExtra("newTitleList", newTitleList));
        }
        super.finish();
    }

    /**
     * Reads the activity's contents on each bind. onTitleSaved changes only titles, which these
     * pages do not show, so no refresh is needed.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_gallery_item, parent, false);
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract. Binding looks its
            // image view up through itemView.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Content content = contents.get(position);
            // Videos show their thumbnail; images their own picture.
            String url = TextUtils.isEmpty(content.getThumbnailUrl()) ? content.getUrl() : content.getThumbnailUrl();
            GlideProvider.with(EditGalleryActivity.this)
                    .load(url)
                    .placeholder(R.drawable.bg_placehold)
                    .into((ImageView) holder.itemView.findViewById(R.id.iv_image));
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }
    }
}
