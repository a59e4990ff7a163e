package com.dramevik.sunyard.magcard;

import com.cardreader.core.util.HexUtil;

import java.nio.charset.StandardCharsets;

/** Stand-in for the Sunyard reader SDK: describes ISO 7813 track 2 data (";number=YYMM...?"). */
public final class MagCardParser {
    private MagCardParser() {
    }

    public static String describeMagCard(byte[] track) {
        String t = new String(track, StandardCharsets.US_ASCII);
        int sep = t.indexOf('=');
        if (!t.startsWith(";") || sep < 0 || t.length() < sep + 5) {
            return "Unreadable track: " + toHex(track);
        }
        return "Card " + t.substring(1, sep) + " expires " + t.substring(sep + 3, sep + 5) + "/" + t.substring(sep + 1, sep + 3);
    }

    public static String toHex(byte[] data) {
        return HexUtil.toHex(data);
    }
}
