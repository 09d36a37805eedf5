/*
 * Shows the settings screen's server list as a grid, one tile per element in list order. Element 0
 * is always drawn as the add tile, whatever Server it holds. getStatus supplies the status line
 * and is the point that PlayerServerListAdapter overrides. The Vector is kept by reference, so
 * count and items always reflect the owner's current contents.
 */
package com.cyritor.appledecember.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyritor.appledecember.R;
import com.cyritor.appledecember.Server;

import java.util.Vector;

/**
 * The tiles of the settings portal grid: tile 0 adds a portal, each other tile shows a stored
 * portal's name and host, the active one marked. The list is SettingsActivity's, so a change shows
 * after notifyDataSetChanged().
 */
public class ServerListAdapter extends BaseAdapter {
    final Context context;
    /**
     * The caller's own Vector, read on every call, so an added or removed server shows once the
     * grid redraws.
     */
    final Vector<? extends Server> servers;

    public ServerListAdapter(Context context, Vector<? extends Server> servers) {
        this.context = context;
        this.servers = servers;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when servers are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as it is. All three texts and the background are then reset
        // below, so nothing carries over from the tile it showed before.
        View tile = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.server_grid_item, parent, false);
        TextView name = tile.findViewById(R.id.tile_name);
        TextView host = tile.findViewById(R.id.tile_host);
        TextView status = tile.findViewById(R.id.tile_status);
        Server server = servers.get(position);
        // Position 0 ignores its Server's fields and shows "+" and "Add" with an empty status.
        if (position == 0) {
            name.setText("+");
            host.setText("Add");
            status.setText("");
        } else {
            name.setText(server.getServername());
            host.setText(server.getHost());
            status.setText(getStatus(server));
        }
        // Only a non-zero position whose server is active gets tileActive; position 0 is never
        // highlighted, even if its element is active.
        tile.setBackgroundColor(ContextCompat.getColor(context, position != 0 && server.isActive() ? R.color.tileActive : R.color.tileBackground));
        return tile;
    }

    /**
     * Status of a stored server: "Active" for the active one, otherwise an empty string.
     */
    String getStatus(Server server) {
        return server.isActive() ? "Active" : "";
    }
}
