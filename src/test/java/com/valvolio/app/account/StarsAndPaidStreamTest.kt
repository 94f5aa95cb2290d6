package com.valvolio.app.account

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.Gson
import com.valvolio.app.R
import com.valvolio.app.models.LiveSessionModel
import com.valvolio.app.testing.waitUntil
import com.valvolio.app.ui.dialogs.PaidStreamDialog
import com.valvolio.app.ui.dialogs.PurchaseDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StarsAndPaidStreamTest {
    /**
     * JUnit creates a new instance per test, so this holds the store as it was before the test
     * replaced it.
     */
    private val unpaid = BillingClient.store

    @After
    fun unpaid() {
        BillingClient.store = unpaid
    }

    /** Billing that answers paid with [token], set by the tests alone. */
    private fun paid(token: String) {
        // purchase reports one purchase with this token at once; nothing is owned, and consuming
        // always answers OK.
        BillingClient.store = object : BillingClient.Store {
            override fun purchase(params: BillingFlowParams, listener: PurchasesUpdatedListener) =
                listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, listOf(Purchase("order-$token", token, false)))
            override fun owned(skuType: String) = emptyList<Purchase>()
            override fun consume(purchaseToken: String) = BillingClient.BillingResponse.OK
        }
    }

    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun buyFirstPackage(rv: RecyclerView) {
        rv.getChildAt(0).findViewById<android.view.View>(R.id.btn_purchase).performClick()
        waitUntil { true }
    }

    @Test
    fun starPurchaseListsPackagesAndOnlyAVerifiedPurchaseAddsStars() {
        signInGuest()
        val a = host()
        PurchaseDialog().show(a.supportFragmentManager, "purchaseStars")
        waitUntil { true }
        val dialog = ShadowDialog.getLatestDialog()
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_purchaselist)
        // Waits for three packages and at least one laid-out row before row 0 is clicked.
        waitUntil { rv.adapter?.itemCount == 3 && rv.childCount > 0 }

        buyFirstPackage(rv)
        // With the store left as it was, buying adds no stars.
        assertEquals(0, profile().nStars)

        paid("unverified-" + System.nanoTime())
        buyFirstPackage(rv)
        waitUntil { dialogText().contains("could not verify") }
        assertEquals(0, profile().nStars)

        val token = "verified-" + System.nanoTime()
        backendTestFile("verified-purchases").appendText(token + "\n")
        paid(token)
        buyFirstPackage(rv)
        waitUntil { profile().nStars == 100 }
    }

    @Test
    fun starPurchaseWithBillingUnavailableSaysSo() {
        signInGuest()
        // Delegates every call to the saved store except connect, which answers billing
        // unavailable.
        BillingClient.store = object : BillingClient.Store by unpaid {
            override fun connect() = BillingClient.BillingResponse.BILLING_UNAVAILABLE
        }
        val a = host()
        PurchaseDialog().show(a.supportFragmentManager, "purchaseStars")
        waitUntil { dialogText().contains(a.getString(R.string.iap_error_message)) }
    }

    private fun paidStream(validated: () -> Unit): PaidStreamDialog {
        // Session 12 by ben_beats with a charge of 50 stars.
        val session = Gson().fromJson("""{"broadcast_session_id":12,"username":"ben_beats","charge_amount":50,"avatar_file_name":"http://127.0.0.1:8090/files/avatar_red.png"}""", LiveSessionModel::class.java)
        val a = host()
        return PaidStreamDialog(session) { validated() }.also { it.show(a.supportFragmentManager, "paidStream"); waitUntil { true } }
    }

    @Test
    fun paidStreamWithTooFewStarsOpensStarPurchaseAndRestoreAndWeeklyStayUnpaid() {
        signInGuest()
        var validated = false
        val d = paidStream { validated = true }
        // A new guest lacks the 50 stars, so buying the episode opens PurchaseDialog under its
        // purchaseStars tag.
        d.dialog.findViewById<android.view.View>(R.id.ll_buyEpisode).performClick()
        waitUntil { true }
        assertNotNull(d.activity!!.supportFragmentManager.findFragmentByTag("purchaseStars"))

        val restore = paidStream { validated = true }
        restore.dialog.findViewById<android.view.View>(R.id.tv_restore).performClick()
        // Restore finds nothing for a guest and shows the restore error.
        waitUntil { dialogText().contains(restore.getString(R.string.subs_restore_error_message)) }

        val weekly = paidStream { validated = true }
        weekly.dialog.findViewById<android.view.View>(R.id.btn_continue).performClick()
        // Continue closes the dialog without a purchase, so neither the callback runs nor does the
        // profile become a subscriber.
        waitUntil { weekly.dialog == null || !weekly.dialog.isShowing }
        assertFalse(validated || profile().bSubscriber)
    }

    @Test
    fun paidStreamWithEnoughStarsPaysAndValidatesAgain() {
        // Seed user 3 holds enough stars; before is the count the backend reports at sign-in.
        val before = signIn("seed-token-cleo", 3).nStars
        var validated = false
        val d = paidStream { validated = true }
        d.dialog.findViewById<android.view.View>(R.id.ll_buyEpisode).performClick()
        waitUntil { validated }
        // Exactly the charge is spent, e.g. 120 stars before leaves 70.
        assertEquals(before - 50, profile().nStars)
    }
}
