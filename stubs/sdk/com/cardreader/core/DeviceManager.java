package com.cardreader.core;

import android.content.Context;

import com.cardreader.connection.listener.ConnectListener;
import com.cardreader.connection.listener.DisconnectListener;

/**
 * Stand-in for the card-reader SDK (com.cardreader): the one Bluetooth card reader in range, at address
 * {@link #READER} with pairing PIN {@link #PIN}, and the card a customer puts in it ({@link #insertCard}).
 */
public final class DeviceManager {
    public static final String READER = "00:1B:10:4D:52:01";
    public static final String PIN = "0000";
    private static final DeviceManager INSTANCE = new DeviceManager();
    private String connected;
    private String card;

    private DeviceManager() {
    }

    public static DeviceManager getInstance(Context context) {
        return INSTANCE;
    }

    /** The customer puts the card with this number in the reader (null takes it out). */
    public static synchronized void insertCard(String cardNumber) {
        INSTANCE.card = cardNumber;
    }

    /** Number of the card in the reader, or null. */
    public synchronized String card() {
        return card;
    }

    public synchronized boolean isConnected() {
        return connected != null;
    }

    public void connect(String address, String pin, ConnectListener listener) {
        if (!READER.equalsIgnoreCase(address)) {
            listener.onError(404, "No card reader found at " + address);
        } else if (!PIN.equals(pin)) {
            listener.onError(401, "Pairing PIN rejected by the card reader");
        } else {
            synchronized (this) {
                connected = address;
            }
            listener.onConnected();
        }
    }

    public void disconnect(DisconnectListener listener) {
        synchronized (this) {
            connected = null;
        }
        listener.onDisconnected();
    }
}
