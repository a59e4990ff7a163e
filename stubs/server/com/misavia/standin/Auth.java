// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

/**
 * The header contract of the app's backend helpers (SignUpAPICall, HttpConnection, MultipartUtility):
 * {@code Authorization: <token_type> <access_token>} (absent when logged out), {@code X-Device-Token: <token>}
 * (may be empty), {@code Accept: application/json}, and {@code Content-Type: application/json} on a JSON POST.
 */
public final class Auth {
    public static final String VERIFY_MOBILE = "VERIFY_MOBILE";

    private Auth() {
    }

    /** The session of the Authorization header, else a 401 error reply (the app then treats the session as expired). */
    public static State.Session requireSession(Request r) {
        String[] auth = r.header("Authorization").trim().split("\\s+", 2);
        State.Session s = auth.length == 2 ? State.session(auth[1]) : null;
        if (s == null || !s.tokenType().equalsIgnoreCase(auth[0])) {
            throw Response.error(401, "UNAUTHENTICATED", "Your session has expired. Please log in again.").halt();
        }
        return s;
    }

    /**
     * {@link #requireSession} plus a device token this server issued to the same retailer; otherwise an OTP goes
     * to the retailer's mobile and the reply is MOBILE_NOT_VERIFIED (HTTP 403).
     */
    public static State.Session requireVerifiedDevice(Request r) {
        State.Session s = requireSession(r);
        if (!State.deviceVerified(s.username(), r.header("X-Device-Token").trim())) {
            String mobile = State.retailerString("contact_no");
            State.issueOtp(mobile, VERIFY_MOBILE);
            throw Response.error(403, "MOBILE_NOT_VERIFIED", "This device is not verified. Enter the OTP sent to your mobile number ending "
                    + mobile.substring(mobile.length() - 4) + ".").halt();
        }
        return s;
    }
}
