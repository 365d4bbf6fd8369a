package app.license;

// Stands in for Google Play Billing, which this build does not have: there is no Play Store to pay through,
// so a purchase ends unpaid. Only a test's own call to setPurchaseToken makes it report a completed purchase,
// whose token then goes to the server (google_process_billing) like a real one; the key still has to pass ActivationManager.
public class PlayBilling {
    public interface PurchaseListener {
        void onPurchased(String purchaseToken);

        void onUnpaid(String message);
    }

    private static String purchaseToken = null;

    public static void setPurchaseToken(String token){
        purchaseToken = token;
    }

    public static void purchase(PurchaseListener listener){
        if (purchaseToken == null){
            listener.onUnpaid("Google Play billing is not available on this device. Your payment was not made; please choose another payment method.");
        }else{
            listener.onPurchased(purchaseToken);
        }
    }
}
