package com.cyritor.appledecember;

/** Told by StalkerClient when a portal login has ended. */
public interface StalkerThreadListener {
    void setConnecting(boolean connecting);
}
