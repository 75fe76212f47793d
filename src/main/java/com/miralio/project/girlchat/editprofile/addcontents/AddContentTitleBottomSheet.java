/*
 * Bottom sheet that lists suggested content titles; tapping one reports its index to a
 * TitleSelectListener and closes the sheet. newInstance stores the titles in the arguments.
 * onViewCreated shows them in a RecyclerView with gray dividers, and each row's click goes through
 * its view holder to the listener found in onAttach.
 */
package com.miralio.project.girlchat.editprofile.addcontents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lovesun.whistalk.R;

import java.util.ArrayList;
import java.util.List;

public class AddContentTitleBottomSheet extends BottomSheetDialogFragment {

    public interface TitleSelectListener {
        void onTitleSelected(int position);
    }

    /**
     * The titles are copied into an ArrayList because a Bundle stores string lists only as
     * ArrayList. The parameter holds the titles themselves.
     */
    public static AddContentTitleBottomSheet newInstance(List<String> itemCount) {
        AddContentTitleBottomSheet addedFragment = new AddContentTitleBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("item_count", new ArrayList<>(itemCount));
        addedFragment.setArguments(bundle);
        return addedFragment;
    }

    @Nullable
    public TitleSelectListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is tried first, then the parent fragment. If neither implements the
        // interface, attaching fails with ClassCastException.
        if (context instanceof TitleSelectListener)
            this.listener = (TitleSelectListener) context;
        else if (this.getParentFragment() instanceof TitleSelectListener)
            this.listener = (TitleSelectListener) this.getParentFragment();
        else
            throw new ClassCastException("parent must implement Listener");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.add_content_title_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, or this cast throws.
        RecyclerView recyclerView = (RecyclerView) view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divider_gray));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ContentTitleAdapter(getArguments().getStringArrayList("item_count")));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onDetach() {
        // With the listener cleared, clicks after detach do nothing and the sheet is not dismissed
        // by them.
        this.listener = null;
        super.onDetach();
    }

    public class ContentTitleViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public ContentTitleViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            super(layoutInflater.inflate(R.layout.add_content_title_item, viewGroup, false));
            this.titleView = super.itemView.findViewById(R.id.text);
            this.titleView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (AddContentTitleBottomSheet.this.listener != null) {
                // Reports the adapter position, which the listener uses as an index into its own
                // title list, and then closes the sheet.
                AddContentTitleBottomSheet.this.listener.onTitleSelected(this.getAdapterPosition());
                AddContentTitleBottomSheet.this.dismiss();
            }
        }
    }

    public class ContentTitleAdapter extends RecyclerView.Adapter<ContentTitleViewHolder> {
        private final List<String> data;

        public ContentTitleAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public ContentTitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
            return new ContentTitleViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
        }

        @Override
        public void onBindViewHolder(ContentTitleViewHolder viewHolder, int index) {
            // Rows show titles in argument order, so row n matches the nth title passed to
            // newInstance.
            viewHolder.titleView.setText(this.data.get(index));
        }

        @Override
        public int getItemCount() {
            return this.data.size();
        }
    }
}
