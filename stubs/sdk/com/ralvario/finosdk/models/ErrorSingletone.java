package com.ralvario.finosdk.models;

/** Stand-in for the micro-ATM SDK: holder of the last transaction error; getFreshInstance clears it. */
public final class ErrorSingletone {
    private static ErrorSingletone instance;

    private ErrorSingletone() {
    }

    public static synchronized ErrorSingletone getFreshInstance() {
        instance = new ErrorSingletone();
        return instance;
    }
}
