/*
 * Classifies a BMI into a nutritional status and turns BMI bounds into a weight range for a given
 * height. Adults are checked against fixed per-standard tables held as BMI × 10. Children are
 * checked against per-month rows read from JSON assets and held as BMI × 10000.
 * getChildBmiThresholds loads the assets, caches each month's row in MemoryCache, and feeds
 * classifyChild and childWeightRange. When no row exists for a month, classifyChild returns NORMAL
 * and childWeightRange uses the adult range instead.
 */
package com.sollator.app.bmi.model

import android.content.Context
import app.bmi.util.getChildStandard
import app.bmi.util.getStandard
import app.bmi.util.safeToDouble
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollator.app.bmi.app.MemoryCache
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.NutritionalStatus

class NutritionalModel {

    companion object {

        /**
         * Truncating to BMI × 10000 matches the scale of the thresholds, so integer ranges can be
         * used. For example, with under = 14.5 (145000) and pre = 18.0 (180000), a BMI of 16.2
         * gives 162000 and is classed NORMAL. Anything at or above thresholds[2] falls to OBESITY.
         */
        fun classifyChild(bmi: BMIModel, sex: String, month: Int, standard: BMIStandard): NutritionalStatus {
            val thresholds = getChildBmiThresholds(sex, month, standard)
            if (thresholds.isEmpty()) return NutritionalStatus.NORMAL

            val bmiInt = (bmi.bmi * 10000).toInt()

            return when {
                bmiInt in 0 until thresholds[0] -> NutritionalStatus.UNDER
                bmiInt in thresholds[0] until thresholds[1] -> NutritionalStatus.NORMAL
                bmiInt in thresholds[1] until thresholds[2] -> NutritionalStatus.PRE_OBESITY
                else -> NutritionalStatus.OBESITY
            }
        }

        /**
         * Returns a fixed fraction for each status. UNDER, NORMAL and PRE_OBESITY have their own
         * values, and every other status, including OBESITY1 to OBESITY3, gets 0.975.
         */
        fun percentileOf(status: NutritionalStatus): Float {
            return when (status) {
                NutritionalStatus.UNDER -> 0.025f
                NutritionalStatus.NORMAL -> 0.45f
                NutritionalStatus.PRE_OBESITY -> 0.90f
                else -> 0.975f
            }
        }

        fun getChildBmiThresholds(sex: String, month: Int, userStandard: BMIStandard): IntArray {
            // The key combines sex, age in months and the standard's string form, for example
            // "boy-30-" plus the standard. The cast below relies on nothing else storing a
            // non-IntArray under a key of this shape.
            val memoKey = "${sex}-${month}-$userStandard"
            MemoryCache.instance.get(memoKey)?.let {
                return it as IntArray
            }

            // Under 24 months the WHO table is always used. From 24 months on, only AMERICAN
            // switches to the CDC table.
            val standard = if (month < 24) "who" else {
                when (userStandard) {
                    BMIStandard.AMERICAN -> "cdc"
                    else -> "who"
                }
            }

            val bmiTable = NutritionalModel.loadChildBMIJson(sex, standard)

            // Takes the first row whose month matches exactly. Only a found row is cached, so a
            // month with no row reads and parses the asset again on every call.
            for (bmiItem in bmiTable) {
                if (bmiItem.month == month) {
                    // thresholds are stored as BMI * 10000
                    val thresholds = intArrayOf(
                        (bmiItem.under.safeToDouble() * 10000).toInt(),
                        (bmiItem.pre.safeToDouble() * 10000).toInt(),
                        (bmiItem.obesity.safeToDouble() * 10000).toInt()
                    )
                    MemoryCache.instance.put(memoKey, thresholds)
                    return thresholds
                }
            }

            // The empty result is the signal that classifyChild and childWeightRange check before
            // indexing.
            return intArrayOf()
        }

        fun loadChildBMIJson(sex: String, standardStr: String): List<ChildBMIModel> {
            // The asset name is built as "<standard>_bmi_<sex>.json", for example
            // "cdc_bmi_girl.json". AssetManager.open throws if that file does not exist.
            val input = MyApplication.instance.assets.open("${standardStr}_bmi_$sex.json")
            val buffer = input.bufferedReader().use { it.readText() }
            return Gson().fromJson(buffer, object : TypeToken<List<ChildBMIModel>>() {}.type)
        }

        /**
         * Returns two values, from thresholds[0] (the under bound) and thresholds[1] (the pre
         * bound), each passed with the height to BMIModel.calculateBmiFor. The lower bound comes
         * first.
         */
        fun childWeightRange(sex: String, month: Int, height: Long, userStandard: BMIStandard): ArrayList<Double> {
            val thresholds = getChildBmiThresholds(sex, month, userStandard)

            if (thresholds.isEmpty()) {
                return NutritionalModel.adultWeightRange(height, userStandard)
            }

            // Dividing by 10000.0 undoes the integer scaling, so 185000 becomes 18.5.
            val under = thresholds[0] / 10000.0
            val preOb = thresholds[1] / 10000.0
            return arrayListOf(
                BMIModel.calculateBmiFor(height, under),
                BMIModel.calculateBmiFor(height, preOb)
            )
        }

        /**
         * Uses the lower and upper bounds of the NORMAL band, table entries 2 and 3. Under the WHO
         * table these are 185/10 = 18.5 and 250/10 = 25.0.
         */
        fun adultWeightRange(height: Long, userStandard: BMIStandard): ArrayList<Double> {
            val thresholds = getAdultBmiThresholds(userStandard)
            val normal = thresholds[2] / 10.0
            val pre = thresholds[3] / 10.0
            return arrayListOf(
                BMIModel.calculateBmiFor(height, normal),
                BMIModel.calculateBmiFor(height, pre)
            )
        }

        /**
         * A sex value of 1 means "girl" and any other value means "boy". Children use the
         * context's child standard and adults use its adult standard.
         */
        fun weightRange(
            context: Context,
            height: Long,
            isChild: Boolean,
            sex: Int,
            month: Int
        ): ArrayList<Double> {
            if (isChild) return NutritionalModel.childWeightRange(
                if (sex == 1) "girl" else "boy",
                month,
                height,
                context.getChildStandard()
            )

            return NutritionalModel.adultWeightRange(height, context.getStandard())
        }


        fun classifyAdult(bmi: BMIModel, standard: BMIStandard): NutritionalStatus {
            val thresholds = getAdultBmiThresholds(standard)

            // Truncating BMI × 10 puts 24.99 at 249, which is NORMAL under WHO, while 25.0 gives
            // 250 and is PRE_OBESITY. Where two bounds are equal the range is empty. Under
            // AMERICAN, for example, 300 until 300 matches nothing, so a BMI of 30 or more goes
            // straight to OBESITY3.
            val bmiInt = (bmi.bmi * 10).toInt()

            return when {
                bmiInt in thresholds[0] until thresholds[1] -> NutritionalStatus.UNDER
                bmiInt in thresholds[2] until thresholds[3] -> NutritionalStatus.NORMAL
                bmiInt in thresholds[4] until thresholds[5] -> NutritionalStatus.PRE_OBESITY
                bmiInt in thresholds[6] until thresholds[7] -> NutritionalStatus.OBESITY1
                bmiInt in thresholds[8] until thresholds[9] -> NutritionalStatus.OBESITY2
                else -> NutritionalStatus.OBESITY3
            }
        }

        /**
         * Collapses OBESITY1, OBESITY2, OBESITY3 and any other status outside the first three into
         * OBESITY.
         */
        fun simplifyStatus(state: NutritionalStatus): NutritionalStatus {
            return when (state) {
                NutritionalStatus.UNDER -> NutritionalStatus.UNDER
                NutritionalStatus.NORMAL -> NutritionalStatus.NORMAL
                NutritionalStatus.PRE_OBESITY -> NutritionalStatus.PRE_OBESITY
                else -> NutritionalStatus.OBESITY
            }
        }

        /**
         * Each array holds five lower/upper pairs in BMI × 10, one pair for each status from UNDER
         * to OBESITY2, and classifyAdult reads them in that order.
         */
        fun getAdultBmiThresholds(standard: BMIStandard): IntArray {
            return when (standard) {
                BMIStandard.AMERICAN -> intArrayOf(0, 185, 185, 250, 250, 300, 300, 300, 300, 300)
                BMIStandard.HONG_KONG -> intArrayOf(0, 185, 185, 230, 230, 250, 250, 300, 300, 300)
                BMIStandard.JAPAN -> intArrayOf(0, 185, 185, 250, 250, 300, 300, 350, 350, 400)
                BMIStandard.SINGAPORE -> intArrayOf(0, 185, 185, 230, 230, 275, 275, 275, 275, 275)
                BMIStandard.CHINA -> intArrayOf(0, 185, 185, 240, 240, 270, 270, 300, 300, 400)
                BMIStandard.ASIA -> intArrayOf(0, 185, 185, 230, 230, 250, 250, 300, 300, 400)
                else -> intArrayOf(0, 185, 185, 250, 250, 300, 300, 350, 350, 400) //WHO
            }
        }

        /**
         * Each array holds six fractions that add up to 1, allowing for rounding. For some
         * standards the last entries are zero.
         */
        fun getSegmentRatios(standard: BMIStandard): FloatArray {
            return when (standard) {
                BMIStandard.ASIA -> floatArrayOf(
                    0.2125f, 0.1125f, 0.05f, 0.125f, 0.25f, 0.25f
                )

                BMIStandard.CHINA -> floatArrayOf(
                    0.2125f, 0.1375f, 0.075f, 0.075f, 0.25f, 0.25f
                )

                BMIStandard.JAPAN -> floatArrayOf(
                    0.2125f, 0.1625f, 0.125f, 0.125f, 0.125f, 0.25f
                )

                BMIStandard.HONG_KONG -> floatArrayOf(
                    0.2833f, 0.15f, 0.0667f, 0.1667f, 0.3333f, 0.0f
                )

                BMIStandard.SINGAPORE -> floatArrayOf(
                    0.2833f, 0.15f, 0.1500f, 0.4167f, 0f, 0f
                )

                BMIStandard.AMERICAN -> floatArrayOf(
                    0.2833f, 0.2167f, 0.1667f, 0.3333f, 0f, 0f
                )


                else -> floatArrayOf(  // ratios for WHO
                    0.2125f, 0.1625f, 0.125f, 0.125f, 0.125f, 0.25f
                )
            }
        }

        /**
         * Returns 30 for HONG_KONG, AMERICAN and SINGAPORE, and 40 for every other standard.
         */
        fun getObesityCutoff(standard: BMIStandard): Int {
            return when (standard) {
                BMIStandard.HONG_KONG, BMIStandard.AMERICAN, BMIStandard.SINGAPORE -> 30
                else -> 40
            }
        }
    }

}
