package com.cyritor.appledecember;

import android.content.Context;

import com.cyritor.appledecember.Config.Constants;

/**
 * Logs in to StalkerThread's active portal on a worker thread: a token, the account's profile,
 * and the login with user and password where the portal asks for one. When done it leaves the
 * result in StalkerProtocol.getLastError() and Constants.stalkerProtocolStatus (1 expired, 2 not
 * active, each with last error 1 and 0) and tells the listener setConnecting(false).
 */
public class StalkerClient {
    private final Context context;
    private final StalkerThreadListener listener;
    private volatile boolean running;
    private volatile boolean stopped;

    public StalkerClient(Context context, StalkerThreadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                login();
                running = false;
                if (!stopped) {
                    listener.setConnecting(false);
                }
            }
        }, "StalkerClient").start();
    }

    public boolean isRunning() {
        return running;
    }

    /** The login still ends, but the listener is no longer told. */
    public void stop() {
        stopped = true;
    }

    private void login() {
        StalkerProtocol.lastError = 0;
        Constants.stalkerProtocolStatus = -1;
        Server server = StalkerThread.getActiveServer();
        String mac = StalkerThread.getMac(), host = StalkerThread.getHost();
        String token = StalkerProtocol.getBearer(mac, host);
        StalkerThread.setAuth(token);
        if (token == null) {
            return;
        }
        int ret = StalkerProtocol.getProfiles(mac, host, token, context);
        if (ret == StalkerProtocol.LOGIN && server.isCredetialUsed()) {
            if (StalkerProtocol.doAuth(mac, host, token, server.getUsername(), server.getPassword())) {
                ret = StalkerProtocol.getProfiles(mac, host, token, context);
            }
        }
        if (ret != 0) {
            StalkerThread.setAuth(null);
        }
        if (ret == StalkerProtocol.EXPIRED) {
            Constants.stalkerProtocolStatus = 1;
        } else if (ret == StalkerProtocol.NOT_ACTIVE) {
            Constants.stalkerProtocolStatus = 2;
            StalkerProtocol.lastError = 0;
        }
    }
}
