/*
 * Two stateless static checks on a card number: whether its length fits its CVV length, and
 * whether its Luhn check digit holds. They share nothing and can run in either order; both expect
 * a number with no spaces or dashes.
 */
package com.zallerex.mobikeapp.activity.pay;

/**
 * Checks of a card number typed on the add-card screen before it is encrypted.
 */
final class CardValidator {

    private CardValidator() {
    }

    /**
     * American Express numbers (starting 34 or 37) have 15 digits and a 4-digit CVV; other brands
     * 13 to 19 digits and a 3-digit CVV.
     */
    static boolean isValidBrandLength(String cardNumber, String cvv) {
        // This is a prefix match only, so a 15-digit number starting 34 with a 3-digit CVV fails
        // here and never reaches the general rule below.
        if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {
            return cardNumber.length() == 15 && cvv.length() == 4;
        }
        return cardNumber.length() >= 13 && cardNumber.length() <= 19 && cvv.length() == 3;
    }

    /**
     * The Luhn check digit test: from the right, every second digit is doubled (less 9 above 9)
     * and the sum of all digits must be a multiple of 10.
     */
    static boolean isLuhnValid(String cardNumber) {
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            char c = cardNumber.charAt(i);
            // Any non-digit, even a space, rejects the whole number at once; an empty string skips
            // the loop and passes with a sum of 0.
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        // Example "18": the 8 is added as it is and the 1 is doubled to 2, giving 10, so true.
        // "1234" gives 4+6+2+2=14, so false.
        return sum % 10 == 0;
    }
}
