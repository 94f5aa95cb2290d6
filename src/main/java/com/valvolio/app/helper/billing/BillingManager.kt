/*
 * Wraps a Play Billing client for one activity: it connects on construction, launches purchase
 * flows, queries owned items and consumes purchases, reporting outcomes through the nested
 * BillingClientListener. Each public operation goes through startServiceConnectionIfNeeded, which
 * runs the work at once when the client is ready or after a reconnect succeeds. Purchase flow
 * results come back asynchronously through onPurchasesUpdated, because the manager registers
 * itself as the client's PurchasesUpdatedListener. onPurchasesUpdated and queryPurchases share the
 * verifiedPurchases list, each replacing its contents before reporting it.
 */
package com.valvolio.app.helper.billing

import android.app.Activity
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.util.BillingHelper
import java.io.IOException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

class BillingManager(activity: Activity, billingClientListener: BillingClientListener) : PurchasesUpdatedListener {

    internal val billingClient: BillingClient
    val activity: Activity
    val billingClientListener: BillingClientListener
    /**
     * The listener receives this same list instance, so a later handlePurchases call rewrites what
     * it already holds.
     */
    private val verifiedPurchases = ArrayList<Purchase>()
    private val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
    private val SIGNATURE_ALGORITHM = "SHA1withRSA"
    private val KEY_FACTORY_ALGORITHM = "RSA"
    private val TAG = "BillingManager"

    init {
        this.activity = activity
        this.billingClientListener = billingClientListener
        billingClient = BillingClient.newBuilder(activity).setListener(this).build()

        // A non-OK setup code or a dropped service both go to billingClientError; nothing is
        // queued here, so later calls reconnect on demand.
        billingClient?.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(@BillingResponse billingResponse: Int) {
                    if (billingResponse != BillingResponse.OK) {
                        billingClientListener.billingClientError()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    billingClientListener.billingClientError()
                }
            }
        )
    }

    //------- Purchase start
    private fun startServiceConnectionIfNeeded(runnable: Runnable?) {
        // When ready, the runnable runs synchronously on the caller's thread, before this method
        // returns.
        if (billingClient.isReady()) {
            if (runnable != null) {
                runnable.run()
            }
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(@BillingResponse responseCode: Int) {
                    // A non-OK setup code drops the runnable without any listener callback, so the
                    // caller hears nothing for that request.
                    if (responseCode == BillingResponse.OK && runnable != null) {
                        runnable.run()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    billingClientListener.billingClientError()
                }
            })
        }
    }

    override fun onPurchasesUpdated(@BillingResponse responseCode: Int, purchases: List<Purchase>?) {
        // Example: OK with two purchases replaces verifiedPurchases with those two and reports
        // them with code OK; OK with a null list, or any other code, reports whatever the list
        // held from the previous update or query.
        if (responseCode == BillingResponse.OK && purchases != null) {
            handlePurchases(purchases)
        }
        // An already-owned item is not reported here; owned items are re-read and delivered
        // through onQueryPurchasesFinished instead.
        if (responseCode == BillingResponse.ITEM_ALREADY_OWNED) {
            queryPurchases()
        } else {
            billingClientListener.onPurchaseUpdated(verifiedPurchases, responseCode)
        }
    }

    fun launchPurchaseFlow(skuId: String, skuType: String, userid: Int) {
        // The account id is the user id in decimal, e.g. 42 becomes "42"; the flow's result
        // arrives later in onPurchasesUpdated, not from this call.
        val billingParams: BillingFlowParams = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(skuType)
                .setAccountId(userid.toString())
                .build()

        startServiceConnectionIfNeeded(object : Runnable {
            override fun run() {
                billingClient.launchBillingFlow(activity, billingParams)
            }
        })
    }

    fun queryPurchases() {
        startServiceConnectionIfNeeded(object : Runnable {
            override fun run() {
                val purchasesList = ArrayList<Purchase>()

                // In-app items are read first, then subscriptions if supported; a failed query
                // adds nothing, so one in-app item plus two subscriptions yields three, while a
                // failed subscription query yields one.
                val inAppPurchasesResult = billingClient.queryPurchases(SkuType.INAPP)
                if (inAppPurchasesResult.getResponseCode() == BillingResponse.OK) {
                    purchasesList.addAll(inAppPurchasesResult.getPurchasesList())
                }

                if (areSubscriptionsSupported()) {
                    val subscriptionResult = billingClient.queryPurchases(SkuType.SUBS)
                    if (subscriptionResult.getResponseCode() == BillingResponse.OK) {
                        purchasesList.addAll(subscriptionResult.getPurchasesList())
                    }
                }

                handlePurchases(purchasesList)
                billingClientListener.onQueryPurchasesFinished(verifiedPurchases)
            }
        })
    }

    fun attemptToQuerySubscriptions() {
        startServiceConnectionIfNeeded(object : Runnable {
            override fun run() {
                val purchasesList = ArrayList<Purchase>()
                if (areSubscriptionsSupported()) {
                    val result = billingClient.queryPurchases(SkuType.SUBS)
                    if (result.getResponseCode() == BillingResponse.OK) {
                        purchasesList.addAll(result.getPurchasesList())
                    }
                }
                // Unlike queryPurchases, a fresh list is reported and verifiedPurchases is
                // untouched; the list is empty when subscriptions are unsupported or the query
                // fails.
                billingClientListener.onQueryPurchasesFinished(purchasesList)
            }
        })
    }

    fun areSubscriptionsSupported(): Boolean {
        // Within this class it is called only inside runnables given to
        // startServiceConnectionIfNeeded, after the connection is ready.
        val responseCode: Int = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return responseCode == BillingResponse.OK
    }

    private fun handlePurchases(purchasesList: List<Purchase>) {
        verifiedPurchases.clear()
        for (purchase in purchasesList) {
            verifiedPurchases.add(purchase)
        }
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            // The Base64 text is decoded into X.509 SubjectPublicKeyInfo bytes for an RSA key;
            // malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
            // caught here.
            val decodedKey: ByteArray = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA algorithm is rethrown as an unchecked RuntimeException, whereas a bad
            // key spec is logged and becomes the declared IOException.
            throw  RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg: String = "key specification: $e"
            Log.i(TAG, msg)
            BillingHelper.logWarn(TAG, msg)
            throw  IOException(msg)
        }
    }

    fun destroyBillingClient() {
        billingClient.endConnection()
    }

    //----------- Consume ---------------
    fun consumePurchase(purchase: Purchase) {
        startServiceConnectionIfNeeded(object : Runnable {
            override fun run() {
                val consumeResponseListener: ConsumeResponseListener = object : ConsumeResponseListener {
                    override fun onConsumeResponse(@BillingResponse responseCode: Int, outToken: String?) {

                        if (responseCode == BillingResponse.OK) {
                            billingClientListener.onConsumeFinished(responseCode, outToken)
                        } else {
                            billingClientListener.onConsumeFinished(responseCode, null)
                        }
                    }
                }
                // On OK the listener gets the token passed back by the client; on any other code
                // it gets null, with the code telling why.
                billingClient.consumeAsync(purchase.getPurchaseToken(), consumeResponseListener)
            }
        })

    }

    interface BillingClientListener {
        fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int)
        fun billingClientError()
        fun onConsumeFinished(responseCode: Int, token: String?)
        fun onQueryPurchasesFinished(purchases: List<Purchase>)
    }
}
