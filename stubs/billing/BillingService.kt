// Stand-in for the billing service (not rebuilt): every purchase answers unpaid unless a test's
// own call sets paid.
package billing

object BillingService {
    /** Set only by tests. */
    var paid = false

    fun purchase(productId: String): Boolean = paid
}
