/*
 * Shows one content item as an image page in the gallery, taking the item from its arguments. A
 * locked item shows only its thumbnail, blurred. An unlocked item loads the full image, with the
 * thumbnail as a quick preview. A long press likes the item through the activity-scoped
 * ContentFeedViewModel, and a matching like result replaces the local content.
 */
package com.miralio.project.girlchat.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.util.LogUtil;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;
import com.bumptech.glide.request.target.Target;
import jp.wasabeef.glide.transformations.BlurTransformation;
import app.feed.ContentFeedViewModel;
import app.core.GlideProvider;

import java.util.Objects;

public class ImagePagerFragment extends Fragment {
    /**
     * The current item. It is replaced by updateContent and by a matching like result, and it is
     * read on every load and every like.
     */
    public Content content;

    @BindView(R.id.iv_image)
    public ImageView iv_image;
    public ContentFeedViewModel viewModel;

    private void onLikeResult(LikeResults likeResults) {
        // A result for another item, or with no content, is ignored and the observer stays
        // attached, because all pages of the activity share the view model.
        if (likeResults.getContent() == null || !Objects.equals(likeResults.getContent().getId(), this.content.getId())) {
            return;
        }
        // Only the first observer gets each result, so this page stops observing once it has its own.
        this.viewModel.getLikeResults().removeObservers(getViewLifecycleOwner());
        this.content = likeResults.getContent();
        LogUtil.d("getLikeSuccessEvent()" + likeResults.getContent());
    }

    private boolean handleLongClick(View view) {
        likeIfNeeded(this.content);
        // Returning false reports the long press as not consumed.
        return false;
    }

    public static ImagePagerFragment newInstance(Content content) {
        ImagePagerFragment imagePagerFragment = new ImagePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", content);
        imagePagerFragment.setArguments(bundle);
        return imagePagerFragment;
    }

    public final void likeIfNeeded(Content content) {
        // Liking is skipped for the user's own content, where the stored user_id equals the owner
        // id, and for content whose isLiked value is not 0.
        if (!Objects.equals(PrefsUtil.get(requireContext(), "user_id", ""), content.getUserId()) && content.isLiked().intValue() == 0) {
            this.viewModel.likeContent(content.getId());
            // The observer is tied to the view lifecycle and replaces the local content with the
            // returned one when it belongs to this page.
            this.viewModel.getLikeResults().removeObservers(getViewLifecycleOwner());
            this.viewModel.getLikeResults().observe(getViewLifecycleOwner(), likeResults -> onLikeResult(likeResults));
        }
    }

    public final void loadImage() {
        this.iv_image.setOnLongClickListener(view -> handleLongClick(view));
        if (this.content.isLocked()) {
            // Target.SIZE_ORIGINAL loads the thumbnail at its full pixel size before the blur is
            // applied.
            GlideProvider.with(this).load(this.content.getThumbnailUrl()).override(Target.SIZE_ORIGINAL).transform(new BlurTransformation(9, 7)).into(this.iv_image);
        } else {
            GlideProvider.with(this).load(this.content.getUrl()).thumbnail(GlideProvider.with(this).load(this.content.getThumbnailUrl())).into(this.iv_image);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // content must come from the arguments before onCreateView calls loadImage, so newInstance
        // is the way to create this fragment.
        if (getArguments() != null) {
            this.content = (Content) getArguments().getSerializable("content");
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.gallery_image_fragment, viewGroup, false);
        ButterKnife.bind(this, root);
        // The view model must be set before loadImage, whose long-press listener calls
        // likeIfNeeded on it.
        this.viewModel = new ViewModelProvider(requireActivity()).get(ContentFeedViewModel.class);
        loadImage();
        return root;
    }

    public void updateContent(Content content) {
        this.content = content;
        loadImage();
    }
}
