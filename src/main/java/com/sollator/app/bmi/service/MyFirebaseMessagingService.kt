/*
 * Calls the base token handler, then logs that a new token arrived, without logging the token
 * itself.
 */
package com.sollator.app.bmi.service

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i("test", "new token")
    }
}
