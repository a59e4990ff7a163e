package com.cardreader.core.exception;

/** Stand-in for the card-reader SDK: the link to the reader failed. */
public class TransportException extends Exception {
    public TransportException(String message) {
        super(message);
    }
}
