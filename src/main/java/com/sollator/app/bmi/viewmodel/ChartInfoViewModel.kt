/*
 * Builds chart data from a user's body records and returns it as LiveData. There are two views:
 * one row per day of a chosen month, or one row per month of the current year. Each builder loads
 * records through the repository on a background coroutine and keys them by date. It then walks
 * the calendar period, emitting a label followed by weight or height values, and posts a
 * ChartModel with the extremes on the main thread. The extreme fields and currentIndex are shared
 * by both builders and keep their values between calls until reset restores them.
 */
package com.sollator.app.bmi.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.bmi.repository.BmiRepository
import app.bmi.util.WeightFormatter
import app.bmi.util.formatCalendar
import app.bmi.util.formatDatePattern
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.ChartModel
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

class ChartInfoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Lazy, so the database and DAOs are first requested on the first chart query rather than when
     * the view model is constructed.
     */
    private val repository: BmiRepository by lazy {
        BmiRepository(
            AppDatabase.getDatabase(application).peopleDao(),
            AppDatabase.getDatabase(application).bodyDao()
        )
    }
    /**
     * Row position, within the month chart, of the day holding the final record. It is set only
     * when the requested month is the current month.
     */
    var currentIndex: Int = 0
    /**
     * Starts at Int.MAX_VALUE so the first record replaces it; weights are truncated with toInt
     * before comparing, so 70.9 counts as 70.
     */
    var weightMin = Int.MAX_VALUE //体重最小值
    var weightMax = Int.MIN_VALUE //体重最大值

    var heightMin = Int.MAX_VALUE //身高最小值
    var heightMax = Int.MIN_VALUE //身高最大值

    /**
     * 按月汇总
     */
    fun getHistoryByMonth(
        user_id: Long, month: Int, unit: Units
    ): LiveData<ChartModel> = MutableLiveData<ChartModel>().apply {
        // GlobalScope.launch runs on Dispatchers.Default; the result reaches the LiveData only
        // through the withContext(Main) block at the end of the loop.
        GlobalScope.launch {
            val calendar = Calendar.getInstance()
            // Only month and day are set, so the year stays current and the time of day stays at
            // the moment of the call; month is zero-based, e.g. 1 gives February 1.
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DATE, 1)
            val yearMonth = formatCalendar(calendar, "yyyy-MM")
            val bodyList = repository.getBodiesByMonth(user_id, yearMonth)
            val maps = mutableMapOf<String, BodyModel>()
            var lastWeight = 0.0
            var lastHeight = 0L
            var lastBodyTime = 0L
            // Carry-forward values start from the first element, and the cut-off time comes from
            // the last element's createTime; with an empty list they stay zero and nothing is
            // carried.
            if (bodyList.isNotEmpty()) {
                lastWeight = bodyList[0].weight
                lastHeight = bodyList[0].height
                lastBodyTime = bodyList[bodyList.size - 1].createTime!!
            }
            bodyList.map { bodyModel ->
                if (bodyModel.weight.toInt() > weightMax) weightMax = bodyModel.weight.toInt()
                if (bodyModel.weight.toInt() < weightMin) weightMin = bodyModel.weight.toInt()
                if (bodyModel.height.toInt() > heightMax) heightMax = bodyModel.height.toInt()
                if (bodyModel.height.toInt() < heightMin) heightMin = bodyModel.height.toInt()
                // Keyed by dateTime, so if two records share a key, the later one in the list
                // replaces the earlier.
                maps.put(bodyModel.dateTime, bodyModel)
            }

            val chartModel = ChartModel()
            val currentMonth = month
            val todayMonth = Calendar.getInstance().get(Calendar.MONTH)
            var index = 0
            do {
                val formatDate = formatCalendar(calendar, "yyyy-MM-dd")
                // Each row starts with its "MM/dd" label, and values are appended after it; a row
                // holding only the label has no value for that day.
                val weightList = mutableListOf<Any>(formatCalendar(calendar, "MM/dd"))
                val heightList = mutableListOf<Any>(formatCalendar(calendar, "MM/dd"))
                if (maps.containsKey(formatDate)) {
                    maps[formatDate]?.apply {
                        weightList.addAll(toWeightItem(unit))
                        heightList.addAll(toHeightItem())
                        lastWeight = this.weight
                        lastHeight = this.height
                        // Marks the day of the final record so the caller can focus it, but only
                        // when viewing the current month.
                        if (currentMonth == todayMonth && this.createTime == lastBodyTime) {
                            currentIndex = index
                        }
                    }
                } else {
                    // Days without a record repeat the last known value only while the date is
                    // before the final record's time. Because the calendar carries the current
                    // clock time, that comparison uses the same time of day on each date. Imperial
                    // units convert kg to lb with one decimal.
                    if (lastWeight > 0 && calendar.timeInMillis < lastBodyTime) {
                        if (unit == Units.IMPERIAL) {
                            weightList.add(WeightFormatter.kgToLb(lastWeight, 1))
                        } else {
                            weightList.add(lastWeight)
                        }
                    }
                    if (lastHeight > 0 && calendar.timeInMillis < lastBodyTime) {
                        heightList.add(lastHeight)
                    }
                }
                chartModel.weightList.add(weightList)
                chartModel.heightList.add(heightList)
                // Counts rows so it matches the position of the row just added to weightList.
                index++
                val date = calendar.get(Calendar.DATE)
                // Stops after the month's last actual day, e.g. February in a leap year gives 29
                // rows.
                if (date == calendar.getActualMaximum(Calendar.DATE)) {
                    chartModel.weightMax = weightMax
                    chartModel.weightMin = weightMin
                    chartModel.heightMax = heightMax
                    chartModel.heightMin = heightMin
                    // LiveData value must be set on the main thread, hence the switch before
                    // assigning.
                    withContext(Dispatchers.Main) {
                        value = chartModel
                    }
                    return@launch
                } else {
                    calendar.add(Calendar.DATE, 1)
                }
            } while (true)
        }
    }

    /**
     * 按年汇总
     */
    fun getHistoryByYear(user_id: Long, unit: Units): LiveData<ChartModel> =
        MutableLiveData<ChartModel>().apply {
            GlobalScope.launch {
                val calendar = Calendar.getInstance()
                // Starts the walk at January 1 of the current year.
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
                calendar.set(Calendar.DATE, 1)
                val yearMonth = calendar.get(Calendar.YEAR).toString()
                val bodyList = repository.getBodiesByYear(user_id, yearMonth)
                val bodyMaps = mutableMapOf<String, BodyModel>()
                bodyList.map { bodyModel ->
                    if (bodyModel.weight.toInt() > weightMax) {
                        weightMax = bodyModel.weight.toInt()
                    }
                    if (bodyModel.weight.toInt() < weightMin) {
                        weightMin = bodyModel.weight.toInt()
                    }
                    if (bodyModel.height.toInt() > heightMax) {
                        heightMax = bodyModel.height.toInt()
                    }
                    if (bodyModel.height.toInt() < heightMin) {
                        heightMin = bodyModel.height.toInt()
                    }
                    // Keyed by "yy/MM" of createTime, so each month keeps only the last record in
                    // list order.
                    bodyMaps.put(bodyModel.createTime!!.formatDatePattern("yy/MM"), bodyModel)
                }
                val chartModel = ChartModel()
                // Unlike the month view, no value is carried forward; months without a record
                // contain only their label.
                do {
                    val formatDate = formatCalendar(calendar, "yy/MM")
                    val weightList = mutableListOf<Any>(formatCalendar(calendar, "yy/MM"))
                    val heightList = mutableListOf<Any>(formatCalendar(calendar, "yy/MM"))
                    if (bodyMaps.containsKey(formatDate)) {
                        bodyMaps[formatDate]?.apply {
                            weightList.addAll(toWeightItem(unit))
                            heightList.addAll(toHeightItem())
                        }
                    }
                    chartModel.weightList.add(weightList)
                    chartModel.heightList.add(heightList)
                    val month = calendar.get(Calendar.MONTH)
                    // For the Gregorian calendar the actual maximum MONTH is December (11), giving
                    // twelve rows.
                    if (month == calendar.getActualMaximum(Calendar.MONTH)) {
                        chartModel.weightMax = weightMax
                        chartModel.weightMin = weightMin
                        chartModel.heightMax = heightMax
                        chartModel.heightMin = heightMin
                        withContext(Dispatchers.Main) {
                            value = chartModel
                        }
                        return@launch
                    } else {
                        calendar.add(Calendar.MONTH, 1)
                    }
                } while (true)
            }
        }

    /**
     * Delegates to NutritionalModel.weightRange with the application context and the person's
     * height, child flag, sex and month() value.
     */
    fun getWeightRanges(people: PeopleModel) = NutritionalModel.weightRange(
        getApplication(),
        people.height,
        people.isChild,
        people.sex,
        people.month()
    )

    //重置极值与当前索引
    fun reset() {
        weightMin = Int.MAX_VALUE //体重最小值
        weightMax = Int.MIN_VALUE //体重最大值

        heightMin = Int.MAX_VALUE //身高最小值
        heightMax = Int.MIN_VALUE //身高最大值
        // Clearing the index avoids keeping a focus row from an earlier month chart.
        currentIndex = 0
    }

    init {
        reset()
    }
}
