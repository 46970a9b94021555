package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import app.R
import app.util.hasNotificationPermission
import push.PushMessaging

class NotificationManager(private val context: Context) {
    private val system = context.getSystemService(android.app.NotificationManager::class.java)

    /** The device's push token, or null while notifications are not permitted. */
    fun token(): String? = if (context.hasNotificationPermission()) PushMessaging.token(context) else null

    /** Shows [count] as the number of the app's one badge notification; 0 cancels it. */
    fun setBadgeCount(count: Int) {
        // Zero removes the badge notification and skips creating the channel.
        if (count == 0) return system.cancel(BADGE_ID)
        // Runs on every update; the system keeps one channel per id.
        system.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_timer)
            .setContentTitle(context.getString(R.string.app_name))
            .setNumber(count)
            .build()
        // The same id each time, so a new count replaces the shown notification.
        system.notify(BADGE_ID, notification)
    }

    private companion object {
        const val CHANNEL_ID = "badge"
        const val BADGE_ID = 1
    }
}
