package com.cardreader.command.exception;

/** Stand-in for the card-reader SDK: the reader answered with a card status word other than 0x9000. */
public class CardStatusException extends Exception {
    private final int status;

    public CardStatusException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
