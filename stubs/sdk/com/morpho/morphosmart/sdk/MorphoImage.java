package com.morpho.morphosmart.sdk;

/**
 * Stand-in for the Morpho fingerprint SDK: a live frame is a 4-byte header (rows, columns: 16-bit big endian)
 * followed by rows x columns grey pixels.
 */
public class MorphoImage {
    private final Header header;

    private MorphoImage(Header header) {
        this.header = header;
    }

    public static MorphoImage getMorphoImageFromLive(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return null;
        }
        Header h = new Header(((frame[0] & 0xff) << 8) | (frame[1] & 0xff), ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        return frame.length - 4 < h.rows * h.columns ? null : new MorphoImage(h);
    }

    public Header getMorphoImageHeader() {
        return header;
    }

    public static class Header {
        private final int rows;
        private final int columns;

        Header(int rows, int columns) {
            this.rows = rows;
            this.columns = columns;
        }

        public int getNbRow() {
            return rows;
        }

        public int getNbColumn() {
            return columns;
        }
    }
}
