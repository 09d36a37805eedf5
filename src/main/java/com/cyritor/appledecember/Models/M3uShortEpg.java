package com.cyritor.appledecember.Models;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Calendar;

/**
 * One programme of an Xtream short EPG (get_short_epg's epg_listings: {title, description, start,
 * end, start_timestamp, stop_timestamp, ...}; title and description are base64 in the API).
 */
public class M3uShortEpg {
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private String startTime;
    private String endTime;
    private String title;
    private String description;

    /**
     * Reads one listing. Its start and end are the server's wall-clock times (serverZone); they are
     * given in deviceZone with timeFormat. Returns null for a listing without readable times, or
     * for a programme that ended before now (the calendar's time), so the first one kept is the
     * programme on air. Each listing carries its own date, so today and dateFormat are not needed.
     */
    public static M3uShortEpg fromJSON(JSONObject js, ZoneId serverZone, ZoneId deviceZone, Calendar now,
                                       DateTimeFormatter timeFormat, String today, DateTimeFormatter dateFormat) {
        try {
            ZonedDateTime start = LocalDateTime.parse(js.getString("start"), SERVER_TIME).atZone(serverZone);
            ZonedDateTime end = LocalDateTime.parse(js.getString("end"), SERVER_TIME).atZone(serverZone);
            if (end.toInstant().toEpochMilli() <= now.getTimeInMillis()) {
                return null;
            }
            M3uShortEpg epg = new M3uShortEpg();
            epg.startTime = start.withZoneSameInstant(deviceZone).format(timeFormat);
            epg.endTime = end.withZoneSameInstant(deviceZone).format(timeFormat);
            epg.title = decode(js.optString("title"));
            epg.description = decode(js.optString("description"));
            return epg;
        } catch (Exception e) {
            return null;
        }
    }

    /** The API's base64 text; text that is not base64 is kept as it is. */
    private static String decode(String text) {
        try {
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
