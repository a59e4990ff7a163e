package com.cardreader.command.exception;

/** Stand-in for the card-reader SDK: an intermediate answer; the command is to be sent again. */
public class PendingResponseException extends Exception {
    private final byte[] data;

    public PendingResponseException(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
