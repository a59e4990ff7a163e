// Stand-in for the a1pay (OnePay) payment-gateway SDK's PGParams, which no registry serves.
package a1pay.pgsdk;

/** What the caller hands to PGWebView: the gateway's base URL and the form it posts to its pay processor. */
public class PGParams {
    public static String sURL;
    public static String finalDataToPost;
}
