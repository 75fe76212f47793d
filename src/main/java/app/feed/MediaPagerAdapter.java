/*
 * Supplies a ViewPager with one fragment per Content item and picks an image or video page from
 * the item's MIME type. instantiateItem records each fragment under its position so getFragment
 * can reach the live page. addItems appends content and forces every page to be rebuilt.
 */
package app.feed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.gallery.ImagePagerFragment;
import com.miralio.project.girlchat.gallery.VideoPagerFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPagerAdapter extends FragmentPagerAdapter {

    public List<Content> items;

    /**
     * Weak references let dropped pages be garbage collected. An entry is overwritten when its
     * position is instantiated again.
     */
    public SparseArray<WeakReference<Fragment>> fragmentCache = new SparseArray<>();

    public MediaPagerAdapter(@NonNull FragmentManager fm, @NonNull List<Content> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        fragmentCache.put(position, new WeakReference<>((Fragment) object));
        return object;
    }

    @Override
    public Fragment getItem(int position) {
        Content content = items.get(position);
        String type = content.getType();
        switch (type) {
            case "image/jpeg":
                return ImagePagerFragment.newInstance(content);
            case "video/mp4":
                return VideoPagerFragment.newInstance(content);
            default:
                // Only the two MIME types above are handled, and any other type aborts page
                // creation.
                throw new RuntimeException("Unknown Media Type");
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE: every page is rebuilt after a data change
        return -2;
    }

    public void addItems(List<Content> items) {
        // The constructor keeps the caller's list by reference, so this also appends to that list.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        // The position must have been instantiated first, and the result is null once the fragment
        // has been collected.
        return fragmentCache.get(position).get();
    }
}
