/*
 * Browses a Stalker portal's VOD catalogue. A background task loads the category list and opens
 * the first category, PageTask appends pages of the chosen category to the grid as it scrolls, and
 * VodLinkTask turns a tapped movie into a temporary link before launching the chosen player. The
 * fields are state shared by these tasks: currentCat, pagesLoaded and loading decide which page is
 * fetched next and whether a returning page is kept. layout, getCategories, getPage and openItem
 * are package-private hooks that a subclass can override to list other content the same way.
 */
package com.cyritor.appledecember;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyritor.appledecember.Adapters.PosterAdapter;
import com.cyritor.appledecember.Models.Category;

import org.json.JSONObject;

import java.util.Vector;

/**
 * The portal's movies (HomeActivity's Movies tile, Stalker mode): its VOD categories, the chosen
 * one's movies page by page, and a chosen movie's temporary link opened in the player that the
 * "tvplayeris" preference names. TvSeriesGridActivity lists the portal's series the same way.
 */
public class MoviesGridActivity extends Activity {
    ListView catList;
    GridView itemsGrid;
    TextView countTv;
    Vector<Category> categories = new Vector<>();
    /**
     * items and rows stay index-aligned: rows holds each item's name and screenshot URI for
     * PosterAdapter, and items holds the full JSON that a tap opens.
     */
    Vector<JSONObject> items = new Vector<>();
    Vector<String[]> rows = new Vector<>();
    PosterAdapter adapter;
    Category currentCat;
    /**
     * Number of pages of currentCat already appended; it is also the zero-based index of the next
     * page to ask for.
     */
    int pagesLoaded;
    /**
     * True from loadPage until that page's result is applied, so scrolling cannot start a second
     * request for the same page.
     */
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        catList = (ListView) findViewById(R.id.cat_list);
        itemsGrid = (GridView) findViewById(R.id.items_grid);
        countTv = (TextView) findViewById(R.id.items_count);
        adapter = new PosterAdapter(this, rows);
        itemsGrid.setAdapter(adapter);

        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categories, which CategoriesTask filled in the same order as
                // the list's titles.
                openCategory(categories.get(position));
            }
        });
        itemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });
        // The next page is asked for when the grid's end comes into sight; a page that failed is not asked again.
        itemsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 14 items per page and 30 in total, after two pages 28 < 30, so a
                // third page loads; after three pages 42 is not below 30, and loading stops.
                if (currentCat != null && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && pagesLoaded * currentCat.getMaxPageItems() < currentCat.getTotalItems()) {
                    loadPage();
                }
            }
        });
        new CategoriesTask().execute();
    }

    int layout() {
        return R.layout.activity_movies_grid;
    }

    Vector<Category> getCategories() {
        return StalkerProtocol.getVodCategories(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
    }

    /**
     * page is zero-based and is passed together with the following number, so the first call sends
     * 0 and 1.
     */
    Vector<JSONObject> getPage(Category cat, int page) {
        return StalkerProtocol.getVodOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, page, page + 1);
    }

    void openItem(JSONObject movie) {
        new VodLinkTask(movie).execute();
    }

    /**
     * Clears the previous category's rows before the first page arrives; a page still in flight
     * for the old category is later dropped because currentCat has changed.
     */
    void openCategory(Category cat) {
        currentCat = cat;
        items.clear();
        rows.clear();
        adapter.notifyDataSetChanged();
        countTv.setText("");
        pagesLoaded = 0;
        loadPage();
    }

    void loadPage() {
        // Set before execute so that onScroll, which keeps firing on the UI thread, sees the
        // request as running.
        loading = true;
        new PageTask(currentCat, pagesLoaded).execute();
    }

    /** "vlcp" (HomeActivity's first-start value) names VLC's player, any other value ijkplayer's. */
    static Class<?> moviePlayer(Context context) {
        String player = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("tvplayeris", "vlcp");
        return player.equals("vlcp") ? VlcMoviesPlayerActivity.class : IjkNewMoviesPlayerActivity.class;
    }

    /** The extras both players read for a movie or a series. */
    Intent playerIntent(Class<?> player, JSONObject item, String vodOrSeries) {
        Intent intent = new Intent(this, player);
        // The item's id must be numeric text, or parseInt throws NumberFormatException and no
        // player starts.
        intent.putExtra("vId", Integer.parseInt(item.optString("id")));
        intent.putExtra("cmd", item.optString("cmd"));
        intent.putExtra("name", item.optString("name"));
        intent.putExtra("orgName", item.optString("name"));
        intent.putExtra("description", item.optString("description"));
        intent.putExtra("vodOrSeries", vodOrSeries);
        // For an empty screenshot_uri the intent carries no logo key at all, rather than an empty
        // string.
        if (!item.optString("screenshot_uri").isEmpty()) {
            intent.putExtra("logo", item.optString("screenshot_uri"));
        }
        return intent;
    }

    class CategoriesTask extends AsyncTask<String, String, Vector<Category>> {
        @Override
        protected Vector<Category> doInBackground(String... args) {
            return getCategories();
        }

        @Override
        protected void onPostExecute(Vector<Category> result) {
            categories = result;
            String[] titles = new String[result.size()];
            for (int i = 0; i < result.size(); i++) {
                titles[i] = result.get(i).getTitle();
            }
            catList.setAdapter(new ArrayAdapter<>(MoviesGridActivity.this, android.R.layout.simple_list_item_1, titles));
            // With no categories the list stays empty and nothing is loaded.
            if (!result.isEmpty()) {
                openCategory(result.get(0));
            }
        }
    }

    class PageTask extends AsyncTask<String, String, Vector<JSONObject>> {
        Category cat;
        int page;

        PageTask(Category cat, int page) {
            this.cat = cat;
            this.page = page;
        }

        @Override
        protected Vector<JSONObject> doInBackground(String... args) {
            return getPage(cat, page);
        }

        @Override
        protected void onPostExecute(Vector<JSONObject> result) {
            // a page of a category left meanwhile is dropped
            if (cat != currentCat) {
                return;
            }
            loading = false;
            // pagesLoaded grows even when the page came back empty, which keeps the next request
            // moving to a new page index.
            pagesLoaded++;
            for (JSONObject item : result) {
                items.add(item);
                rows.add(new String[]{item.optString("name"), item.optString("screenshot_uri")});
            }
            adapter.notifyDataSetChanged();
            // Shows loaded versus total, for example "28 / 30", or the empty-list text when the
            // portal reports no items.
            countTv.setText(cat.getTotalItems() == 0 ? getString(R.string.list_empty) : items.size() + " / " + cat.getTotalItems());
        }
    }

    /** Asks the portal for the movie's temporary link, then opens the player on it. */
    class VodLinkTask extends AsyncTask<String, String, String> {
        JSONObject movie;

        VodLinkTask(JSONObject movie) {
            this.movie = movie;
        }

        @Override
        protected String doInBackground(String... args) {
            return StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), movie.optString("cmd"), "", "");
        }

        @Override
        protected void onPostExecute(String url) {
            if (url.isEmpty()) {
                Toast.makeText(MoviesGridActivity.this, R.string.list_no_link, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both players get the same extras from playerIntent, with vodOrSeries set to "vod",
            // plus the temporary link under "url".
            Intent intent = playerIntent(moviePlayer(MoviesGridActivity.this), movie, "vod");
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
