package tv.danmaku.ijk.media.player.misc;

/** Stand-in for ijkplayer's IjkTrackInfo: one track of an opened stream, its type and name. */
public class IjkTrackInfo {
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

    private final int type;
    private final String language;

    public IjkTrackInfo(int type, String language) {
        this.type = type;
        this.language = language;
    }

    public int getTrackType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public String getInfoInline() {
        return type + ", " + language;
    }
}
