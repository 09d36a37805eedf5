package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import standin.StreamPlayback;

/**
 * Stand-in for ijkplayer's IjkVideoView (a renderer's view; nothing is drawn, it stays black).
 * setVideoURI opens the address over HTTP (standin.StreamPlayback) and reports onPrepared with
 * the IjkMediaPlayer, onError when the address does not answer (followed by onCompletion unless
 * the error listener returns true, as VideoView does), and onCompletion when the length runs out.
 */
public class IjkVideoView extends FrameLayout {
    private StreamPlayback stream;
    private IjkMediaPlayer player;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** The stand-in shows no controller of its own. */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /** Nothing is drawn, so there is no picture to shape. */
    public void setAspectRatio(int ratio) {
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        stream = new StreamPlayback(new StreamPlayback.Listener() {
            @Override
            public void onOpened() {
                player = new IjkMediaPlayer(stream);
                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
            }

            @Override
            public void onError(int httpCode) {
                if ((errorListener == null || !errorListener.onError(player, 1, httpCode)) && completionListener != null) {
                    completionListener.onCompletion(player);
                }
            }

            @Override
            public void onEnd() {
                if (completionListener != null) {
                    completionListener.onCompletion(player);
                }
            }
        });
        stream.open(uri.toString(), headers);
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (stream != null) {
            stream.pause();
        }
    }

    public void seekTo(int ms) {
        if (stream != null && stream.isOpened()) {
            stream.seek(ms);
        }
    }

    public boolean isPlaying() {
        return stream != null && stream.isPlaying();
    }

    /** Milliseconds, -1 until the stream is open or while its length is unknown. */
    public int getDuration() {
        return stream == null ? -1 : (int) stream.length();
    }

    public int getCurrentPosition() {
        return stream == null ? 0 : (int) stream.position();
    }

    public void stopPlayback() {
        if (stream != null) {
            stream.stop();
        }
        stream = null;
        player = null;
    }
}
