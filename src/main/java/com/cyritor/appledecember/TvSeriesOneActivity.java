/*
 * Browses series from ChannelManager1's static lists. Category names fill cat_list, and the chosen
 * category's series fill rows for the PosterAdapter grid. Clicking a series posts get_series_info
 * through Volley. SeasonChannels.FROMJson parses the answer into
 * ChannelManager1.seasonChannelsHashMap, and the map's keys, sorted, become the season rows. A
 * season click builds a player intent that starts at that season's first episode. seriesList and
 * rows stay index-aligned, as do seasonNumbers and the season rows; currentSeries lets an answer
 * for an earlier pick be ignored.
 */
package com.cyritor.appledecember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyritor.appledecember.Adapters.PosterAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Models.EpisodeChannels;
import com.cyritor.appledecember.Models.SeasonChannels;
import com.cyritor.appledecember.Models.TvSeriesCategory;
import com.cyritor.appledecember.Models.TvSeriesChannels;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The Xtream account's series (HomeActivity's Series tile, M3U mode): the categories and series
 * HomeActivity loaded; a series' seasons and episodes come from get_series_info into
 * ChannelManager1.seasonChannelsHashMap, and a season opens VlcMoviesPlayerActivity on them.
 */
public class TvSeriesOneActivity extends Activity {
    final String TAG = "TvSeriesOneActivity";
    GridView itemsGrid;
    ListView seasonList;
    TextView countTv;
    /**
     * Grid position i is seriesList entry i; filled together with rows in showCategory.
     */
    Vector<TvSeriesChannels> seriesList = new Vector<>();
    /**
     * One name and cover pair per series, read by PosterAdapter; the adapter holds this same
     * Vector, so it is cleared and refilled in place rather than replaced.
     */
    Vector<String[]> rows = new Vector<>();
    /**
     * Season numbers in ascending order; row i of seasonList shows season seasonNumbers.get(i),
     * which is also its key in seasonChannelsHashMap.
     */
    ArrayList<Integer> seasonNumbers = new ArrayList<>();
    PosterAdapter adapter;
    TvSeriesChannels currentSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_grid);
        ListView catList = (ListView) findViewById(R.id.cat_list);
        itemsGrid = (GridView) findViewById(R.id.items_grid);
        seasonList = (ListView) findViewById(R.id.season_list);
        countTv = (TextView) findViewById(R.id.items_count);
        // The adapter shares rows, so every change to rows needs a following notifyDataSetChanged
        // to appear.
        adapter = new PosterAdapter(this, rows);
        itemsGrid.setAdapter(adapter);

        // Names are taken in tvSeriesCategories' order, which lets a click position index that
        // same list directly.
        String[] names = new String[ChannelManager1.tvSeriesCategories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ChannelManager1.tvSeriesCategories.get(i).getCatName();
        }
        catList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategory(ChannelManager1.tvSeriesCategories.get(position));
            }
        });
        itemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the request goes out, so the response listener can reject answers for
                // any series clicked before this one.
                currentSeries = seriesList.get(position);
                getSeriesInfoVolley(currentSeries);
            }
        });
        seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the row position into the season key: with seasons 1, 2 and 5, row 2 gives
                // 5.
                int seasonNo = seasonNumbers.get(position).intValue();
                // The player plays the episode at epPos, then takes "url" and "name" as the
                // stream to replay on return and its resume key: those of that episode.
                EpisodeChannels first = ChannelManager1.seasonChannelsHashMap.get(seasonNo).getEpisodes().get(0);
                Intent intent = new Intent(TvSeriesOneActivity.this, VlcMoviesPlayerActivity.class);
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", seasonNo);
                intent.putExtra("epPos", 0);
                // Builds the episode's stream address from the account, e.g. server +
                // "/series/u/p/" + episode id + "." + extension, giving ".../series/u/p/1234.mkv".
                intent.putExtra("url", Constants.ServerName + "/series/" + Constants.ServerUserName + "/" + Constants.ServerPassword + "/" + first.getEpisodeId() + "." + first.getEpisodeExt());
                // Joined without separators: series "Show", season 2 and episode "1" give
                // "Show21".
                intent.putExtra("name", currentSeries.getName() + seasonNo + first.getEpisodeNum());
                intent.putExtra("orgName", currentSeries.getName());
                intent.putExtra("vodOrSeries", "series");
                // The logo extra is only added when the series has a cover.
                if (!currentSeries.getCover().isEmpty()) {
                    intent.putExtra("logo", currentSeries.getCover());
                }
                startActivity(intent);
            }
        });
        // The first category is shown at start; with no categories the grid stays empty.
        if (names.length > 0) {
            showCategory(ChannelManager1.tvSeriesCategories.get(0));
        }
    }

    void showCategory(TvSeriesCategory cat) {
        // Both lists are cleared in place because the adapter and the grid's click handler hold
        // these same objects.
        seriesList.clear();
        rows.clear();
        for (TvSeriesChannels series : cat.getChannels()) {
            seriesList.add(series);
            rows.add(new String[]{series.getName(), series.getCover()});
        }
        adapter.notifyDataSetChanged();
        // An empty category shows the list_empty text instead of "0".
        countTv.setText(seriesList.isEmpty() ? getString(R.string.list_empty) : String.valueOf(seriesList.size()));
    }

    @Override
    public void onBackPressed() {
        if (seasonList.getVisibility() == View.VISIBLE) {
            seasonList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /** get_series_info, posted as HomeActivity posts its player API calls. */
    private void getSeriesInfoVolley(final TvSeriesChannels series) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Answers for a series other than the one picked last are dropped before
                        // they touch the shared map or the list.
                        if (series != currentSeries) {
                            return;
                        }
                        try {
                            // On a parse failure the method returns, so the season list is neither
                            // rebuilt nor shown.
                            SeasonChannels.FROMJson(new JSONObject(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // The map's keys are sorted, so seasons {3, 1, 2} list as 1, 2, 3 whatever
                        // order the map iterates in.
                        seasonNumbers = new ArrayList<>(ChannelManager1.seasonChannelsHashMap.keySet());
                        Collections.sort(seasonNumbers);
                        String[] names = new String[seasonNumbers.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = getString(R.string.list_season, seasonNumbers.get(i));
                        }
                        seasonList.setAdapter(new ArrayAdapter<>(TvSeriesOneActivity.this, android.R.layout.simple_list_item_1, names));
                        seasonList.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the season list is not shown for this pick.
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the POST form body: account credentials, the action and the clicked
                // series' id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", Constants.ServerUserName);
                params.put("password", Constants.ServerPassword);
                params.put("action", "get_series_info");
                params.put("series_id", series.getSeriesId());
                return params;
            }
        };
        // Without cache, each series click asks the server again.
        request.setShouldCache(false);
        Volley.newRequestQueue(this).add(request);
    }
}
