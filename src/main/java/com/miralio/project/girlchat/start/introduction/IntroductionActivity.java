/*
 * Shows a swipeable set of introduction pictures picked by the stored gender, with a circle
 * indicator linked to the pager, and closes when the skip button is pressed. onCreate binds the
 * views through ButterKnife, reads the gender_int preference, hands the matching image array to
 * the inner ImagePagerAdapter, and attaches the indicator to the pager. When the launching intent
 * carries isNewUser equal to 1, a guide dialog opens over the pages: either of its buttons
 * dismisses it, and its skip button also finishes the activity. The unbinder kept in onCreate is
 * released in onDestroy.
 */
package com.miralio.project.girlchat.start.introduction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.lovesun.whistalk.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.util.PrefsUtil;

import java.util.Arrays;
import java.util.List;

public class IntroductionActivity extends AppCompatActivity {

    @BindView(R.id.view_pager)
    public ViewPager view_pager;

    @BindView(R.id.indicator)
    public CirclePageIndicator indicator;

    /**
     * Four drawable ids shown when gender_int is 1; the page count follows the array length, so
     * adding an entry adds a page.
     */
    public static final Integer[] maleImages = new Integer[]{
            R.drawable.introduction_for_male_01,
            R.drawable.introduction_for_male_02,
            R.drawable.introduction_for_male_03,
            R.drawable.introduction_for_male_04
    };

    /**
     * Used for every gender_int other than 1, including the default -1 when no gender has been
     * saved yet.
     */
    public static final Integer[] femaleImages = new Integer[]{
            R.drawable.introduction_for_female_01,
            R.drawable.introduction_for_female_02,
            R.drawable.introduction_for_female_03,
            R.drawable.introduction_for_female_04
    };

    public Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_activity);
        unbinder = ButterKnife.bind(this);

        // The cast expects PrefsUtil to return an Integer for this key; GenderFragment stores 0
        // for female and 1 otherwise, so -1, 0 or any value other than 1 selects the female set.
        final int gender_int = (int) PrefsUtil.get(this, "gender_int", -1);
        ImagePagerAdapter adapter = new ImagePagerAdapter(
                this,
                Arrays.asList(gender_int == 1 ? maleImages : femaleImages));
        view_pager.setAdapter(adapter);
        indicator.setViewPager(view_pager);

        // A missing extra reads as 0, so the dialog appears only when the caller passes exactly 1.
        int isNewUser = getIntent().getIntExtra("isNewUser", 0);
        if (isNewUser == 1) {
            // 彈出窗口
            showIntroDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields and the skip click listener; a second unbind on the same
        // binding throws IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_skip)
    public void skipIntroduction() {
        finish();
    }

    /**
     * Builds one page per drawable id when asked; ViewPager keeps the returned layout as the page
     * key, which is why isViewFromObject compares the view with that object and destroyItem casts
     * it back to View.
     */
    public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public LayoutInflater inflater;
        public List<Integer> images;
        public ImagePagerAdapter(Context context, List<Integer> images) {
            this.images = images;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container,
                                int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // attachToRoot is false so the page is added by hand below; Glide then loads the image
            // asynchronously, tied to the activity's lifecycle.
            View layout = inflater.inflate(R.layout.gallery_item, container, false);
            ImageView view = layout.findViewById(R.id.iv_image);
            Glide.with(IntroductionActivity.this).load(images.get(position)).into(view);
            // The view must be in the container before it is returned, because destroyItem later
            // removes this same object from it.
            container.addView(layout, 0);
            return layout;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }
    }

    public final void showIntroDialog() {

        MaterialDialog guideDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_introduction, false)
                .build();

        // getCustomView returns the dialog_introduction layout given to the builder, so its
        // buttons can be wired before show.
        View view = guideDialog.getCustomView();
        // Browse only closes the dialog and leaves the user on the pages; skip closes it and ends
        // the activity through dismissAndFinish.
        view.findViewById(R.id.btn_browse).setOnClickListener(v -> guideDialog.dismiss());
        view.findViewById(R.id.btn_skip).setOnClickListener(v -> dismissAndFinish(guideDialog, v));
        guideDialog.show();
    }

    private void dismissAndFinish(MaterialDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }
}
