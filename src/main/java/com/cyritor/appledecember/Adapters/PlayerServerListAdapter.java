package com.cyritor.appledecember.Adapters;

import android.content.Context;

import com.cyritor.appledecember.Models.PlayerServer;
import com.cyritor.appledecember.Server;

import java.util.Vector;

/**
 * The Xtream account grid: ServerListAdapter's tiles with the account's expiry, which
 * SettingsActivity keeps in the preferences "M3UPreferences" under the account's address.
 */
public class PlayerServerListAdapter extends ServerListAdapter {

    public PlayerServerListAdapter(Context context, Vector<PlayerServer> servers) {
        super(context, servers);
    }

    @Override
    String getStatus(Server server) {
        String expiry = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).getString(server.getHost(), "");
        String status = super.getStatus(server);
        return status.isEmpty() || expiry.isEmpty() ? status + expiry : status + "\n" + expiry;
    }
}
