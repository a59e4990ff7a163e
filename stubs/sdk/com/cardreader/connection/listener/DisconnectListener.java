package com.cardreader.connection.listener;

/** Stand-in for the card-reader SDK: outcome of DeviceManager.disconnect. */
public interface DisconnectListener {
    void onDisconnected();
}
