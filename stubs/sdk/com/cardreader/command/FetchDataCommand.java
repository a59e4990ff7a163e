package com.cardreader.command;

/** Stand-in for the card-reader SDK: fetches the track data of the card read last. */
public class FetchDataCommand extends Command {
    public FetchDataCommand(byte mode) {
        super(mode, new byte[0]);
    }
}
