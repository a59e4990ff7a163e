package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho fingerprint SDK: a capture notification (1 prompt code, 2 live image, 3 quality). */
public class CallbackMessage {
    private final int type;
    private final Object message;

    public CallbackMessage(int type, Object message) {
        this.type = type;
        this.message = message;
    }

    public int getMessageType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}
