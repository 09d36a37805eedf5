package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import standin.StreamPlayback;

/**
 * Stand-in for libVLC's MediaPlayer (a renderer; the native library cannot load on the JVM).
 * play() opens the media's address over HTTP (standin.StreamPlayback, which reads the length and
 * the track names from the response headers) and reports Opening, then Playing or
 * EncounteredError; EndReached when the length runs out. Pause, Stopped, the position and the
 * selected tracks are kept. Audio tracks get ids from 1, subtitle tracks the ids after them, and
 * the subtitle list starts with "Disable" (-1), which is selected at first.
 */
public class MediaPlayer {
    public static class Event {
        /**
         * These numbers differ from libVLC's own event codes, which start at 0x102 for Opening, so
         * raw stored values do not match.
         */
        public static final int Opening = 1;
        /**
         * Never sent by this stub, while libVLC reports Buffering repeatedly as it fills its
         * cache.
         */
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private StreamPlayback stream;
    private int audioTrack = -1, spuTrack = -1;
    private boolean released;

    /**
     * The LibVLC argument is not kept; the headers come from the Media's LibVLC instead.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setAspectRatio(String ratio) {
        // nothing is drawn, so there is no picture to shape
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public void play() {
        if (media == null) {
            return;
        }
        if (stream == null) {
            stream = new StreamPlayback(new StreamPlayback.Listener() {
                @Override
                public void onOpened() {
                    String[] audio = stream.audioTracks();
                    audioTrack = audio.length > 0 ? 1 : -1;
                    spuTrack = -1;
                    send(Event.Playing);
                }

                @Override
                public void onError(int httpCode) {
                    stream = null;
                    send(Event.EncounteredError);
                }

                @Override
                public void onEnd() {
                    send(Event.EndReached);
                }
            });
            send(Event.Opening);
            stream.play();
            stream.open(media.uri.toString(), media.libVLC.headers);
        } else if (stream.play()) {
            send(Event.Playing);
        }
    }

    public void pause() {
        if (stream != null && stream.pause()) {
            send(Event.Paused);
        }
    }

    public void stop() {
        if (stream != null) {
            stream.stop();
            stream = null;
            send(Event.Stopped);
        }
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void send(final int type) {
        final EventListener to = listener;
        if (to != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    to.onEvent(new Event(type));
                }
            });
        }
    }

    public boolean isPlaying() {
        return stream != null && stream.isPlaying();
    }

    /** Milliseconds, -1 while nothing is open or the length is unknown. */
    public long getLength() {
        return stream == null ? -1 : stream.length();
    }

    /** The share of the length played, 0 to 1. */
    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) stream.position() / length : 0f;
    }

    public void setPosition(float position) {
        long length = getLength();
        if (length > 0) {
            stream.seek((long) (position * length));
        }
    }

    public TrackDescription[] getAudioTracks() {
        if (stream == null || !stream.isOpened()) {
            return null;
        }
        // Unlike libVLC, whose audio list starts with a Disable entry of id -1, this list holds
        // only named tracks, so setAudioTrack(-1) fails.
        List<TrackDescription> tracks = new ArrayList<>();
        String[] audio = stream.audioTracks();
        for (int i = 0; i < audio.length; i++) {
            // Ids are counted from 1 here; libVLC uses the stream's elementary-stream ids, which
            // need not be consecutive.
            tracks.add(new TrackDescription(i + 1, audio[i]));
        }
        return tracks.toArray(new TrackDescription[0]);
    }

    public int getAudioTracksCount() {
        TrackDescription[] tracks = getAudioTracks();
        return tracks == null ? 0 : tracks.length;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        if (!has(getAudioTracks(), id)) {
            return false;
        }
        audioTrack = id;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        if (stream == null || !stream.isOpened()) {
            return null;
        }
        List<TrackDescription> tracks = new ArrayList<>();
        tracks.add(new TrackDescription(-1, "Disable"));
        int first = stream.audioTracks().length + 1;
        String[] subtitles = stream.subtitleTracks();
        for (int i = 0; i < subtitles.length; i++) {
            tracks.add(new TrackDescription(first + i, subtitles[i]));
        }
        return tracks.toArray(new TrackDescription[0]);
    }

    public int getSpuTracksCount() {
        TrackDescription[] tracks = getSpuTracks();
        return tracks == null ? 0 : tracks.length;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        if (!has(getSpuTracks(), id)) {
            return false;
        }
        spuTrack = id;
        return true;
    }

    private static boolean has(TrackDescription[] tracks, int id) {
        if (tracks != null) {
            for (TrackDescription t : tracks) {
                if (t.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();

        /**
         * Ignored here, while libVLC renders the video into this view.
         */
        @Override
        public void setVideoView(SurfaceView view) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
        }
    }
}
