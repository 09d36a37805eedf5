package com.cyritor.appledecember.Models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * A channel's short EPG from the Stalker portal, from the programme on air now on, and when it was
 * fetched (the player keeps it five minutes).
 */
public class ChannelEPG implements Serializable {
    public Vector<Program> programs = new Vector<>();
    private final Date created = new Date();

    /**
     * The portal's get_short_epg list ({time, time_to, duration, name, descr, start_timestamp,
     * stop_timestamp, ...}). Start and end are shown in this device's zone: t_time and t_time_to as
     * "hh:mm aa" (AM/PM in English, as the live player parses them), t_time_24 and t_time_to_24
     * as "HH:mm".
     */
    public static ChannelEPG fromJSON(JSONArray js) {
        SimpleDateFormat hm12 = new SimpleDateFormat("hh:mm aa", Locale.US);
        SimpleDateFormat hm24 = new SimpleDateFormat("HH:mm");
        ChannelEPG epg = new ChannelEPG();
        for (int i = 0; i < js.length(); i++) {
            JSONObject o = js.optJSONObject(i);
            Date start = new Date(o.optLong("start_timestamp") * 1000);
            Date stop = new Date(o.optLong("stop_timestamp") * 1000);
            Program p = new Program();
            p.time = o.optString("time");
            p.t_time = hm12.format(start);
            p.t_time_to = hm12.format(stop);
            p.t_time_24 = hm24.format(start);
            p.t_time_to_24 = hm24.format(stop);
            p.name = o.optString("name");
            p.descr = o.optString("descr");
            p.duration = o.optLong("duration");
            epg.programs.add(p);
        }
        return epg;
    }

    public Vector<Program> getPrograms() {
        return programs;
    }

    public Date getCreated() {
        return created;
    }

    public static class Program implements Serializable {
        /** The portal's "yyyy-MM-dd HH:mm:ss" start. */
        public String time;
        public String t_time;
        public String t_time_to;
        public String t_time_24;
        public String t_time_to_24;
        public String name;
        public String descr;
        /** Seconds. */
        public long duration;
    }
}
