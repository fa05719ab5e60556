/*
 * Holds a person's profile as a Serializable record and derives their age, BMI and nutritional
 * status from it. Age in months is worked out from the birthday string on every call, and it
 * decides whether the child or adult rules of NutritionalModel apply. state() classifies the
 * person and also sets isStrict as a side effect. createBody builds a BodyModel measurement for
 * this person, which requires that the person already has an id.
 */
package com.sollator.app.bmi.model

import android.content.Context
import app.bmi.util.formatDatePattern
import app.bmi.util.formatDateStyle
import app.bmi.util.diffMonth
import app.bmi.util.getChildStandard
import app.bmi.util.currentLocale
import app.bmi.util.getSettingPreferences
import app.bmi.util.getStandard
import app.bmi.util.initWithTimeString
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.NutritionalStatus
import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class PeopleModel : Serializable {
    var id: Long? = null

    var headImg: String = ""
    var name: String = ""
    var sex = 0

    /**
     * Height is passed, together with weight, to BMIModel by bmi() and makeBmi.
     */
    var height: Long = 0

    var birthday: String = ""

    var weight: Double = 0.0
    var target: Double = 0.0
    var age = 0
    /**
     * The classification methods do not read this stored value; they compute the BMI from height
     * and weight instead.
     */
    var bmi = 0.0
    var lastUpdate: Long = 0

    var isStrict: Boolean = true
    var showImage: String = ""

    /**
     * 228 months is 19 years, so a person is treated as a child up to and including that age.
     */
    val isChild: Boolean
        get() = month() <= 228

    fun bmi() = BMIModel(height, weight)

    /**
     * Child or adult rules are chosen from the current age. isStrict is reset to true on each call
     * and set to false for children and for JAPAN, SINGAPORE and AMERICAN, whose results are also
     * simplified. isStrict is therefore only meaningful after state() has run.
     */
    fun state(bmiStandard: BMIStandard = BMIStandard.WHO): NutritionalStatus {
        var state = if (isChild) {
            NutritionalModel.classifyChild(bmi(), if (sex == 1) "girl" else "boy", month(), bmiStandard)
        } else {
            NutritionalModel.classifyAdult(bmi(), bmiStandard)
        }

        isStrict = true
        if (isChild || bmiStandard == BMIStandard.JAPAN || bmiStandard == BMIStandard.SINGAPORE || bmiStandard == BMIStandard.AMERICAN) {
            isStrict = false
            state = NutritionalModel.simplifyStatus(state)
        }

        return state
    }

    fun easyState(context: Context): NutritionalStatus {
        return if (isChild)
            state(context.getChildStandard())
        else
            state(context.getStandard())
    }

    /**
     * AMERICAN always gets the growth charts. Other standards get the WHO charts, split at 60
     * months. A sex value of 0 means boy and any other value means girl.
     */
    fun getChildChartImage(standard: BMIStandard): Int {
        if (standard == BMIStandard.AMERICAN) {
            if (sex == 0) {
                return R.drawable.growth_chart_boys
            } else
                return R.drawable.growth_chart_girls
        }

        val age = month()
        if (age < 60) {
            if (sex == 0) {//boy
                return R.drawable.who_boy_2_5
            } else {
                return R.drawable.who_girl_2_5
            }
        } else {
            if (sex == 0) {//5-19 boy
                return R.drawable.who_boy_5_19
            } else {
                return R.drawable.who_girl_5_19
            }
        }
    }

    /**
     * A null id compares as the string "null", and the default "-1" matches only an id of -1.
     */
    fun isDefaultUser(context: Context): Boolean = context.getSettingPreferences().getString("default_user", "-1") == id.toString()

    fun month(): Int {
        val today = Calendar.getInstance(MyApplication.instance.currentLocale())
        val birth = Calendar.getInstance(MyApplication.instance.currentLocale())
        // Parses the birthday string into the Calendar and then counts the months up to now, so
        // the result changes over time for the same stored data.
        birth.initWithTimeString(MyApplication.instance, birthday)
        return birth.diffMonth(today)
    }

    fun createBody(weight: Double, height: Long, createTime: Long = System.currentTimeMillis(), note: String = "", image: String = "", source: String = "app"): BodyModel {

        val bodyModel = BodyModel()

        // Throws if the person has not been given an id yet.
        bodyModel.user = this.id!!
        bodyModel.weight = weight
        bodyModel.height = height
        bodyModel.createTime = createTime
        // The date is formatted in the current locale as yyyy-MM-dd from createTime.
        val dateStr = SimpleDateFormat("yyyy-MM-dd", MyApplication.instance.currentLocale()).format(createTime)

        bodyModel.dateTime = dateStr
        // Stores the person's age in months now, not at createTime.
        bodyModel.month = month()
        // The BMI uses the height and weight passed in, not the person's stored fields.
        bodyModel.bmi = makeBmi(height, weight).bmi
        bodyModel.note = note
        bodyModel.image = image
        bodyModel.dataSource = source

        return bodyModel
    }

    fun makeBmi(height: Long, weight: Double) = BMIModel(height, weight)

    fun getLastUpdateTimeString(context: Context): String =
            context.getString(R.string.last_update_time, lastUpdate.formatDateStyle(DateFormat.MEDIUM), lastUpdate.formatDatePattern("HH:mm"))

    override fun toString(): String {
        return "$id $name $sex $age $birthday weight: $weight height: $height bmi: $bmi"
    }
}
