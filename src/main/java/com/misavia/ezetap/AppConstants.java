/*
 * Holds fixed settings for the Ezetap SDK integration: app keys and ids, merchant and currency,
 * SDK version values, login mode, payment options and request codes. Interface fields are
 * implicitly public static final, so each value is a shared compile-time constant.
 */
package com.misavia.ezetap;

import com.ezetap.sdk.EzeConstants;

public interface AppConstants {
    String DEMO_APP_KEY = "YOUR_EZETAP_DEMO_APP_KEY";
    String APP_KEY = "YOUR_EZETAP_APP_KEY";
    String MERCHANT_NAME = "ACMEPAY";
    String CURRENCY_CODE = "INR";

    String APP_NAME = "Acmepay Android SDK";
    String APP_ID = "YOUR_EZETAP_APP_ID";

    String SDK_VERSION = "9";
    String SDK_DISPLAY_VERSION = "2.0.9";
    int COMPATIBLE_SERVICE_APP_VERSION_CODE = 116;

    EzeConstants.LoginAuthMode LOGIN_AUTH_MODE = EzeConstants.LoginAuthMode.EZETAP_LOGIN_BYPASS;
    boolean LOGIN_SESSION_TIME_OUT_AUTO_HANDLE = true;
    boolean captureSignature = false;
    boolean TIP_ENABLED = false;

    EzeConstants.CommunicationChannel preferredChannel = EzeConstants.CommunicationChannel.NONE;

    /**
     * Request codes are grouped by leading digit: 1xxx for login and logout, 2xxx for payment and
     * transaction calls, and 3xxx for device and maintenance calls. Each value is distinct, so a
     * result can be matched to its request.
     */
    int REQ_CODE_LOGIN = 1001;
    int REQ_CODE_LOGOUT = 1002;
    int REQ_CODE_PAY_CARD = 2001;
    int REQ_CODE_PAY_CASH = 2002;
    int REQ_CODE_VOID_TXN = 2003;
    int REQ_CODE_ATTACH_SIGN = 2004;
    int REQ_CODE_GET_TXN_LIST = 2005;
    int REQ_CODE_GET_CARD_INFO = 2006;
    int REQ_CODE_START_PREAUTH = 2007;
    int REQ_CODE_CONFIRM_PREAUTH = 2008;
    int REQ_CODE_RELEASE_PREAUTH = 2009;
    int REQ_CODE_REGISTER_DONGLE = 3001;
    int REQ_CODE_CHECK_UPDATE = 3002;
    int REQ_CODE_CHECK_INCOMPLETE_TXN = 3003;
    int REQ_CODE_INIT_DEVICE = 3004;
    int REQ_CODE_PREPARE_DEVICE = 3005;

}
