package com.cardreader.core.exception;

/** Stand-in for the card-reader SDK: a device fault (-701 Bluetooth disconnected, -201 busy, ...). */
public class DeviceException extends Exception {
    private final int errorCode;

    public DeviceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
