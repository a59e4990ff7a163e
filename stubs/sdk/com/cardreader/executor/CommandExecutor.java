package com.cardreader.executor;

import com.cardreader.command.CommandTransport;

/** Stand-in for the card-reader SDK: runs command queues over a transport (the stand-in sends directly). */
public class CommandExecutor {
    public void attach(CommandTransport transport) {
    }
}
