package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.10's SimpleExoPlayer, a renderer that is not rebuilt here. prepare opens
 * the source's address over HTTP on a worker thread; the listeners then hear, on the main thread,
 * READY and the first frame (with the tracks the stream names), an error when the address does not
 * answer, and ENDED when the stream comes to its end. Nothing is decoded or drawn.
 */
public class SimpleExoPlayer implements Player {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** Renderer 0 plays video, 1 audio, 2 text: the order of the track groups a source gives. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private Format videoFormat;
    /** Counts prepare/stop calls, so a worker's late report about an older source is dropped. */
    private volatile int generation;
    private volatile InputStream openStream;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setVideoSurfaceView(SurfaceView view) {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public int getPlaybackState() {
        return state;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /** The selected video track, null while none is known. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
    }

    public void prepare(final BaseMediaSource source) {
        final int load = ++generation;
        closeStream();
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = source.open();
                    openStream = in;
                    if (load != generation) {
                        in.close();
                        return;
                    }
                    boolean ended = source.play(in, new BaseMediaSource.ReadyCallback() {
                        @Override
                        public void onReady(final TrackGroupArray[] tracks) {
                            post(load, new Runnable() {
                                @Override
                                public void run() {
                                    ready(tracks);
                                }
                            });
                        }
                    });
                    in.close();
                    if (ended) {
                        post(load, new Runnable() {
                            @Override
                            public void run() {
                                setState(STATE_ENDED);
                            }
                        });
                    }
                } catch (final Exception e) {
                    post(load, new Runnable() {
                        @Override
                        public void run() {
                            setState(STATE_IDLE);
                            for (Player.EventListener l : listeners) {
                                l.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void stop() {
        generation++;
        closeStream();
        videoFormat = null;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
    }

    private void ready(TrackGroupArray[] tracks) {
        trackSelector.setTrackGroups(tracks);
        videoFormat = tracks[0].length > 0 ? tracks[0].get(0).getFormat(0) : null;
        setState(STATE_READY);
        if (videoFormat != null) {
            for (VideoListener l : videoListeners) {
                l.onVideoSizeChanged(videoFormat.width, videoFormat.height, 0, 1f);
            }
        }
        if (playWhenReady) {
            for (VideoListener l : videoListeners) {
                l.onRenderedFirstFrame();
            }
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    /** Runs the report on the main thread unless another prepare or a stop came since. */
    private void post(final int load, final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (load == generation) {
                    report.run();
                }
            }
        });
    }

    private void closeStream() {
        InputStream in = openStream;
        openStream = null;
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
                // the worker reading it stops either way
            }
        }
    }
}
