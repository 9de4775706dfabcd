/*
 * Tests a string against one precompiled mobile-number pattern shared by all calls.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import java.util.regex.Pattern;

public class CheckPhone {

    /** A mainland mobile number: 11 digits, starting 13 to 19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private CheckPhone() {
    }

    public static boolean isPhone(String phone) {
        // matches() needs the whole string to fit, and a null phone throws NullPointerException.
        return PHONE.matcher(phone).matches();
    }
}
