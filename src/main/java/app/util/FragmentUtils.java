package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment transactions on a container id. None of them adds to the back stack.
 */
public class FragmentUtils {

    /**
     * Whatever fragment is in the container is removed and this one shown in its place.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }

    /**
     * Same as replaceFragment, with the new fragment fading in and the old one fading out.
     */
    public static void replaceFragmentWithFade(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(containerId, fragment)
                .commit();
    }

    /**
     * Adds on top of whatever the container already holds.
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .add(containerId, fragment)
                .commit();
    }
}
