/*
 * Fixed numbers for the card screens, read through static getters; the private constructor keeps
 * the class from being instantiated.
 */
package zallerex.android.common.services.route;

/** The card screens' source types and the request code their result comes back under. */
public final class Routes {
    private static final int STRIPE_CARD = 6;
    private static final int ADYEN_CARD = 66;
    private static final int CARD_REQUEST_CODE = 111;

    private Routes() {
    }

    public static int stripeCard() {
        return STRIPE_CARD;
    }

    public static int adyenCard() {
        return ADYEN_CARD;
    }

    /**
     * Use this same code when starting the card screen for a result and when matching that result
     * in onActivityResult.
     */
    public static int requestCode() {
        return CARD_REQUEST_CODE;
    }
}
