/*
 * Finds a USB fingerprint sensor through the Morpho SDK and turns the SDK's live-capture
 * notifications into prompt text, bitmaps and a quality value. initDevice enumerates USB devices
 * on the shared static MorphoDevice, takes the first device name and saves the part after its
 * first "-" as the scanner serial. As an Observer, update handles three message types: type 1
 * selects a prompt, type 2 carries a live image whose header is cut off before drawing, and type 3
 * sets quality. showImage turns one gray byte per pixel into an inverted ARGB bitmap and hands it,
 * with the current prompt, to the listener when one is set.
 */
package com.ralvario.finosdk.helpers.fingerprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.ralvario.finosdk.helpers.SdkHelper;
import com.ralvario.finosdk.logging.SdkLog;
import com.ralvario.finosdk.models.prefs.AppSettings;
import com.morpho.android.usb.USBManager;
import com.morpho.morphosmart.sdk.CallbackMessage;
import com.morpho.morphosmart.sdk.ErrorCodes;
import com.morpho.morphosmart.sdk.MorphoDatabase;
import com.morpho.morphosmart.sdk.MorphoDevice;
import com.morpho.morphosmart.sdk.MorphoImage;

import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.Observer;

public class FingerprintCapture implements Observer {

    private static final String TAG = "com.ralvario.finosdk.helpers.d.b";
    /**
     * Latest bitmap built by showImage; it is replaced on each live image.
     */
    public Bitmap fingerprintBitmap;
    public int quality;
    public int imageRows;
    private ImageListener listener;
    private ImageView imageView;
    private String message;
    /**
     * Pixel bytes of the last live image without its header, with imageColumns and imageRows taken
     * from the header's column and row counts.
     */
    private byte[] rawImage;
    private int imageColumns;
    private int headerSize;
    /**
     * Static, so every instance and initDevice share one device handle.
     */
    static MorphoDevice device = new MorphoDevice();
    static MorphoDatabase database = new MorphoDatabase();

    public static boolean initDevice(Activity activity) {

        boolean result = false;
        String devName = "";

        USBManager.getInstance().initialize(activity, "com.ralvario.fos.USB_ACTION");

        Integer nbUsbDevice = new Integer(0);

        int ret = device.initUsbDevicesNameEnum(nbUsbDevice);
        // Zero means enumeration succeeded; with no devices devName stays empty and the method
        // returns false.
        if (ret == 0) {
            if (nbUsbDevice.intValue() > 0) {
                devName = device.getUsbDeviceName(0);
            }

            if (devName != null && !devName.isEmpty()) {
                result = true;
                SdkHelper.deviceName = devName;
                // When the name has no "-", indexOf gives -1 and the whole name is saved;
                // "ABC-123" saves "123".
                String scannerSerialNumber = devName.substring(devName.indexOf("-") + 1);
                AppSettings.saveValue(activity, AppSettings.KEY_SCANNER_SERIAL, scannerSerialNumber);
            }
        } else {
            ErrorCodes.getError(ret, device.getInternalError());
            result = false;
        }
        return result;
    }

    /**
     * w and h are the bitmap width and height, and compressed needs at least w * h bytes, because
     * copyPixelsFromBuffer reads four bytes per pixel from bits. Each gray byte is inverted into
     * equal R, G and B values, so 0x00 becomes white 0xFF and 0xFF becomes black.
     */
    public void showImage(byte[] compressed, String message, int w, int h) {
        if (compressed != null) {
            byte[] bits = new byte[compressed.length * 4];

            for (int i = 0; i < compressed.length; i++) {

                bits[i * 4] =
                        bits[i * 4 + 1] =
                                bits[i * 4 + 2] = (byte) ~compressed[i];
                bits[i * 4 + 3] = -1; // 0xff, the alpha channel
            }

            fingerprintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            fingerprintBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bits));
            // The bitmap is built even when no listener or view is set, and is still kept in
            // fingerprintBitmap.
            if (listener != null && imageView != null)
                listener.onImage(imageView, fingerprintBitmap, message, false, 0);
        } else if (listener != null) {
            listener.onImage(null, null, message, false, 0);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            CallbackMessage notification = (CallbackMessage) arg;
            switch (notification.getMessageType()) {
                case 1:
                    Integer t = (Integer) notification.getMessage();
                    // Values 6 and 7 give the same prompt, and any unlisted value keeps the
                    // previous prompt.
                    switch (t) {
                        case 0:
                            message = "Place Finger For Acquisition";
                            break;
                        case 1:
                            message = "Move Up";
                            break;
                        case 2:
                            message = "Move Down";
                            break;
                        case 3:
                            message = "Move Left";
                            break;
                        case 4:
                            message = "Move Right";
                            break;
                        case 5:
                            message = "Press Harder";
                            break;
                        case 6:
                            message = "Remove Finger";
                            break;
                        case 7:
                            message = "Remove Finger";
                            break;
                        case 8:
                            message = "Finger Capture Complete";
                            break;
                        default:
                            break;
                    }
                    showImage(null, message,0,0);
                    break;
                case 2:
                    byte[] tImage = (byte[]) notification.getMessage();
                    byte[] tBuffer = new byte[tImage.length - headerSize];
                    MorphoImage image = MorphoImage.getMorphoImageFromLive(tImage);
                    if (image != null) {
                        int tWidth = image.getMorphoImageHeader().getNbRow();
                        int tHeight = image.getMorphoImageHeader().getNbColumn();
                        // The header length is whatever precedes rows * columns pixel bytes: a
                        // 1000-byte message for a 20 by 40 image gives a header of 200 and a pixel
                        // buffer of 800.
                        headerSize = tImage.length - tWidth * tHeight;
                        tBuffer = new byte[tWidth * tHeight];
                        System.arraycopy(tImage, headerSize, tBuffer, 0, tImage.length - headerSize);
                        // The column count is passed as the width and the row count as the height,
                        // matching the order in which the pixels are stored.
                        showImage(tBuffer, message, tHeight, tWidth);
                        rawImage = tBuffer;
                        imageColumns = tHeight;
                        imageRows = tWidth;
                    }
                    break;
                case 3:
                    quality = (Integer) notification.getMessage();
                    Log.v("", "quality " + quality);
                    break;
            }
        } catch (Exception ex) {
            SdkLog.log(TAG, "update" + ex);
        }
    }


}
