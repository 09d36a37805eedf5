/*
 * Lists movie categories from ChannelManager1.movieCategories in a side list, and the chosen
 * category's movies in a poster grid, starting on the first category. showCategory refills two
 * parallel vectors: movies for playback and rows for the adapter. Because of this, grid position i
 * always names movies.get(i). play turns that movie into an intent for the player activity,
 * carrying its stream address and name.
 */
package com.cyritor.appledecember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyritor.appledecember.Adapters.PosterAdapter;
import com.cyritor.appledecember.Config.Constants;
import com.cyritor.appledecember.Models.MovieCategory;
import com.cyritor.appledecember.Models.MovieChannels;

import java.util.Vector;

/**
 * The Xtream account's movies (HomeActivity's Movies tile, M3U mode): the categories HomeActivity
 * loaded into ChannelManager1 (hidden ones left out there) and their movies; a movie opens the
 * player that the "tvplayeris" preference names on its stream address.
 */
public class MoviesOneActivity extends Activity {
    GridView itemsGrid;
    TextView countTv;
    /**
     * Kept index-aligned with rows, since both are cleared and filled together in showCategory, so
     * a grid click position picks the matching movie.
     */
    Vector<MovieChannels> movies = new Vector<>();
    Vector<String[]> rows = new Vector<>();
    PosterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_grid);
        ListView catList = (ListView) findViewById(R.id.cat_list);
        itemsGrid = (GridView) findViewById(R.id.items_grid);
        countTv = (TextView) findViewById(R.id.items_count);
        // The adapter holds this rows vector itself, so showCategory must change it in place and
        // then notify, never replace it.
        adapter = new PosterAdapter(this, rows);
        itemsGrid.setAdapter(adapter);

        // Names follow movieCategories order, so a list click position indexes movieCategories
        // directly.
        String[] names = new String[ChannelManager1.movieCategories.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ChannelManager1.movieCategories.get(i).getCatName();
        }
        catList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategory(ChannelManager1.movieCategories.get(position));
            }
        });
        itemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(movies.get(position));
            }
        });
        // With no categories nothing is shown, and the count text stays as the layout sets it.
        if (names.length > 0) {
            showCategory(ChannelManager1.movieCategories.get(0));
        }
    }

    void showCategory(MovieCategory cat) {
        movies.clear();
        rows.clear();
        for (MovieChannels movie : cat.getChannels()) {
            movies.add(movie);
            rows.add(new String[]{movie.getName(), movie.getStreamIcon()});
        }
        adapter.notifyDataSetChanged();
        // An empty category shows the list_empty string instead of 0.
        countTv.setText(movies.isEmpty() ? getString(R.string.list_empty) : String.valueOf(movies.size()));
    }

    void play(MovieChannels movie) {
        Intent intent = new Intent(this, MoviesGridActivity.moviePlayer(this));
        // Xtream movie address built from the account held in Constants: for example, stream id 42
        // with extension mkv gives ServerName/movie/user/password/42.mkv.
        intent.putExtra("url", Constants.ServerName + "/movie/" + Constants.ServerUserName + "/" + Constants.ServerPassword
                + "/" + movie.getStreamId() + "." + movie.getContainerExtension());
        intent.putExtra("name", movie.getName());
        intent.putExtra("orgName", movie.getName());
        intent.putExtra("vodOrSeries", "vod");
        if (!movie.getStreamIcon().isEmpty()) {
            intent.putExtra("logo", movie.getStreamIcon());
        }
        startActivity(intent);
    }
}
