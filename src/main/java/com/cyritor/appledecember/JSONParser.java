package com.cyritor.appledecember;

/** Held by the screens as a field; none of them calls it. */
public class JSONParser {
}
