package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2.10's HlsMediaSource. It reads the playlist: the variants of a master
 * playlist (BANDWIDTH, RESOLUTION) are the video tracks, its audio, subtitle and caption
 * renditions (LANGUAGE) the audio and text tracks. A playlist with #EXT-X-ENDLIST has an end.
 */
public class HlsMediaSource extends BaseMediaSource {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z-]+)=(\"[^\"]*\"|[^,]*)");

    HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public boolean play(InputStream in, ReadyCallback callback) throws IOException {
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> audio = new ArrayList<>();
        List<TrackGroup> text = new ArrayList<>();
        boolean ends = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist");
        }
        while ((line = reader.readLine()) != null) {
            String type = attribute(line, "TYPE");
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String[] size = attribute(line, "RESOLUTION").split("x");
                variants.add(new Format(null, null, number(attribute(line, "BANDWIDTH")),
                        number(size[0]), size.length > 1 ? number(size[1]) : -1));
            } else if (line.startsWith("#EXT-X-MEDIA:") && type.equals("AUDIO")) {
                audio.add(new TrackGroup(new Format(null, attribute(line, "LANGUAGE"), -1, -1, -1)));
            } else if (line.startsWith("#EXT-X-MEDIA:") && (type.equals("SUBTITLES") || type.equals("CLOSED-CAPTIONS"))) {
                // Every CLOSED-CAPTIONS rendition becomes CEA-608 here; ExoPlayer's parser picks
                // CEA-708 when INSTREAM-ID names a SERVICE channel.
                String mime = type.equals("SUBTITLES") ? "text/vtt" : MimeTypes.APPLICATION_CEA608;
                text.add(new TrackGroup(new Format(mime, attribute(line, "LANGUAGE"), -1, -1, -1)));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ends = true;
            }
        }
        TrackGroupArray video = variants.isEmpty() ? new TrackGroupArray()
                : new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0])));
        callback.onReady(new TrackGroupArray[]{video, new TrackGroupArray(audio.toArray(new TrackGroup[0])),
                new TrackGroupArray(text.toArray(new TrackGroup[0]))});
        return ends;
    }

    private static String attribute(String line, String name) {
        Matcher m = ATTRIBUTE.matcher(line);
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return m.group(2).replace("\"", "");
            }
        }
        return "";
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The extractor factory is ignored; the real Factory keeps it for reading media segments.
         */
        public Factory setExtractorFactory(DefaultHlsExtractorFactory extractorFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
