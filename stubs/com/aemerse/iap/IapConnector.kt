// Stand-in for the com.aemerse.iap Google Play billing wrapper, a billing service: it connects,
// lists no prices and answers every purchase and subscription as not paid. Only a test's own call
// (setOwned) makes a product owned, with the token the app then submits.
package com.aemerse.iap

import android.app.Activity
import android.content.Context

interface BillingClientConnectionListener {
    fun onConnected(status: Boolean, billingResponseCode: Int)
}

interface PurchaseServiceListener {
    fun onPricesUpdated(iapKeyPrices: Map<String, DataWrappers.ProductDetails>)
    fun onProductPurchased(purchaseInfo: DataWrappers.PurchaseInfo)
    fun onProductRestored(purchaseInfo: DataWrappers.PurchaseInfo)
}

interface SubscriptionServiceListener {
    fun onPricesUpdated(iapKeyPrices: Map<String, DataWrappers.ProductDetails>)
    fun onSubscriptionPurchased(purchaseInfo: DataWrappers.PurchaseInfo)
    fun onSubscriptionRestored(purchaseInfo: DataWrappers.PurchaseInfo)
}

class DataWrappers {
    data class ProductDetails(val price: String?)
    data class PurchaseInfo(val sku: String, val purchaseToken: String)
}

class IapConnector(
    context: Context, nonConsumableKeys: List<String> = emptyList(), consumableKeys: List<String> = emptyList(),
    private val subscriptionKeys: List<String> = emptyList(), key: String? = null, shouldAutoAcknowledge: Boolean = false
) {
    companion object {
        private val owned = mutableMapOf<String, String>()

        /** Test-only: the store now holds a paid product with this token. */
        fun setOwned(sku: String, purchaseToken: String) { owned[sku] = purchaseToken }
    }

    private val purchaseListeners = mutableListOf<PurchaseServiceListener>()
    private val subscriptionListeners = mutableListOf<SubscriptionServiceListener>()

    /**
     * Reports success at once with code 0, Play Billing's OK, while the library waits for the
     * billing client's setup to finish.
     */
    fun addBillingClientConnectionListener(listener: BillingClientConnectionListener) = listener.onConnected(true, 0)

    fun addPurchaseListener(listener: PurchaseServiceListener) {
        purchaseListeners.add(listener)
        listener.onPricesUpdated(emptyMap())
    }

    fun addSubscriptionListener(listener: SubscriptionServiceListener) {
        subscriptionListeners.add(listener)
        listener.onPricesUpdated(emptyMap())
        subscriptionKeys.filter { it in owned }.forEach { listener.onSubscriptionRestored(DataWrappers.PurchaseInfo(it, owned.getValue(it))) }
    }

    /**
     * The activity is unused and no purchase flow opens, unlike the library; an unowned sku
     * returns without any callback.
     */
    fun purchase(activity: Activity, sku: String) {
        val token = owned[sku] ?: return
        purchaseListeners.forEach { it.onProductPurchased(DataWrappers.PurchaseInfo(sku, token)) }
    }

    fun subscribe(activity: Activity, sku: String) {
        val token = owned[sku] ?: return
        subscriptionListeners.forEach { it.onSubscriptionPurchased(DataWrappers.PurchaseInfo(sku, token)) }
    }

    fun destroy() {
        purchaseListeners.clear()
        subscriptionListeners.clear()
    }
}
