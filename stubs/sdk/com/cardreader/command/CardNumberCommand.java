package com.cardreader.command;

/** Stand-in for the card-reader SDK: asks the reader for the number of the card on it. */
public class CardNumberCommand extends Command {
    public CardNumberCommand() {
        super((byte) 0x31, new byte[0]);
    }
}
