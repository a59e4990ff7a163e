// Stands in for the fingerprint device's RD-service app (the UIDAI registered-device service of a Mantra, Morpho,
// Startek, SecuGen or Precision scanner): what it hands back for an in.gov.uidai.rdservice.fp.CAPTURE or INFO intent.
package in.gov.uidai.rdservice.fp;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;
import org.json.XML;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the PID_DATA reply for the PID_OPTIONS of the request and the finger placed on the scanner: the Pid block
 * (timestamp and the finger's template) is AES-GCM encrypted with a fresh session key, the Hmac is the encrypted
 * SHA-256 of the Pid block, and the session key is RSA-encrypted for the certificate of expiry "ci".
 */
public final class RdService {
    private static final String[][] DEVICES = {
            {"com.mantra.rdservice", "MANTRA.MSIPL", "MANTRA.AND.001", "MFS100"},
            {"com.scl.rdservice", "Morpho.SmartChip", "SCL.AND.001", "MSO1300E3"},
            {"com.acpl.registersdk", "ACPL.ACPL", "ACPL.AND.001", "FM220U"},
            {"com.secugen.rdservice", "SecuGen.SGI", "SGI.AND.001", "HU20"},
            {"com.precision.pb510.rdservice", "PRECISION.PB", "PB.AND.001", "PB510"}};
    private static final String CERTIFICATE_EXPIRY = "20301231";
    private static PublicKey certificate;

    private RdService() {
    }

    /** The reply intent of the device app whose package the request names; an empty finger times the capture out. */
    public static Intent capture(Intent request, byte[] finger) throws Exception {
        String[] device = null;
        for (String[] d : DEVICES) {
            if (d[0].equals(request.getPackage())) {
                device = d;
            }
        }
        JSONObject opts = XML.toJSONObject(request.getStringExtra("PID_OPTIONS")).getJSONObject("PidOptions").getJSONObject("Opts");
        String resp;
        String body = "";
        if (device == null || !"1".equals(opts.optString("fCount"))) {
            resp = "<Resp errCode=\"710\" errInfo=\"Invalid PID_OPTIONS\" fCount=\"0\" fType=\"0\"/>";
        } else if (finger.length == 0) {
            resp = "<Resp errCode=\"700\" errInfo=\"Capture timed out\" fCount=\"0\" fType=\"0\"/>";
        } else {
            String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
            String pid = "<Pid ts=\"" + ts + "\" ver=\"" + opts.optString("pidVer") + "\" wadh=\"" + opts.optString("wadh")
                    + "\"><Bios><Bio type=\"FMR\" posh=\"" + opts.optString("posh") + "\">" + b64(finger) + "</Bio></Bios></Pid>";
            byte[] sessionKey = new byte[32];
            new SecureRandom().nextBytes(sessionKey);
            byte[] iv = ts.substring(ts.length() - 12).getBytes("UTF-8");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, certificate());
            String serial = serial(device);
            resp = "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"" + opts.optString("fType")
                    + "\" nmPoints=\"" + finger.length / 6 + "\" qScore=\"" + Math.min(100, 40 + finger.length / 4) + "\"/>";
            body = "<DeviceInfo dpId=\"" + device[1] + "\" rdsId=\"" + device[2] + "\" rdsVer=\"1.0.4\" dc=\"" + serial
                    + "-DC\" mi=\"" + device[3] + "\" mc=\"" + b64(certificate().getEncoded()) + "\"><additional_info>"
                    + "<Param name=\"srno\" value=\"" + serial + "\"/><Param name=\"sysid\" value=\"" + device[2]
                    + "\"/></additional_info></DeviceInfo><Skey ci=\"" + CERTIFICATE_EXPIRY + "\">" + b64(rsa.doFinal(sessionKey))
                    + "</Skey><Hmac>" + b64(gcm(sessionKey, iv, MessageDigest.getInstance("SHA-256").digest(pid.getBytes("UTF-8"))))
                    + "</Hmac><Data type=\"" + ("0".equals(opts.optString("format")) ? "X" : "P") + "\">"
                    + b64(gcm(sessionKey, iv, pid.getBytes("UTF-8"))) + "</Data>";
        }
        return new Intent().putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData>" + resp + body + "</PidData>");
    }

    /** The reply to an in.gov.uidai.rdservice.fp.INFO intent: the DeviceInfo of the device app the request names. */
    public static Intent info(Intent request) {
        for (String[] d : DEVICES) {
            if (d[0].equals(request.getPackage())) {
                return new Intent().putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"" + d[1] + "\" rdsId=\"" + d[2] + "\" mi=\"" + d[3]
                        + "\"><additional_info><Param name=\"serial_number\" value=\"" + serial(d) + "\"/></additional_info></DeviceInfo>");
            }
        }
        return new Intent().putExtra("DNC", "Device not connected");
    }

    private static String serial(String[] device) {
        return device[3] + String.format(Locale.US, "%06d", Math.abs(device[0].hashCode()) % 1000000);
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] gcm(byte[] key, byte[] iv, byte[] plain) throws Exception {
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return aes.doFinal(plain);
    }

    private static synchronized PublicKey certificate() throws Exception {
        if (certificate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            certificate = generator.generateKeyPair().getPublic();
        }
        return certificate;
    }
}
