/*
 * Plain JUnit tests that pin down FormatUtil's input checks and masking, each feeding valid
 * values, near misses and null and asserting the boolean or string returned. No Android runtime is
 * involved.
 */
package com.norlavex.support.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The format rules the account, real-name and pay screens check their input with. */
public class FormatUtilTest {

    @Test
    public void emailNeedsANameADomainAndATopLevelPart() {
        assertTrue(FormatUtil.isEmail("alice@mail.com"));
        assertTrue(FormatUtil.isEmail("a.b+c@sub.mail.co"));
        assertFalse(FormatUtil.isEmail("alice@mail"));
        assertFalse(FormatUtil.isEmail("alice.mail.com"));
        assertFalse(FormatUtil.isEmail("al ice@mail.com"));
        // A trailing space makes the address invalid, so isEmail does no trimming.
        assertFalse(FormatUtil.isEmail("alice@mail.com "));
        // null gives false rather than an exception; the phone, ID and order checks below do the
        // same.
        assertFalse(FormatUtil.isEmail(null));
    }

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(FormatUtil.isPhoneNumber("13812345678"));
        // Ten and twelve digits both fail, so the length must be exactly eleven.
        assertFalse(FormatUtil.isPhoneNumber("1381234567"));
        assertFalse(FormatUtil.isPhoneNumber("138123456789"));
        assertFalse(FormatUtil.isPhoneNumber("23812345678"));
        assertFalse(FormatUtil.isPhoneNumber("1381234567a"));
        assertFalse(FormatUtil.isPhoneNumber(null));
    }

    @Test
    public void maskingKeepsTheEdgesAndLeavesOtherValuesAlone() {
        assertEquals("a****@mail.com", FormatUtil.hideEmail("alice@mail.com"));
        assertEquals("guest", FormatUtil.hideEmail("guest"));
        // With nothing before the @ the value comes back unchanged, just as "guest" with no @
        // does.
        assertEquals("@mail.com", FormatUtil.hideEmail("@mail.com"));
        assertEquals("138****5678", FormatUtil.hidePhoneNumber("13812345678"));
        // 13812345678 keeps its first three and last four digits around four stars; seven digits
        // leave nothing between those ends, so the value is returned as is.
        assertEquals("1234567", FormatUtil.hidePhoneNumber("1234567"));
        assertEquals(null, FormatUtil.hidePhoneNumber(null));
    }

    @Test
    public void idNumberTrueOnlyWithARealBirthDateAndTheRightCheckCharacter() {
        assertTrue(FormatUtil.isValidIDCardNumber("11010519491231002X"));
        // A lower-case x check character is accepted like X.
        assertTrue(FormatUtil.isValidIDCardNumber("11010519491231002x"));
        // 1980-02-29 is a leap day and passes, while the same date in 1981 below fails.
        assertTrue(FormatUtil.isValidIDCardNumber("440304198002290014"));
        // wrong check character
        assertFalse(FormatUtil.isValidIDCardNumber("110105194912310021"));
        // each has the right check character for its digits, but no such birth date
        assertFalse(FormatUtil.isValidIDCardNumber("440304198102290011"));
        // Birth years 2099 and 1899 are rejected although the month and day exist.
        assertFalse(FormatUtil.isValidIDCardNumber("110105209901011234"));
        assertFalse(FormatUtil.isValidIDCardNumber("510107189912310012"));
        // Seventeen characters fail on length alone.
        assertFalse(FormatUtil.isValidIDCardNumber("11010519491231002"));
        assertFalse(FormatUtil.isValidIDCardNumber(null));
    }

    @Test
    public void orderIdIsEglsAndEighteenDigits() {
        assertTrue(FormatUtil.isEGLSOrderId("EGLS202401010000000001"));
        // Seventeen or nineteen digits after EGLS fail, the prefix is case-sensitive, and a letter
        // among the digits fails.
        assertFalse(FormatUtil.isEGLSOrderId("EGLS20240101000000001"));
        assertFalse(FormatUtil.isEGLSOrderId("EGLS2024010100000000012"));
        assertFalse(FormatUtil.isEGLSOrderId("egls202401010000000001"));
        assertFalse(FormatUtil.isEGLSOrderId("EGLS20240101000000000A"));
        assertFalse(FormatUtil.isEGLSOrderId(null));
    }
}
