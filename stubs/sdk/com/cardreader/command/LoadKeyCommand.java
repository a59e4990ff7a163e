package com.cardreader.command;

import com.cardreader.crypto.cipher.CipherUtil;

/** Stand-in for the card-reader SDK: loads a key into a key slot of the reader. */
public class LoadKeyCommand extends Command {
    public LoadKeyCommand(byte slot, CipherUtil.Mode mode, byte[] key) {
        super(slot, key);
    }
}
