/*
 * analytics() and fit() hand back the same singletons whatever context is passed.
 */
package app.services.google.api.helper.core

import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Stand-in for the Google services helper: no Google services here. Analytics calls are only
 * written to the log, and Google Fit always reports itself unavailable.
 */
object GoogleServiceHelper {
    private const val TAG = "GoogleServiceHelper"

    fun analytics(): Analytics = Analytics

    @Suppress("UNUSED_PARAMETER")
    fun fit(context: Context): Fit = Fit

    object Analytics {
        fun setUserData(data: HashMap<Any, Any>) {
            Log.d(TAG, "setUserData $data")
        }

        fun logEvent(name: String, bundle: Bundle?) {
            Log.d(TAG, "logEvent $name $bundle")
        }
    }

    object Fit {
        fun isAvailable(): Boolean = false

        @Suppress("UNUSED_PARAMETER")
        fun hasPermissions(context: Context): Boolean = false
    }
}
