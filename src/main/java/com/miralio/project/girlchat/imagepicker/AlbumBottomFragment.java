/*
 * Shows device media in a three-column grid inside a frameless dialog and hands the one picked
 * item to an activity-scoped MediaStoreViewModel. The toolbarMode flag decides most of the
 * behaviour and must be set before the view is created. With it, the toolbars, a Use button and an
 * album popup fed by a second cursor loader are shown. Without it, selection changes only reach
 * the view model through setBusy. Loader 0 holds media and loader 1 holds albums; picking an album
 * restarts loader 0 with that album's id, and onResume requests it with bucket id "-1".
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
 * Listens for grid child clicks and acts as the preview dialog's apply callback, so the Use button
 * and a preview apply both end in onImageApply.
 */
public class AlbumBottomFragment extends DialogFragment implements BaseQuickAdapter.OnItemChildClickListener, PreviewDialogFragment.OnApplyListener {

    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;
    @BindView(R.id.toolbar)
    public View toolbar;
    @BindView(R.id.bottom_toolbar)
    public View bottom_toolbar;
    @BindView(R.id.tv_use)
    public TextView tv_use;
    @BindView(R.id.tv_selected_album)
    public TextView tv_selected_album;
    /**
     * Not stored in the arguments, so it is false after the system re-creates the fragment with
     * the no-arg constructor; setupRecyclerView, onResume, onImageApply and the checkbox handler
     * all read it.
     */
    public boolean toolbarMode;
    /**
     * Passed unchanged to both loaders; it stays 0 when the fragment has no arguments.
     */
    public int filter = 0;
    /**
     * Stays 0 without arguments; every bundle this class builds for loader 0 includes it, so the
     * loader's 31000 fallback is not used from here.
     */
    public int duration;
    /**
     * Created only in toolbar mode, so it and albumAdapter stay null otherwise.
     */
    public ListPopupWindow albumPopup;
    public MediaStoreDataAdapter adapter;
    public BucketAdapter albumAdapter;
    public MediaStoreViewModel viewModel;
    public Unbinder unbinder;

    public AlbumBottomFragment() {

    }

    /**
     * Keeps the values in the arguments bundle so they survive re-creation; onCreate reads them
     * back.
     */
    public static AlbumBottomFragment newInstance(int filter, int duration) {

        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        bundle.putInt("duration", duration);

        AlbumBottomFragment fragment = new AlbumBottomFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Must be called before onCreateView, because setupRecyclerView reads the flag once to decide
     * whether to build the toolbar and album popup.
     */
    public void setToolbarMode(boolean toolbarMode) {
        this.toolbarMode = toolbarMode;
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

        View layout = inflater.inflate(R.layout.album_bottom_fragment, container, false);

        // Fills the @BindView fields, so setupRecyclerView, which uses them, must come after this.
        unbinder = ButterKnife.bind(this, layout);

        setupRecyclerView();

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bound views; the Unbinder throws if it is unbound twice.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests loader 0 with bucket id "-1", the same value onCreateLoader falls back to when
        // no id is given.
        Bundle args = new Bundle();
        args.putString("bucket_id", "-1");
        args.putInt("filter", filter);
        args.putInt("duration", duration);

        // initLoader keeps an existing loader and ignores the new bundle, so in toolbar mode an
        // album chosen earlier survives pause and resume; restartLoader instead reloads with "-1"
        // on every resume.
        if (toolbarMode) {
            getLoaderManager().initLoader(0, args, mediaLoaderCallbacks);
        } else {
            getLoaderManager().restartLoader(0, args, mediaLoaderCallbacks);
        }
    }

    @OnClick(R.id.tv_use)
    public void onUse() {
        // Passes the current selection, which is null when nothing is checked.
        onImageApply(adapter.getSelectedMedia());
    }

    @Override
    public void onImageApply(MediaStoreData media) {
        // Posts on the shared view model so the host receives the item, then clears the selection;
        // in toolbar mode Use stays disabled until another item is checked.
        viewModel.setMediaEvent(media);

        // update views
        clearSelection();
        if (toolbarMode) {
            tv_use.setEnabled(false);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // These ids are the ones MediaStoreDataAdapter.convert registers with addOnClickListener.
        switch (view.getId()) {

            case R.id.cb_pick: {

                // this.adapter is needed because the parameter shadows the field. The checkbox's
                // checked-change listener runs before its click listener, so the selection is
                // already updated here.
                MediaStoreData selectedMedia = this.adapter.getSelectedMedia();

                boolean used = (selectedMedia != null);

                // With a toolbar, Use is enabled exactly while something is selected; without one,
                // the same state goes to the view model through setBusy.
                if (toolbarMode) {
                    tv_use.setEnabled(used);
                } else {
                    // broadcast
                    viewModel.setBusy(used);
                }
            }
            break;
            case R.id.iv_image: {
                // A tap on the thumbnail opens a preview as a child dialog of this fragment.
                showPreview(((MediaStoreData) adapter.getItem(position)));
            }
            break;
        }
    }

    /**
     * Returns null when the fragment is not in toolbar mode.
     */
    public static ListPopupWindow getPopup(AlbumBottomFragment fragment) {
        return fragment.albumPopup;
    }

    /**
     * Resets Use and the selection, reads the album on the clicked popup row from the bucket
     * cursor, shows its name and restarts loader 0 with that album's id.
     */
    private void onAlbumSelected(AdapterView parent, View view, int position, long id) {

        tv_use.setEnabled(false);
        adapter.clearSelectedMedia();

        albumPopup.dismiss();

        // the cursor position will change
        Cursor cursor = albumAdapter.getCursor();
        // The cursor is shared with the popup adapter, so the row is read into a Bucket straight
        // after the move.
        cursor.moveToPosition(position);

        final Bucket bucket = Bucket.valueOf(cursor);

        // should be album display name
        String title = bucket.getDisplayName();

        tv_selected_album.setText(title);

        Bundle args = new Bundle();
        args.putString("bucket_id", bucket.getId());
        args.putInt("filter", filter);
        args.putInt("duration", duration);

        // restartLoader rather than initLoader, because loader 0 already exists and initLoader
        // would keep its old bucket id.
        getLoaderManager().restartLoader(0, args, mediaLoaderCallbacks);
    }

    private void showAlbumPopup(View view) {
        getPopup(this).show();
    }

    public void clearSelection() {
        adapter.clearSelectedMedia();
    }

    public MediaStoreData getSelectedMedia() {
        return adapter.getSelectedMedia();
    }

    public final void setupRecyclerView() {

        adapter = new MediaStoreDataAdapter();

        adapter.setOnItemChildClickListener(this);

        // The spacing decoration gets the same span count so the gaps line up with the three
        // columns.
        final int spanCount = 3;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), spanCount);

        recycler_view.setLayoutManager(gridLayoutManager);
        recycler_view.addItemDecoration(new GridSpacingItemDecoration(requireContext(), spanCount, 1, false));

        recycler_view.setAdapter(adapter);

        // Activity scope gives the host and this fragment one shared instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MediaStoreViewModel.class);

        if (toolbarMode) {

            // setup toolbar
            toolbar.setVisibility(View.VISIBLE);
            bottom_toolbar.setVisibility(View.VISIBLE);

            this.albumPopup = new ListPopupWindow(requireContext());
            // Starts with a null cursor; bucketLoaderCallbacks swaps one in once albums load.
            this.albumAdapter = new BucketAdapter(requireContext(), null, false);

            getPopup(this).setAdapter(albumAdapter);

            getPopup(this).setAnchorView(tv_selected_album);
            getPopup(this).setContentWidth(getResources().getDimensionPixelSize(R.dimen.overflow_width));
            getPopup(this).setModal(true);
            getPopup(this).setOnItemClickListener((parent, view, position, id) -> onAlbumSelected(parent, view, position, id));

            tv_selected_album.setOnClickListener(view -> showAlbumPopup(view));

            Bundle args = new Bundle();
            args.putInt("filter", filter);

            // Loader 1 lists the albums and runs only in toolbar mode, which is also the only mode
            // where albumAdapter exists.
            getLoaderManager().initLoader(1, args, bucketLoaderCallbacks);
        }
    }

    public LoaderManager.LoaderCallbacks<List<MediaStoreData>> mediaLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<MediaStoreData>>() {

        @NonNull
        @Override
        public Loader<List<MediaStoreData>> onCreateLoader(int id, @Nullable Bundle args) {

            // Missing keys fall back to bucket "-1", filter 0 and duration 31000; every caller in
            // this class passes a bundle with all three set.
            MediaStoreDataLoader loader = new MediaStoreDataLoader(requireActivity(), args.getString("bucket_id", String.valueOf(-1)), args.getInt("filter", 0), args.getInt("duration", 31000));

            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {

            // Both branches replace the grid data; an empty list also gets an empty view placed in
            // the grid's parent, titled with the picker's empty text.
            if (data.isEmpty()) {

                adapter.replaceData(data);

                adapter.setEmptyView(R.layout.view_profile_gallery_empty, (ViewGroup) recycler_view.getParent());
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
            // The popup is one row tall per album, capped at six rows; with 48 px rows, 9 albums
            // give 288 px, 4 give 192 px and none gives 0.
            int count = albumAdapter.getCount();

            // set max height to 6 items
            getPopup(AlbumBottomFragment.this).setHeight(count > 6 ? height * 6 : height * count);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    };


    /**
     * The child fragment manager ties the preview to this dialog's lifecycle.
     */
    public final void showPreview(MediaStoreData media) {
        PreviewDialogFragment.newInstance(media).show(getChildFragmentManager(), PreviewDialogFragment.class.getSimpleName());
    }
}
