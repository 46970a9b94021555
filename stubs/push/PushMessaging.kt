// Stand-in for the push-messaging service (not rebuilt): issues one token per install.
package push

import android.content.Context
import java.util.UUID

object PushMessaging {
    fun token(context: Context): String {
        val preferences = context.getSharedPreferences("push_messaging", Context.MODE_PRIVATE)
        return preferences.getString("token", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
    }
}
