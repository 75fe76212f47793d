/*
 * Takes the nav controller from the child NavHostFragment and wires the bottom navigation to
 * navigate by menu item id, so menu item ids must equal destination ids in the home graph.
 * MainViewModel's navigation events move the selection, which runs the same listener. setLoading,
 * reached through the my-page host callback, shows or hides the loading view.
 */
package com.miralio.project.girlchat.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lovesun.whistalk.R;
import com.miralio.project.girlchat.home.mypage.MyPageFragment;
import com.miralio.project.girlchat.main.MainViewModel;

/**
 * The main screen's host: the bottom navigation and the tab graph (board, news feed, messages,
 * call history, my page). MainViewModel's navigation events select a tab by its menu id.
 */
public class HomeFragment extends Fragment implements MyPageFragment.MyPageHostCallback {
    public BottomNavigationView bottomNav;
    public View loading;
    public NavController navController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bottomNav = view.findViewById(R.id.main_bottom_nav);
        loading = view.findViewById(R.id.home_loading);
        // The host must be in this fragment's layout as a child fragment. Otherwise the cast or
        // getNavController fails.
        NavHostFragment host = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_home_host_fragment);
        navController = host.getNavController();

        // Each tab replaces the previous one; the graph's start tab stays at the bottom of the stack.
        NavOptions options = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setPopUpTo(navController.getGraph().getStartDestination(), false)
                .build();
        bottomNav.setOnItemSelectedListener(item -> {
            // Skips navigation when that destination is already shown, for example when an event
            // selects the current tab.
            if (navController.getCurrentDestination() == null || navController.getCurrentDestination().getId() != item.getItemId()) {
                navController.navigate(item.getItemId(), null, options);
            }
            // Returning true lets the bar mark the item as selected.
            return true;
        });

        MainViewModel viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // setSelectedItemId runs through the listener above, so one event both highlights the tab
        // and navigates to it.
        viewModel.navigationEvent.observe(getViewLifecycleOwner(), bottomNav::setSelectedItemId);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
