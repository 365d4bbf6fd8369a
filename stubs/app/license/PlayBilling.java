// Stands in for Google Play Billing, which this build does not have: there is no Play Store to pay through,
// so a purchase always ends unpaid.
package app.license;

public class PlayBilling {
    public interface PurchaseListener {
        void onPurchased(String purchaseToken);

        void onUnpaid(String message);
    }

    public static void purchase(PurchaseListener listener){
        listener.onUnpaid("Google Play billing is not available on this device. Your payment was not made; please choose another payment method.");
    }
}
