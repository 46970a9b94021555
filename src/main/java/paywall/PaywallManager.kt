package paywall

import app.util.AdFreeStatus
import billing.BillingService

class PaywallManager {
    /** Buys [productId] and records the answer; true when it was paid. */
    fun purchase(productId: String): Boolean {
        val purchased = BillingService.purchase(productId)
        // The result is stored for the product either way; the subscription is only ever set to
        // true here.
        AdFreeStatus.setProductPurchased(productId, purchased)
        if (purchased) AdFreeStatus.setSubscribed(true)
        return purchased
    }
}
