package utility;

import android.text.TextUtils;

import com.misavia.webviews.Loan;
import com.misavia.webviews.Travel;

import java.util.Locale;

/**
 * The web screen that opens a WEB service, by service (or group) code: loan services get the loan
 * screen (it also saves loan receipts), every other service the general web screen. Null when the
 * code is empty.
 */
public class GetPwClassName {

    public static Class getPwClassName(String serviceCode) {
        if (TextUtils.isEmpty(serviceCode)) {
            return null;
        }
        return serviceCode.toUpperCase(Locale.US).contains("LOAN") ? Loan.class : Travel.class;
    }
}
