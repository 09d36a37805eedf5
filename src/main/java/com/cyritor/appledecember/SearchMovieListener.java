/*
 * Callbacks carrying a search's text and mode, then its completion.
 */
package com.cyritor.appledecember;

public interface SearchMovieListener {
    public void onSearch(String searchText, String searchMode);
    public void onSearchDone();
}
