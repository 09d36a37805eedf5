package tv.danmaku.ijk.media.player;

/** Stand-in for ijkplayer's IMediaPlayer: the player a video view hands to its listeners. */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    int getVideoWidth();

    int getVideoHeight();

    void setOnInfoListener(OnInfoListener listener);
}
