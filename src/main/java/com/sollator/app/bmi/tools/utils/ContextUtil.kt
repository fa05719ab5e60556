/*
 * Context extension helpers that read user settings from the default shared preferences, resolve
 * cached nutritional-status text, and send analytics or check fitness sync through
 * GoogleServiceHelper. Each settings reader fetches a stored string, matches it against enum names
 * and falls back to a fixed default. The analytics senders that run in GlobalScope read the
 * "send_user_data" flag inside the coroutine, while logEvent sends without checking it.
 * startImagePicker opens a chooser for image documents.
 */
package com.sollator.app.bmi.tools.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import app.services.google.api.helper.core.GoogleServiceHelper
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MemoryCache
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.HeightShow
import com.sollator.app.bmi.enums.NutritionalStatus
import com.sollator.app.bmi.enums.Units
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.Locale

fun Context.getCurrentLocale(): Locale {
    return ConfigurationCompat.getLocales(resources.configuration)[0]
}

fun Context.getChildBmiStandard(): BMIStandard {
    val bmiStandard = getDefaultPreferences().getString("bmi_child_standard", "")
    // An empty or unrecognised stored value matches no enum name, so WHO is returned; for example
    // "" gives WHO.
    return BMIStandard.values().firstOrNull { bmiStandard == it.name } ?: BMIStandard.WHO
}


fun Context.resolveColor(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(this, colorResId)
}

fun Context.getHeightShow(): HeightShow {
    val heightShow = getDefaultPreferences().getString("height_show", "")
    return HeightShow.values().firstOrNull { heightShow == it.name } ?: HeightShow.NONE
}

fun Context.getNutritionalStatusText(nutritionalStatus: NutritionalStatus): String {
    // Results are cached by enum name, so only the first lookup per status reads both resource
    // arrays.
    val text = MemoryCache.instance.get(nutritionalStatus.name)
    return if (text != null) {
        text as String
    } else {
        // The code array and the text array share the same order
        val statusCode = resources.getStringArray(R.array.nutritional_status_code)
        val statusText = resources.getStringArray(R.array.nutritional_status)
        // index counts entries until the matching code; a match at the third code gives index 2,
        // which selects the third text.
        var index = 0
        for (i in statusCode) {
            if (i == nutritionalStatus.name) {
                break
            }
            index++
        }
        MemoryCache.instance.put(nutritionalStatus.name, statusText[index])
        statusText[index]
    }
}

fun Context.getDefaultPreferences(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(this)
}

fun Context.getBmiStandard(): BMIStandard {
    val bmiStandard = getDefaultPreferences().getString("bmi_standard", "")
    return BMIStandard.values().firstOrNull { bmiStandard == it.name } ?: BMIStandard.WHO
}

fun Context.getUnits(): Units {
    val units = getDefaultPreferences().getString("units", "")
    return Units.values().firstOrNull { units == it.name } ?: Units.METRIC
}

fun Context.insertFireBaseData(data: HashMap<Any, Any>) {
    GlobalScope.launch {
        // The default is true, so data is sent unless the user has stored false for this key.
        if (getDefaultPreferences().getBoolean("send_user_data", true))
            GoogleServiceHelper.analytics().setUserData(data)
    }
}

fun Context.isGoogleFitSyncEnabled(): Boolean {
    // Availability is checked first, so an unavailable service gives false before preferences or
    // permissions are read.
    if (!GoogleServiceHelper.fit(this).isAvailable()) {
        return false
    }
    // Sync needs both the user setting, which defaults to false, and granted permissions.
    return getDefaultPreferences().getBoolean("google_fit_sync", false) && GoogleServiceHelper.fit(this).hasPermissions(this)
}

fun Context.logEvent(name: String, bundle: Bundle? = null) {
    // Unlike userLog, this sends immediately and does not check "send_user_data".
    GoogleServiceHelper.analytics().logEvent(name, bundle)
}

fun Context.logStringEvent(eventName: String, key: String, value: String) {
    val bundle = Bundle()
    bundle.putString(key, value)
    logEvent(eventName, bundle)
}

fun FragmentActivity.startImagePicker(requestCode: Int) {
    val intent = Intent()
    // CATEGORY_OPENABLE limits results to documents that can be opened as a stream; the picked
    // item returns through onActivityResult with requestCode.
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "image/*"
    intent.action = Intent.ACTION_OPEN_DOCUMENT
    startActivityForResult(
        Intent.createChooser(intent, "Select Picture"),
        requestCode
    )
}

fun Context.userLog(key: String, bundle: Bundle?) {
    // Same gating as insertFireBaseData: the preference is read on the coroutine before logging.
    GlobalScope.launch {
        if (getDefaultPreferences().getBoolean("send_user_data", true)) {
            GoogleServiceHelper.analytics().logEvent(key, bundle)
        }
    }
}
