package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play billing (billing is not rebuilt here): it answers whether an item was
 * bought, and nothing is bought unless a test's own call says so.
 */
public class BillingStandIn {
    private static final Set<String> purchased = new HashSet<>();

    public static synchronized boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /**
     * For tests only.
     */
    public static synchronized void setPurchased(String sku, boolean bought) {
        if (bought) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
    }
}
