package com.cardreader.command;

/** Stand-in for the card-reader SDK: reads the magnetic tracks of the swiped card (flags pick the tracks). */
public class ReadTrackCommand extends Command {
    public ReadTrackCommand(byte flags, byte mode, byte[] data) {
        super(flags, data);
    }
}
