package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * Stand-in for libVLC's IVLCVout, the video output of a player. Nothing is drawn: attaching the
 * views tells the callbacks the surfaces are there, detaching tells them they are gone.
 */
public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vout);

        void onSurfacesDestroyed(IVLCVout vout);
    }

    void setVideoView(SurfaceView view);

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews();

    void detachViews();
}
