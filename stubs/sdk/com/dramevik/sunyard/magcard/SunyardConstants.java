package com.dramevik.sunyard.magcard;

/** Stand-in for the Sunyard reader SDK: the track flags of the last read request. */
public final class SunyardConstants {
    public static byte readFlags;

    private SunyardConstants() {
    }
}
