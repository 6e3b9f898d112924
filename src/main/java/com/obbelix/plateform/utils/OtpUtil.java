/*
 * Generates a numeric one-time code as a six-character string from SecureRandom.
 */
package com.obbelix.plateform.utils;

import java.security.SecureRandom;
import java.util.Random;

public class OtpUtil {
    private OtpUtil() {

    }

    public static String generateOtp(){
        Random random = new SecureRandom();
        int randomNumber = random.nextInt(999999);

        String output = Integer.toString(randomNumber);
        // Left-pads with zeros, so 42 becomes "000042".
        while (output.length() < 6 ){
            output = "0" + output;
        }
        return output;
    }
}
