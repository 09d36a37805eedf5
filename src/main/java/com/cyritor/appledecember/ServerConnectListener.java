package com.cyritor.appledecember;

/** Told when a Stalker portal is to be connected (PureServerDialog, the settings grid). */
public interface ServerConnectListener {
    void onConnecting(Server server);
}
