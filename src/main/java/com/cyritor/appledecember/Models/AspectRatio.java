package com.cyritor.appledecember.Models;

/** An aspect ratio choice of the movie player; the player only keeps a list of them. */
public class AspectRatio {
}
