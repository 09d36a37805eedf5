package com.cyritor.appledecember;

import com.cyritor.appledecember.Database.ServerPlayerDatabase;
import com.cyritor.appledecember.Models.PlayerServer;

import java.util.Vector;

/**
 * PortalLoginActivity's screen for an Xtream account: it edits PlayerServer slots, refuses a host
 * already among the Xtream accounts and finishes with 1232.
 */
public class M3uPortalLoginActivity extends PortalLoginActivity {

    @Override
    Server getSlot(int index) {
        return PlayerServer.getServer(index);
    }

    @Override
    Vector<String> getStoredHosts() {
        return ServerPlayerDatabase.getInstance().getAllServerHostNames();
    }

    @Override
    int getResultCode() {
        return 1232;
    }
}
