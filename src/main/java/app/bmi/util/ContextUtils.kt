/*
 * Reads user settings from the default SharedPreferences and turns the stored names back into enum
 * values, with a default when nothing valid is stored. Also resolves colors and the primary
 * locale, starts the system image picker and looks up status labels. getNutritionalStatus keeps
 * its labels in MemoryCache, so the resource arrays are read only on the first lookup of each
 * status.
 */
package app.bmi.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MemoryCache
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.HeightShow
import com.sollator.app.bmi.enums.NutritionalStatus
import com.sollator.app.bmi.enums.Units
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import java.util.Locale

fun Context.getSettingPreferences(): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(this)

@ColorInt
fun Context.getCompatColor(@ColorRes colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}

fun Context.getChildStandard(): BMIStandard {
    // A missing or unknown stored name falls back to WHO; the other settings getters fall back in
    // the same way.
    val s = getSettingPreferences()
        .getString("bmi_child_standard", "")
    // Matching is exact and case-sensitive on the enum name, so renaming a constant orphans values
    // already stored and the default is returned instead.
    return BMIStandard.values().find { s == it.name } ?: BMIStandard.WHO
}

fun Context.getStandard(): BMIStandard {
    val s = getSettingPreferences()
        .getString("bmi_standard", "")
    return BMIStandard.values().find { s == it.name } ?: BMIStandard.WHO
}

fun Context.getHeightShow(): HeightShow {
    val s = getSettingPreferences()
        .getString("height_show", "")
    return HeightShow.values().find { s == it.name } ?: HeightShow.NONE
}

fun Context.getUnitsStandard(): Units {
    val s = getSettingPreferences()
        .getString("units", "")
    return Units.values().find { s == it.name } ?: Units.METRIC
}

fun Context.currentLocale(): Locale {
    val config = resources.configuration
    // The first locale in the configuration's list is the primary one.
    val localeList = ConfigurationCompat.getLocales(config)
    // The !! turns an empty locale list into a NullPointerException rather than a null result.
    return localeList[0]!!
}

fun FragmentActivity.selectImageIntent(requestCode: Int) {
    val intent = Intent()
    // Together with OPEN_DOCUMENT, this limits the picker to images that can be opened as a
    // stream.
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "image/*"
    intent.action = Intent.ACTION_OPEN_DOCUMENT
    // The result arrives in onActivityResult under requestCode.
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode)
}

/**
 * Labels are cached by enum name only. The codes and labels arrays must be parallel and must
 * contain status.name; otherwise index reaches codes.size and the lookup fails.
 */
fun Context.getNutritionalStatus(status: NutritionalStatus): String {
    // The key is the bare enum name and MemoryCache is shared by all callers, so any other entry
    // stored under the same name would be returned here and cast to String.
    val cached = MemoryCache.instance.get(status.name)
    if (cached != null) return cached as String
    val codes = resources.getStringArray(R.array.nutritional_status_code)
    val statusLabels = resources.getStringArray(R.array.nutritional_status)
    // Linear search for the position of status.name in codes; for example, if codes holds NORMAL
    // at position 1, statusLabels[1] is returned and cached under NORMAL.
    var index = 0
    for (code in codes) {
        if (code == status.name) break
        index++
    }
    MemoryCache.instance.put(status.name, statusLabels[index])
    return statusLabels[index]
}
