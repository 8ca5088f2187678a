package com.pelnerex.ai.selfai.util;

/**
 * The check digit of a resident ID number (GB 11643): an 18-character number passes when its last
 * character is the one its first 17 digits give; a 15-digit number of the old kind has none.
 */
public class IDCardValidate {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean validate_effective(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        if (idNumber.length() == 15) {
            return idNumber.chars().allMatch(Character::isDigit);
        }
        if (idNumber.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idNumber.charAt(i);
            if (!Character.isDigit(c)) {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idNumber.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
