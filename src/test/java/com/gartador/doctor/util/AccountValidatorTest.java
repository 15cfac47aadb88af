/*
 * A single test calls the two static checks: isValidAccount on a good number, an empty string and
 * null, and isValidPhone on the 11-digit pattern, "1" then 3 to 9. It covers a second digit of 2,
 * lengths of 10 and 12, dashes, and a trailing letter.
 */
package com.gartador.doctor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account is a mobile number: 11 digits, "1" then 3-9. */
public class AccountValidatorTest {

    @Test
    public void accountIsAnElevenDigitMobileNumber() {
        assertTrue(AccountValidator.isValidAccount("13800000001"));
        assertTrue(AccountValidator.isValidPhone("19912345678"));
        assertFalse(AccountValidator.isValidAccount(""));
        assertFalse(AccountValidator.isValidAccount(null));
        // A second digit of 2 falls outside the range 3 to 9.
        assertFalse(AccountValidator.isValidPhone("12800000001"));
        // Both 10 and 12 digits are refused, so the length must be exactly 11.
        assertFalse(AccountValidator.isValidPhone("1380000000"));
        assertFalse(AccountValidator.isValidPhone("138000000012"));
        assertFalse(AccountValidator.isValidPhone("138-0000-0001"));
        assertFalse(AccountValidator.isValidPhone("1380000000a"));
    }
}
