package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in helper shared by the libVLC and ijkplayer stand-ins (no real decoder can run here).
 * It opens a stream address over HTTP on a worker thread and keeps the clock of a playback that
 * nothing renders. What the stream holds is read from its response headers:
 * X-Content-Duration (length in seconds; without it the length is unknown and the stream never
 * ends), X-Audio-Tracks and X-Subtitle-Tracks (comma-separated track names).
 * An address that does not answer, or answers with an HTTP error, is an error. The listener
 * hears on the main thread; the clock is SystemClock.uptimeMillis.
 */
public class StreamPlayback {
    public interface Listener {
        void onOpened();

        void onError(int httpCode);

        void onEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private int ticket;
    private boolean opened, playing, playWhenOpened;
    private long length = -1, position, startedAt;
    private String[] audioTracks = {}, subtitleTracks = {};
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = length;
            playing = false;
            listener.onEnd();
        }
    };

    public StreamPlayback(Listener listener) {
        this.listener = listener;
    }

    public void open(final String address, final Map<String, String> headers) {
        final int mine = ++ticket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                long len = -1;
                String audio = null, subtitles = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(5000);
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                    code = c.getResponseCode();
                    String duration = c.getHeaderField("X-Content-Duration");
                    if (duration != null) {
                        len = Math.round(Double.parseDouble(duration.trim()) * 1000);
                    }
                    audio = c.getHeaderField("X-Audio-Tracks");
                    subtitles = c.getHeaderField("X-Subtitle-Tracks");
                    c.disconnect();
                } catch (IOException | RuntimeException e) {
                    code = -1;
                }
                final int answer = code;
                final long found = len;
                final String[] a = split(audio), s = split(subtitles);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mine != ticket) {
                            return; // stopped or opened again meanwhile
                        }
                        if (answer < 200 || answer >= 400) {
                            listener.onError(answer);
                            return;
                        }
                        opened = true;
                        length = found;
                        audioTracks = a;
                        subtitleTracks = s;
                        listener.onOpened();
                        if (playWhenOpened) {
                            play();
                        }
                    }
                });
            }
        }).start();
    }

    private static String[] split(String names) {
        return names == null || names.trim().isEmpty() ? new String[0] : names.trim().split("\\s*,\\s*");
    }

    /** Starts the clock; before the stream is open, it starts once it is. */
    public boolean play() {
        if (!opened) {
            playWhenOpened = true;
            return false;
        }
        if (playing) {
            return false;
        }
        if (length >= 0 && position >= length) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        return true;
    }

    public boolean pause() {
        playWhenOpened = false;
        if (!playing) {
            return false;
        }
        position = position();
        playing = false;
        handler.removeCallbacks(end);
        return true;
    }

    public void seek(long ms) {
        position = Math.max(0, length >= 0 ? Math.min(ms, length) : ms);
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
    }

    /** Closes the stream: nothing is heard from it afterwards. */
    public void stop() {
        ticket++;
        opened = false;
        playing = false;
        playWhenOpened = false;
        handler.removeCallbacks(end);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (length >= 0) {
            handler.postDelayed(end, length - position);
        }
    }

    public long position() {
        if (!playing) {
            return position;
        }
        long p = position + SystemClock.uptimeMillis() - startedAt;
        return length >= 0 ? Math.min(p, length) : p;
    }

    /** Milliseconds, -1 while not open or unknown. */
    public long length() {
        return opened ? length : -1;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String[] audioTracks() {
        return audioTracks;
    }

    public String[] subtitleTracks() {
        return subtitleTracks;
    }
}
