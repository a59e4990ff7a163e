package com.dramevik.sunyard.callback;

/** Stand-in for the Sunyard reader SDK: result code and message of a SunyardReader call. */
public interface ConnectCallback {
    void onResult(int code, String message);
}
