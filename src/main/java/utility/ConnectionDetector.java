package utility;

import android.content.Context;

/**
 * Tells whether the device has a connected network, without showing anything.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return CommonFunction.isNetworkConnectedNOToast(context);
    }
}
