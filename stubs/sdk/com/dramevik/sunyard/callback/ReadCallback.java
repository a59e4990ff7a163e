package com.dramevik.sunyard.callback;

/** Stand-in for the Sunyard reader SDK: result code, message and data of a SunyardReader card read. */
public interface ReadCallback {
    void onResult(int code, String message, String data);
}
