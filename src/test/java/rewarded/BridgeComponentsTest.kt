/*
 * Drives each bridge component by sending it a message through Page, then checks the exact
 * JavaScript reply, the toolbar menu, posted notifications, cookies and subscription state.
 * Components that finish their work in coroutines are sent through sendAndSettle, which waits
 * until the destination's lifecycleScope has no running children. BillingService.paid is a stub
 * flag and is reset after each test.
 */
package rewarded

import android.Manifest
import android.app.NotificationManager
import android.webkit.CookieManager
import androidx.lifecycle.lifecycleScope
import app.Page
import app.R
import app.util.AdFreeStatus
import billing.BillingService
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import push.PushMessaging

@RunWith(RobolectricTestRunner::class)
class BridgeComponentsTest {
    private val base = Page.base
    /**
     * Each test starts signed in, with the page already loaded.
     */
    private val page = Page.signIn().let { Page().apply { load() } }
    /**
     * Getters, so each read uses the current activity and toolbar instead of ones captured at
     * construction.
     */
    private val app get() = page.activity.application
    private val menu get() = page.toolbar.menu

    @After
    fun reset() {
        BillingService.paid = false
    }

    /** Sends [event] and waits, bounded, until the destination's coroutines have finished. */
    private fun sendAndSettle(component: String, event: String, data: String = "{}") {
        // The Job of the destination's lifecycleScope; its children are the coroutines launched on
        // that scope.
        val job = page.destination!!.lifecycleScope.coroutineContext.job
        page.send(component, event, data)
        // Sleeps 5 ms and idles the page on each of up to 400 rounds, about 2 s in all, while any
        // child coroutine is still running. Once none are left, the remaining rounds do nothing.
        repeat(400) { if (job.children.any()) Thread.sleep(5).also { page.idle() } }
        // A final idle runs main-thread work that the last coroutine posted as it finished.
        page.idle()
    }

    /**
     * Compares the whole reply string, so the key order and spacing inside data must match what
     * the component emits exactly.
     */
    private fun replied(component: String, event: String, data: String) =
        assertEquals("""window.fenlarioBridge.replyWith({"id":"1","component":"$component","event":"$event","data":$data})""", page.reply)

    @Test
    fun menuButtonAddsTheTitledItemAndTappingItRepliesConnect() {
        page.send("menu-button", "connect", """{"title":"Share"}""")
        assertEquals(listOf("Share"), page.visibleMenuItems())
        // Connect alone adds the item but sends no reply; only the tap below replies.
        assertNull(page.reply)
        // Looks the item up by its title because its id is not known in advance.
        val item = (0 until menu.size()).map(menu::getItem).single { it.title == "Share" }
        menu.performIdentifierAction(item.itemId, 0)
        // The reply repeats the connect data: the stub's replyTo with no data resends the stored
        // message's own data.
        replied("menu-button", "connect", """{"title":"Share"}""")
    }

    @Test
    fun formTitlesTheSubmitItemAndTappingItRepliesConnect() {
        page.send("form", "connect", """{"submitTitle":"Save"}""")
        // Starting a form submission makes the submit item visible under the title sent in
        // connect.
        page.page().formSubmissionStarted(page.location)
        page.idle()
        assertEquals(listOf("Save"), page.visibleMenuItems())
        menu.performIdentifierAction(R.id.submit, 0)
        replied("form", "connect", """{"submitTitle":"Save"}""")
    }

    @Test
    fun versionRepliesTheVersionName() {
        page.send("version", "connect")
        replied("version", "connect", """{"version":"1.0"}""")
    }

    @Test
    fun notificationTokenRepliesOnlyOncePermitted() {
        // Without POST_NOTIFICATIONS granted, the component gives no reply at all.
        sendAndSettle("notification-token", "connect")
        assertNull(page.reply)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        sendAndSettle("notification-token", "connect")
        replied("notification-token", "connect", """{"token":"${PushMessaging.token(app)}"}""")
    }

    @Test
    fun notificationBadgePostsTheCountAndZeroCancelsIt() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        page.send("notification-badge", "connect", """{"count":5}""")
        // The count sent in the message becomes the number on the single posted notification.
        assertEquals(5, notifications.allNotifications.single().number)
        page.send("notification-badge", "connect", """{"count":0}""")
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun signOutRemovesTheSessionAndGoesToTheRoot() {
        page.visit("$base/apps/42")
        sendAndSettle("sign-out", "signOut")
        // getCookie gives null here, which shows that no cookie is left for the base URL.
        assertNull(CookieManager.getInstance().getCookie(base))
        assertEquals(base, page.location)
    }

    @Test
    fun purchaseSubscribesOnlyWhenBillingPaid() {
        // The stub's purchase returns paid, which is false until the test sets it.
        sendAndSettle("purchase", "purchase", """{"productId":"pro"}""")
        replied("purchase", "purchase", """{"success":false}""")
        assertFalse(AdFreeStatus.isSubscribed())
        BillingService.paid = true
        sendAndSettle("purchase", "purchase", """{"productId":"pro"}""")
        replied("purchase", "purchase", """{"success":true}""")
        assertTrue(AdFreeStatus.isSubscribed())
    }
}
