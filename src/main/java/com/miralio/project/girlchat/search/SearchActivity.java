/*
 * Runs the search screen: a toolbar SearchView, a list of recent queries read from a
 * search-suggestions content provider, and a SearchFragment that shows results. Typing reloads the
 * recent-query list, and submitting or picking a suggestion closes it. An ACTION_SEARCH intent
 * that reaches onNewIntent saves the query, keeping three entries, hides the list and asks the
 * view model to search users. The view model is owned by this activity, so the fragment, which
 * looks it up through requireActivity(), gets the same instance.
 */
package com.miralio.project.girlchat.search;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.lifecycle.ViewModelProvider;

import app.util.FragmentUtils;
import app.viewmodel.search.SearchViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lovesun.whistalk.R;

public class SearchActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.lv_recent_suggestions)
    public ListView lv_recent_suggestions;
    public SearchView searchView;
    public SearchViewModel viewModel;

    /**
     * An inner, non-static class, so each instance also holds a reference to the enclosing
     * activity.
     */
    public class RecentQueryStore extends SearchRecentSuggestions {

        public int maxHistory;

        public RecentQueryStore(Context context, String authority, int mode, int maxHistory) {
            super(context, authority, mode);
            this.maxHistory = maxHistory;
        }

        // Always keeps maxHistory entries, whatever limit is requested
        @Override
        public void truncateHistory(ContentResolver cr, int maxEntries) {
            super.truncateHistory(cr, maxHistory);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was called just before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // After recreation the fragment manager has already restored the fragment in contentFrame,
        // so a new one is added only on first creation. Without this check a second fragment would
        // be put in on rotation.
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            fragment = SearchFragment.newInstance();
            FragmentUtils.replaceFragmentWithFade(getSupportFragmentManager(),
                    fragment, R.id.contentFrame);
        }
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 设置菜单项
        getMenuInflater().inflate(R.menu.search_toolbar, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();
        // Searchable info for this component makes a submit launch an ACTION_SEARCH intent aimed
        // at this activity, which handleIntent processes.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // A null adapter turns off the SearchView's own dropdown, because recent queries are shown
        // in lv_recent_suggestions instead.
        searchView.setSuggestionsAdapter(null);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        ImageView searchMagImage = searchView.findViewById(R.id.search_mag_icon);
        searchMagImage.setImageDrawable(getDrawable(R.drawable.ic_searcher));
        ImageView closeImage = searchView.findViewById(R.id.search_close_btn);
        closeImage.setImageDrawable(getDrawable(R.drawable.ic_cross_clear));

        SearchView.SearchAutoComplete autoCompleteTextView=searchView.findViewById(R.id.search_src_text);
        autoCompleteTextView.setHintTextColor(getResources().getColor(R.color.search_hint_gray));
        // Input is capped at 10 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(
                10)};
        autoCompleteTextView.setFilters(filters);

        LinearLayout searchFrame = searchView.findViewById(R.id.search_edit_frame);
        ((LinearLayout.LayoutParams) searchFrame.getLayoutParams()).leftMargin=0;
        // 将最近查询推荐项目设置显示
        Cursor cursor = querySuggestions("");
        String[] columns = new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1};
        int[] views = new int[]{R.id.tv_suggestion};
        final SimpleCursorAdapter simple = new SimpleCursorAdapter(this,
                R.layout.search_recent_suggestion_item, cursor, columns, views, 0);
        // changeCursor(null) closes the cursor of an adapter from an earlier menu creation before
        // it is replaced, so recreating the menu does not leave cursors open.
        if (lv_recent_suggestions.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) lv_recent_suggestions.getAdapter()).changeCursor(null);
        }
        lv_recent_suggestions.setAdapter(simple);
        lv_recent_suggestions.setOnItemClickListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        searchView.requestFocusFromTouch();
        // 关闭软键盘
        searchView.clearFocus();
        // 隐去SearchView下拉的建议
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) lv_recent_suggestions.getAdapter();
        // Closes the current cursor and empties the list. Returning false lets the SearchView
        // carry out its default submit, which sends the search intent.
        adapter.changeCursor(null);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // 设置查询的建议
        lv_recent_suggestions.setVisibility(View.VISIBLE);
        // Reloads with the empty query each time, so the rows do not depend on s. changeCursor
        // replaces the previous cursor and closes it.
        Cursor cursor = querySuggestions("");
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) lv_recent_suggestions.getAdapter();
        adapter.changeCursor(cursor);
        return false;
    }

    // SearchView搜索内容的查询建议
    public final Cursor querySuggestions(String query) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("content")
                .authority("com.lovesun.whistalk.search.suggestion.SimpleSearchSuggestionsProvider");
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = " ?";
        String[] selectionArgs = new String[]{query};
        Uri uri = uriBuilder.build();
        return getContentResolver().query(uri, null, selection, selectionArgs, null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // 从建议中获取到选中的item
        Cursor item = (Cursor) lv_recent_suggestions.getAdapter().getItem(position);
        // The adapter returns its cursor already moved to position, so this reads that row's text.
        // Passing true to setQuery submits it, the same as a typed search.
        String text = item.getString(item.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        searchView.setQuery(text, true);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only ACTION_SEARCH is handled, and it is reached only through onNewIntent, so the intent
     * that first started the activity does not pass through here. Each search is recorded with a
     * limit of 3 kept entries before the results are requested.
     */
    public final void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryString = intent.getStringExtra(SearchManager.QUERY);
            RecentQueryStore recentQueryStore = new RecentQueryStore(this,
                    "com.lovesun.whistalk.search.suggestion.SimpleSearchSuggestionsProvider",
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES, 3);
            recentQueryStore.saveRecentQuery(queryString, null);
           lv_recent_suggestions.setVisibility(View.GONE);
            viewModel.searchUsers(queryString);
        }
    }


    @Override
    protected void onDestroy() {
        // Closes the adapter's cursor so it does not outlive the activity.
        if (lv_recent_suggestions.getAdapter() instanceof SimpleCursorAdapter) {
            ((SimpleCursorAdapter) lv_recent_suggestions.getAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar acts the same as the back button.
        this.onBackPressed();
        return true;
    }


}
