/*
 * Keeps the user's premium status in SharedPreferences: a subscription flag and a rewarded ad-free
 * end time in epoch milliseconds. The user is premium while subscribed or while that end time is
 * still in the future. init must run before any other call, since the lateinit preferences field
 * otherwise throws. Listeners get the premium value from setSubscribed only when that value
 * actually changes, and from notifyListeners every time.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

object AdFreeStatus {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    private val listeners = mutableSetOf<(Boolean) -> Unit>()

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

    /**
     * An unset key reads as 0, so isAdFreeActive is false.
     */
    fun getRewardedAdFreeUntil(): Long =
        preferences.getLong("rewarded_ad_free_until", 0L)

    /**
     * This does not notify listeners, unlike setSubscribed.
     */
    fun setRewardedAdFreeUntil(timestamp: Long) {
        preferences.edit().putLong("rewarded_ad_free_until", timestamp).apply()
    }

    /** True while a grant end time is stored, expired or not. */
    fun hasRewardedGrant(): Boolean = preferences.contains("rewarded_ad_free_until")

    fun clearRewardedGrant() {
        preferences.edit().remove("rewarded_ad_free_until").apply()
    }

    /**
     * With an end time of now plus 60000, this stays true for one minute.
     */
    fun isAdFreeActive(): Boolean =
        getRewardedAdFreeUntil() > System.currentTimeMillis()

    /** Subscription flag. */
    fun isSubscribed(): Boolean =
        preferences.getBoolean("is_subscribed", false)

    fun setSubscribed(isSubscribed: Boolean) {
        // Premium is compared before and after the write, so with an active ad-free grant, a
        // subscription change leaves premium true and no listener is called.
        val previousValue = isPremium()
        preferences.edit().putBoolean("is_subscribed", isSubscribed).apply()
        val newValue = isPremium()
        if (previousValue != newValue) {
            listeners.forEach { listener ->
                listener(newValue)
            }
        }
    }

    fun isPremium(): Boolean {
        return isSubscribed() || isAdFreeActive()
    }

    /**
     * Each product gets its own key, made from the productId.
     */
    fun setProductPurchased(productId: String, isPurchased: Boolean) {
        preferences.edit().putBoolean("product_purchased_${productId}", isPurchased).apply()
    }

    fun notifyListeners() {
        listeners.forEach { listener ->
            listener(isPremium())
        }
    }
}
