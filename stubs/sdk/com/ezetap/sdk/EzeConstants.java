package com.ezetap.sdk;

/**
 * Stand-in for the constants of the card terminal's SDK (the vendor ships it only as an .aar): the
 * two enum constants the app names.
 */
public final class EzeConstants {
    private EzeConstants() {
    }

    public enum LoginAuthMode { EZETAP_LOGIN_BYPASS }

    public enum CommunicationChannel { NONE }
}
