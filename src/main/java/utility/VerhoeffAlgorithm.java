package utility;

import org.apache.commons.validator.routines.checkdigit.VerhoeffCheckDigit;

/**
 * Verhoeff check digit test of an Aadhaar number (its last digit is the check digit).
 */
public class VerhoeffAlgorithm {

    public static boolean validateVerhoeff(String num) {
        return VerhoeffCheckDigit.VERHOEFF_CHECK_DIGIT.isValid(num);
    }
}
