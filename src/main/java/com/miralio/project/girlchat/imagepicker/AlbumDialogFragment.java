/*
 * Shows the same media grid as a frameless dialog that always has an album popup and a Use button,
 * and closes itself once an item is applied. onCreateView starts the album cursor loader (id 1)
 * and builds the popup and the grid. onStart starts the media loader (id 0) with bucket id "-1".
 * Picking an album clears the selection and restarts loader 0 with that album's id. Applying an
 * item, from Use or from the preview, posts it to the activity-scoped MediaStoreViewModel, clears
 * the selection and dismisses the dialog.
 */
package com.miralio.project.girlchat.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.imagepicker.BucketAdapter;
import app.imagepicker.BucketCursorLoader;
import app.imagepicker.PreviewDialogFragment;
import app.media.MediaStoreViewModel;
import app.core.ui.decoration.GridSpacingItemDecoration;

import com.miralio.project.girlchat.bean.Bucket;
import com.miralio.project.girlchat.bean.MediaStoreData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import java.util.List;

/**
 * Listens for grid child clicks and acts as the preview dialog's apply callback, so both ways of
 * applying end in onImageApply.
 */
public class AlbumDialogFragment extends DialogFragment implements BaseQuickAdapter.OnItemChildClickListener, PreviewDialogFragment.OnApplyListener {

    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;
    @BindView(R.id.tv_use)
    public TextView tv_use;
    @BindView(R.id.tv_selected_album)
    public TextView tv_selected_album;

    public int filter = 0;
    public int duration;
    public ListPopupWindow albumPopup;
    public MediaStoreDataAdapter adapter;
    public BucketAdapter albumAdapter;
    public MediaStoreViewModel viewModel;
    public Unbinder unbinder;

    public AlbumDialogFragment() {

    }

    /**
     * Keeps the values in the arguments bundle so onCreate can restore them after re-creation.
     */
    public static AlbumDialogFragment newInstance(int filter, int duration) {

        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        bundle.putInt("duration", duration);

        AlbumDialogFragment fragment = new AlbumDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);

        if (getArguments() != null) {
            this.filter = getArguments().getInt("filter");
            this.duration = getArguments().getInt("duration");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.album_dialog_fragment, container, false);

        // Fills the bound views; setupPopup and setupRecyclerView both read them, so they must run
        // after this.
        unbinder = ButterKnife.bind(this, layout);

        // Loader 1 lists the albums for the popup, and its callbacks fill albumAdapter, which
        // setupPopup creates.
        initBucketLoader();

        setupPopup();
        setupRecyclerView();

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Throws if the bindings were already cleared.
        unbinder.unbind();
    }

    @OnClick(R.id.tv_use)
    public void onUse() {
        // Passes the current selection, which is null when nothing is checked.
        onImageApply(adapter.getSelectedMedia());
    }

    @Override
    public void onImageApply(MediaStoreData media) {
        // Posts the item through the activity-scoped view model, then clears the selection and
        // closes this dialog.
        viewModel.setMediaEvent(media);
        // update views
        clearSelection();
        // dismiss
        dismiss();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        switch (view.getId()) {

            case R.id.cb_pick: {

                // this.adapter is needed because the parameter shadows the field; the checkbox's
                // own checked-change listener has already updated the selection by the time this
                // click arrives.
                MediaStoreData selectedMedia = this.adapter.getSelectedMedia();

                boolean used = (selectedMedia != null);

                // Use is enabled exactly while an item is checked.
                tv_use.setEnabled(used);
            }
            break;
            case R.id.iv_image: {
                // Opens the preview as a child dialog of this one.
                showPreview(((MediaStoreData) adapter.getItem(position)));
            }
            break;
        }
    }

    public static ListPopupWindow getPopup(AlbumDialogFragment fragment) {
        return fragment.albumPopup;
    }

    private void onAlbumSelected(AdapterView parent, View view, int position, long id) {
        // The clicked popup row is the same row in the bucket cursor that selectAlbum reads.
        selectAlbum(position);
    }

    private void showAlbumPopup(View view) {
        getPopup(this).show();
    }

    public void clearSelection() {
        adapter.clearSelectedMedia();
    }

    public void initBucketLoader() {

        Bundle args = new Bundle();
        args.putInt("filter", filter);

        // initLoader reuses loader 1 if it already exists instead of querying again.
        LoaderManager.getInstance(this).initLoader(1, args, bucketLoaderCallbacks);
    }

    public final void setupPopup() {

        // Created with a null cursor; bucketLoaderCallbacks swaps in the album cursor.
        this.albumAdapter = new BucketAdapter(requireContext(), null, false);
        this.albumPopup = new ListPopupWindow(requireContext());

        getPopup(this).setAdapter(albumAdapter);

        getPopup(this).setAnchorView(tv_selected_album);
        getPopup(this).setContentWidth(getResources().getDimensionPixelSize(R.dimen.overflow_width));
        getPopup(this).setModal(true);
        getPopup(this).setOnItemClickListener((parent, view, position, id) -> onAlbumSelected(parent, view, position, id));
    }

    public void setupRecyclerView() {

        adapter = new MediaStoreDataAdapter();

        adapter.setOnItemChildClickListener(this);

        recycler_view.setAdapter(adapter);
        // Three columns, matching the span count given to the spacing decoration.
        recycler_view.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        recycler_view.addItemDecoration(new GridSpacingItemDecoration(requireContext(), 3, 1, false));

        // Activity scope lets the host read the applied item from the same instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MediaStoreViewModel.class);

        adapter.bindToRecyclerView(recycler_view);

        // open the album popup on click
        tv_selected_album.setOnClickListener(view -> showAlbumPopup(view));
    }

    /**
     * Runs on every onStart. initLoader keeps loader 0 and its old bundle when it already exists,
     * so a chosen album's results survive stop and start instead of going back to "-1".
     */
    public void initMediaLoader() {

        Bundle args = new Bundle();
        args.putString("bucket_id", "-1");
        args.putInt("filter", filter);
        args.putInt("duration", duration);

        LoaderManager.getInstance(this).initLoader(0, args, mediaLoaderCallbacks);
    }

    public LoaderManager.LoaderCallbacks<List<MediaStoreData>> mediaLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<MediaStoreData>>() {

        @NonNull
        @Override
        public Loader<List<MediaStoreData>> onCreateLoader(int id, @Nullable Bundle args) {

            // Both callers put all three keys, so the fallbacks "-1", 0 and 31000 are not reached
            // from this class.
            MediaStoreDataLoader loader = new MediaStoreDataLoader(requireActivity(), args.getString("bucket_id", String.valueOf(-1)), args.getInt("filter", 0), args.getInt("duration", 31000));

            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {

            // Both branches replace the grid data; an empty list also gets an empty view inside
            // recycler_view with the picker's empty title.
            if (data.isEmpty()) {

                adapter.replaceData(data);

                adapter.setEmptyView(R.layout.view_profile_gallery_empty, recycler_view);
                ((TextView) adapter.getEmptyView().findViewById(R.id.tv_empty_title)).setText(R.string.picker_empty_title);

            } else {
                adapter.replaceData(data);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<MediaStoreData>> loader) {
        }
    };

    public LoaderManager.LoaderCallbacks<Cursor> bucketLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return BucketCursorLoader.create(requireContext(), args.getInt("filter", 0));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

            // swapCursor returns the previous cursor and does not close it.
            albumAdapter.swapCursor(cursor);

            // calculate the popup window height
            int height = getResources().getDimensionPixelSize(R.dimen.album_item_height);
            // The popup is one row tall per album, capped at six rows; with 48 px rows, 10 albums
            // give 288 px, 3 give 144 px and none gives 0.
            int count = albumAdapter.getCount();

            // set max height to 6 items
            getPopup(AlbumDialogFragment.this).setHeight(count > 6 ? height * 6 : height * count);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Started here, after onCreateView has built the adapter and grid that the media callbacks
        // write to.
        initMediaLoader();
    }

    /**
     * Disables Use, clears the selection, closes the popup, reads the album at position into a
     * Bucket, shows its name and hands it to loadAlbum.
     */
    public final void selectAlbum(int position) {

        tv_use.setEnabled(false);
        adapter.clearSelectedMedia();

        albumPopup.dismiss();

        // the cursor position will change
        Cursor cursor = albumAdapter.getCursor();
        // The cursor is shared with the popup adapter, so the row is read straight after the move.
        cursor.moveToPosition(position);

        final Bucket bucket = Bucket.valueOf(cursor);

        // should be album display name
        String title = bucket.getDisplayName();

        tv_selected_album.setText(title);

        loadAlbum(bucket);
    }

    public final void loadAlbum(Bucket bucket) {

        Bundle args = new Bundle();
        args.putString("bucket_id", bucket.getId());
        args.putInt("filter", filter);
        args.putInt("duration", duration);

        // restartLoader is required because loader 0 already exists from onStart, and initLoader
        // would keep its old bucket id.
        LoaderManager.getInstance(this).restartLoader(0, args, mediaLoaderCallbacks);
    }

    public final void showPreview(MediaStoreData media) {
        // The child fragment manager ties the preview to this dialog.
        PreviewDialogFragment.newInstance(media).show(getChildFragmentManager(), PreviewDialogFragment.class.getSimpleName());
    }
}
