package com.cardreader.connection.listener;

/** Stand-in for the card-reader SDK: outcome of DeviceManager.connect. */
public interface ConnectListener {
    void onError(int code, String message);

    void onConnected();
}
