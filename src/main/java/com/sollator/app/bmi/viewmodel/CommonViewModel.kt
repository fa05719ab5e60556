/*
 * Collects device identifiers into a string map and sends it through ApiRepository.registerUser,
 * and passes log entries to writeLog. Both calls run as fire-and-forget coroutines in GlobalScope,
 * so they outlive the ViewModel and return nothing to the caller, and any exception goes to the
 * shared requestFailed handler.
 */
package com.sollator.app.bmi.viewmodel

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import com.sollator.app.bmi.app.MyApplication
import app.bmi.repository.ApiRepository
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommonViewModel(application: Application): AndroidViewModel(application)  {

    /**
     * One repository instance serves both reportDeviceInfo and log.
     */
    private var apiRepository = ApiRepository()

    // A failed request (no network, server down) is logged, not thrown on a background thread.
    private val requestFailed = CoroutineExceptionHandler { _, e -> Log.w("CommonViewModel", "request failed", e) }

    fun reportDeviceInfo() {
        GlobalScope.launch(requestFailed) {
            val sdkVersion = Build.VERSION.SDK_INT
            val map = HashMap<String, String>()
            val deviceid = MyApplication.instance.headers["X-Device-Id"].toString()
            map["deviceid"] = deviceid
            // Only API 29 (Q) and newer read imei and mac from the device; older versions send an
            // empty imei and the fixed text "mac".
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                // imei 字段使用设备指纹
                try {
                    val imei = Build.FINGERPRINT
                    map["imei"] = imei
                } catch (ex: Exception) {

                }
                // mac 字段使用 ANDROID_ID，取不到时使用构建时间
                try {
                    // A null result fails the non-null String declaration, so control reaches the
                    // catch and mac becomes the build time.
                    val mac: String = Settings.System.getString(
                        MyApplication.instance.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    map["mac"] = mac
                } catch (ex: Exception) {
                    map["mac"] = Build.TIME.toString()
                }
            } else {
                map["imei"] = ""
                map["mac"] = "mac"
            }
            try {
                val model: String = Build.MODEL
                map["model"] = model

                val manufacturer: String = Build.MANUFACTURER
                map["manufacturer"] = manufacturer
            } catch (ex: Exception) {

            }
            // The SDK level is sent as text, e.g. API 33 gives android = "33".
            map["android"] = sdkVersion.toString()
            apiRepository.registerUser(map)
        }
    }

    /**
     * msg defaults to empty; the write is not awaited and a failure is only logged.
     */
    fun log(type:String, msg:String = "") {
        GlobalScope.launch(requestFailed) {
            apiRepository.writeLog(type, msg)
        }
    }
}
