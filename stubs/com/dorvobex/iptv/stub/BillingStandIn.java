// Stand-in for the app store's billing library: no store is reachable here, so a purchase always
// answers unpaid. Only a test's own call to setPaidForTest makes it answer paid.
package com.dorvobex.iptv.stub;

public class BillingStandIn {
    private static boolean paid;

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Asks the store to buy the ad removal; true only when it was paid. */
    public static boolean purchaseRemoveAds() {
        return paid;
    }
}
