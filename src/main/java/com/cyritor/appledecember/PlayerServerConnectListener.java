package com.cyritor.appledecember;

import com.cyritor.appledecember.Models.PlayerServer;

/** Told when an Xtream account is to be connected. */
public interface PlayerServerConnectListener {
    void onConnecting(PlayerServer server);
}
