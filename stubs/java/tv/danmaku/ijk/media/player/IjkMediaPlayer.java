package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

import standin.StreamPlayback;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (a renderer; its native library cannot load on the
 * JVM). It plays through the standin.StreamPlayback that IjkVideoView opened. Its tracks are a
 * video track (index 0, type 1) and then the stream's audio tracks (X-Audio-Tracks, type 2); the
 * first audio track is selected at first. The first start after opening reports
 * MEDIA_INFO_VIDEO_RENDERING_START. It draws nothing, so the video size is 0 x 0 (unknown).
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final StreamPlayback stream;
    private OnInfoListener infoListener;
    private boolean renderingStarted;
    private int selectedAudio;

    public IjkMediaPlayer(StreamPlayback stream) {
        this.stream = stream;
        selectedAudio = stream.audioTracks().length > 0 ? 1 : -1;
    }

    public void start() {
        if (stream.play() && !renderingStarted) {
            renderingStarted = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public IjkTrackInfo[] getTrackInfo() {
        String[] audio = stream.audioTracks();
        IjkTrackInfo[] tracks = new IjkTrackInfo[audio.length + 1];
        tracks[0] = new IjkTrackInfo(1, "und");
        for (int i = 0; i < audio.length; i++) {
            tracks[i + 1] = new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO, audio[i]);
        }
        return tracks;
    }

    /** The index of the selected track of that type, -1 if none. */
    public int getSelectedTrack(int trackType) {
        if (trackType == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            return selectedAudio;
        }
        return trackType == 1 ? 0 : -1;
    }

    public void selectTrack(int track) {
        if (isAudio(track)) {
            selectedAudio = track;
        }
    }

    public void deselectTrack(int track) {
        if (isAudio(track) && track == selectedAudio) {
            selectedAudio = -1;
        }
    }

    private boolean isAudio(int track) {
        return track >= 1 && track <= stream.audioTracks().length;
    }
}
