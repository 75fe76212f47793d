package com.miralio.project.girlchat.search.suggestion;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent user searches that SearchActivity saves and lists under its search field.
 */
public class SimpleSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public SimpleSearchSuggestionsProvider() {
        setupSuggestions("com.lovesun.whistalk.search.suggestion.SimpleSearchSuggestionsProvider", DATABASE_MODE_QUERIES);
    }
}
