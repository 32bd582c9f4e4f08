package com.telvalor.httpswww.thirdeyeadvocacy;

import android.util.Patterns;

/**
 * Input checks shared by the registration and contact screens and by DBHelper.
 */
public class Validation {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isEmptyOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isValidNumber(String number) {
        return Patterns.PHONE.matcher(number).matches();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
