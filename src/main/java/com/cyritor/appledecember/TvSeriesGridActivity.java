/*
 * Gives MoviesGridActivity its series data and adds a season step between picking a series and
 * playing it. Categories and pages come from StalkerProtocol, using the session's mac, host and
 * auth read from StalkerThread at each call. Picking a series records it in currentSeries and
 * starts a SeasonsTask. Its answer fills a season list over the grid, unless another series has
 * been picked in the meantime. A season click sends that season's episode numbers and cmd to
 * VlcMoviesPlayerActivity, and Back hides the season list before it leaves the screen.
 */
package com.cyritor.appledecember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyritor.appledecember.Models.Category;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The portal's series (HomeActivity's Series tile, Stalker mode): its series categories, the chosen
 * one's series page by page, a series' seasons; a season opens VlcMoviesPlayerActivity on its
 * episodes, which asks for each episode's link from the season's cmd.
 */
public class TvSeriesGridActivity extends MoviesGridActivity {
    /**
     * Visible only while a series' seasons are listed; onBackPressed checks this visibility to
     * decide between hiding the list and leaving.
     */
    ListView seasonList;
    /**
     * Indexed like seasonList's rows, so a clicked position is the season at the same index;
     * replaced as a whole by each accepted SeasonsTask answer.
     */
    Vector<JSONObject> seasons = new Vector<>();
    /**
     * The series picked last; SeasonsTask compares against it by reference to drop answers for an
     * earlier pick, and openSeason hands it to playerIntent.
     */
    JSONObject currentSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seasonList = (ListView) findViewById(R.id.season_list);
        seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSeason(position);
            }
        });
    }

    @Override
    int layout() {
        return R.layout.activity_tv_series_grid;
    }

    @Override
    Vector<Category> getCategories() {
        return StalkerProtocol.getSeriesCategories(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
    }

    @Override
    Vector<JSONObject> getPage(Category cat, int page) {
        // Passes page and page + 1 as the two bounds, so one call asks for a single page: page 2
        // sends 2 and 3.
        return StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, page, page + 1);
    }

    @Override
    void openItem(JSONObject series) {
        // Set before the task starts, so a slower answer for a series picked earlier fails the
        // check in onPostExecute.
        currentSeries = series;
        new SeasonsTask(series).execute();
    }

    /** The player's "series" extras: the season's episode numbers, its cmd, and where to start. */
    void openSeason(int position) {
        JSONObject season = seasons.get(position);
        ArrayList<String> episodes = new ArrayList<>();
        // A season without a "series" array gives an empty list instead of failing; the numbers
        // stay strings in the server's order.
        JSONArray numbers = season.optJSONArray("series");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            episodes.add(numbers.optString(i));
        }
        Intent intent = playerIntent(VlcMoviesPlayerActivity.class, currentSeries, "series");
        intent.putStringArrayListExtra("series", episodes);
        intent.putExtra("cmd", season.optString("cmd"));
        // The season number is the row position plus one, not a value read from the season: the
        // third row sends 3.
        intent.putExtra("seasonNo", position + 1);
        intent.putExtra("seasonNameNumberIs", season.optString("name"));
        // Playback starts at the first entry of the episode list.
        intent.putExtra("epPos", 0);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (seasonList.getVisibility() == View.VISIBLE) {
            seasonList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    class SeasonsTask extends AsyncTask<String, String, Vector<JSONObject>> {
        JSONObject series;

        SeasonsTask(JSONObject series) {
            this.series = series;
        }

        @Override
        protected Vector<JSONObject> doInBackground(String... args) {
            // optString gives an empty string for a missing key, so a series without category_id
            // or id still sends a request.
            return StalkerProtocol.getSeriesSeasons(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                    series.optString("category_id"), series.optString("id"));
        }

        @Override
        protected void onPostExecute(Vector<JSONObject> result) {
            // Reference comparison: an answer counts only for the exact object openItem stored
            // last.
            if (series != currentSeries) {
                return;
            }
            // seasons is replaced before the adapter is set, so row positions and seasons indices
            // match when a click arrives.
            seasons = result;
            String[] names = new String[result.size()];
            for (int i = 0; i < result.size(); i++) {
                names[i] = result.get(i).optString("name");
            }
            seasonList.setAdapter(new ArrayAdapter<>(TvSeriesGridActivity.this, android.R.layout.simple_list_item_1, names));
            seasonList.setVisibility(View.VISIBLE);
        }
    }
}
