/*
 * Pins how CommonFunction's AES, MD5, validators and date difference answer, including validators
 * whose true means a bad value. It also checks that Crypto decrypts CommonFunction's ciphertext.
 */
package utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.standin.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The rules of CommonFunction's crypto and validators, in the sense their callers read them. */
@RunWith(AppTestRunner.class)
public class CommonFunctionTest {

    @Test
    public void aesRoundTripAndTheServerReadsIt() {
        // The key is the first 16 hex characters of an MD5, so it is 16 characters long.
        String key = CommonFunction.newMd5("PW100234").substring(0, 16);
        String cipher = CommonFunction.AESEncrypt(key, "access-token-123");
        // The ciphertext must hold no line breaks, and two encryptions of the same text differ.
        // Ciphertexts can therefore not be compared directly; only decryption shows they are
        // equal.
        assertFalse(cipher, cipher.contains("\n"));
        assertNotEquals(cipher, CommonFunction.AESEncrypt(key, "access-token-123"));
        assertEquals("access-token-123", CommonFunction.AESDecryptData(key, cipher));
        assertEquals("access-token-123", Crypto.aesDecrypt(key, cipher));
        // An empty ciphertext decrypts to an empty string. A key shorter than 16 characters makes
        // AESEncrypt return an empty string rather than throw.
        assertEquals("", CommonFunction.AESDecryptData(key, ""));
        assertEquals("", CommonFunction.AESEncrypt("short", "x"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // Output must be lower-case hex, 32 digits long.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonFunction.newMd5("abc"));
    }

    @Test
    public void validatorsAnswerInTheSenseTheirCallersRead() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(a);
        assertTrue(CommonFunction.validateMobile(a, "9876543210", field));
        assertNull(field.getError());
        assertFalse(CommonFunction.validateMobile(a, "12345", field));
        assertEquals(a.getString(com.misavia.mobileapp.R.string.incorrect_mobile_no), field.getError().toString());
        // ValidateMobileNo and validatePassword answer true for a bad value, the opposite of
        // validateMobile and validateOTP.
        assertTrue("true means invalid", CommonFunction.ValidateMobileNo("98765"));
        assertFalse(CommonFunction.ValidateMobileNo("9876543210"));
        assertTrue("true means weak", CommonFunction.validatePassword("password"));
        assertFalse(CommonFunction.validatePassword("Retail@123"));
        assertTrue(CommonFunction.validateOTP(a, "123456"));
        assertFalse(CommonFunction.validateOTP(a, ""));
        assertTrue(CommonFunction.checkEmailId("agent@shop.example"));
        assertFalse(CommonFunction.checkEmailId("agent@"));
        assertTrue(CommonFunction.validateDthNo(a, "1234567890", field, "9"));
        assertFalse(CommonFunction.validateDthNo(a, "12", field, "10"));
    }

    @Test
    public void dateDiffReadsMonthsAsTheDatePickerGivesThem() {
        // The payment request's date check: March 31 (month 2) is the day before April 1 (month 3).
        assertEquals(1, CommonFunction.getDateDiff("2025-2-31", "2025-3-1"));
        // Swapping the dates gives -1: the result is signed, the second date minus the first, in
        // days.
        assertEquals(-1, CommonFunction.getDateDiff("2025-3-1", "2025-2-31"));
    }
}
