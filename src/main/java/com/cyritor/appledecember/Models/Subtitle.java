package com.cyritor.appledecember.Models;

/** A subtitle track the player offers: its id in the player and its name. */
public class Subtitle {
    private final int subId;
    private final String subName;

    public Subtitle(int subId, String subName) {
        this.subId = subId;
        this.subName = subName;
    }

    public int getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }
}
