package com.cardreader.command;

/** Stand-in for the card-reader SDK (com.cardreader): the common type of the commands a CommandTransport sends. */
public abstract class Command {
    final byte code;
    final byte[] data;

    Command(byte code, byte[] data) {
        this.code = code;
        this.data = data;
    }
}
