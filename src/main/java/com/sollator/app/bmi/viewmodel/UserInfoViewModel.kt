/*
 * Connects the UI to BmiRepository. Writes launch on IO coroutines, and reads either hand back
 * repository LiveData directly or copy a one-time result into a new MutableLiveData on the main
 * thread. The four MediatorLiveData stats each listen to one repository source at a time. The load
 * methods swap that source through replaceSource and the sources map, and format the weight with
 * WeightFormatter before posting it. refreshAll runs all four loads for one unit and person.
 */
package com.sollator.app.bmi.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.bmi.repository.BmiRepository
import app.bmi.util.WeightFormatter
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * UserInfoViewModel — exposes a person's body records and weight statistics.
 */
class UserInfoViewModel(application: Application) : AndroidViewModel(application) {

    // ── live state exposed to the UI ──────────────────────────────────────
    val highestWeight  = MediatorLiveData<String>()
    val lowestWeight   = MediatorLiveData<String>()
    /**
     * The weekly and monthly values are the current weight minus the weight of the record found at
     * the cutoff, so a positive result means weight was gained since then.
     */
    val weeklyChange   = MediatorLiveData<String>()
    val monthlyChange  = MediatorLiveData<String>()

    /**
     * The repository is built on first access, not when the ViewModel is constructed.
     */
    private val mUserRepository: BmiRepository by lazy {
        BmiRepository(
            AppDatabase.getDatabase(application).peopleDao(),
            AppDatabase.getDatabase(application).bodyDao()
        )
    }

    /**
     * A mediator keeps "0" until its source emits a non-null record, because null emissions are
     * skipped by the let in each load.
     */
    init {
        highestWeight.value  = "0"
        lowestWeight.value   = "0"
        weeklyChange.value   = "0"
        monthlyChange.value  = "0"
    }

    /**
     * These getters return the same objects as the public properties.
     */
    fun getHighestWeightData()  = highestWeight
    fun getLowestWeightData()   = lowestWeight
    fun getMonthlyChangeData()  = monthlyChange
    fun getWeeklyChangeData()   = weeklyChange

    // ── body record operations ────────────────────────────────────────────

    /**
     * Saves a new measurement; the returned LiveData receives the stored record.
     */
    fun insertBody(
        peopleModel: PeopleModel,
        weight: Double,
        height: Long,
        createTime: Long     = System.currentTimeMillis(),
        updateUser: Boolean  = true,
        note: String         = "",
        image: String        = ""
    ): MutableLiveData<BodyModel> {
        // The caller receives this empty LiveData at once, and it is filled later.
        val data = MutableLiveData<BodyModel>()
        // The job belongs to viewModelScope, so if the ViewModel is cleared first, data is never
        // set.
        viewModelScope.launch(Dispatchers.IO) {
            val result = mUserRepository.createBody(
                peopleModel, weight, height, createTime, updateUser, note, image
            )
            // setValue must run on the main thread, which is why the result is switched back
            // before it is assigned.
            withContext(Dispatchers.Main) { data.value = result }
        }
        return data
    }

    /**
     * Google Fit sync — currently does nothing.
     */
    fun syncFromGoogleFit(context: Context) = GlobalScope.launch(Dispatchers.IO) {
    }

    /**
     * These update and delete calls return their Job, so a caller can join it or ignore it.
     */
    fun updatePeople(peopleModel: PeopleModel) = viewModelScope.launch(Dispatchers.IO) {
        mUserRepository.updatePeople(peopleModel)
    }

    fun updateUserImage(people: PeopleModel, image: String) = viewModelScope.launch(Dispatchers.IO) {
        mUserRepository.updatePeopleImage(people, image)
    }

    fun updateUserTarget(people: PeopleModel, target: Double) = viewModelScope.launch(Dispatchers.IO) {
        mUserRepository.updatePeopleTarget(people, target)
    }

    fun deleteBody(model: BodyModel) = viewModelScope.launch(Dispatchers.IO) {
        mUserRepository.deleteBody(model)
    }

    fun deletePeople(peopleModel: PeopleModel) = viewModelScope.launch(Dispatchers.IO) {
        mUserRepository.deletePeople(peopleModel)
    }

    // ── paged history ─────────────────────────────────────────────────────

    /** Returns a LiveData of one page of BodyModel records. */
    fun loadBodyPage(startNum: Int, pageSize: Int): LiveData<List<BodyModel>> =
        mUserRepository.getBodyPage(startNum * pageSize, pageSize)

    // ── calculated stats ──────────────────────────────────────────────────

    fun getPeople(user_id: Long): MutableLiveData<PeopleModel> {
        // The lookup runs in GlobalScope on the default dispatcher, so it is not tied to the
        // ViewModel's lifetime.
        val data = MutableLiveData<PeopleModel>()
        GlobalScope.launch {
            val value = mUserRepository.getPeopleById(user_id)
            withContext(Dispatchers.Main) { data.value = value }
        }
        return data
    }

    /**
     * Weight change over the last 30 days relative to current weight.
     */
    fun loadMonthlyChange(unit: Units, user_id: Long, people: PeopleModel): LiveData<BodyModel> {
        // The cutoff is the end of today (23:59:59) moved back 30 days. Called on the 31st, it
        // becomes the 1st of that month at 23:59:59.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.add(Calendar.DATE, -30)

        // This returns the record the repository matches to this person and cutoff time.
        val liveData = mUserRepository.getBodyByPersonAndTime(user_id, calendar.timeInMillis)
        monthlyChange.replaceSource(liveData) { bodyModel ->
            bodyModel?.let {
                // people.weight is read when the record arrives. For example, current 70.0 and
                // recorded 72.5 give -2.5, which is then formatted in the chosen unit.
                val change = people.weight - it.weight
                monthlyChange.setValue(WeightFormatter.formatWeight(change, unit, getApplication()))
            }
        }
        return liveData
    }

    /**
     * This is the same cutoff rule as the monthly load, but seven days back, and it feeds
     * weeklyChange.
     */
    fun loadWeeklyChange(unit: Units, user_id: Long, people: PeopleModel): LiveData<BodyModel> {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.add(Calendar.DATE, -7)

        val liveData = mUserRepository.getBodyByPersonAndTime(user_id, calendar.timeInMillis)
        weeklyChange.replaceSource(liveData) { bodyModel ->
            bodyModel?.let {
                val change = people.weight - it.weight
                weeklyChange.setValue(WeightFormatter.formatWeight(change, unit, getApplication()))
            }
        }
        return liveData
    }

    /**
     * All records for a given day — returns LiveData so the UI can observe.
     */
    fun getBodyByDay(user_id: Long, day: String): LiveData<List<BodyModel>> =
        mUserRepository.getBodiesByDay(user_id, day)

    /**
     * startNum is a page index that becomes a row offset. For example, page 2 with size 20 starts
     * at row 40.
     */
    fun getUserBodyPage(user_id: Long, startNum: Int, pageSize: Int): LiveData<List<BodyModel>> =
        mUserRepository.getBodiesForPersonPage(user_id, startNum * pageSize, pageSize)

    /**
     * All records for a given month.
     */
    fun getUserBodyHistory(user_id: Long, month: String): LiveData<List<BodyModel>> {
        // This is a one-time read copied into fresh LiveData, so later database changes are not
        // pushed to observers.
        val data = MutableLiveData<List<BodyModel>>()
        GlobalScope.launch {
            val value = mUserRepository.getBodiesByMonth(user_id, month)
            withContext(Dispatchers.Main) { data.value = value }
        }
        return data
    }

    fun loadHighestWeight(unit: Units, user_id: Long): LiveData<BodyModel> {
        // The heaviest record's weight is formatted in the unit given for this call.
        val liveData = mUserRepository.getHeaviestBody(user_id)
        highestWeight.replaceSource(liveData) { bodyModel ->
            bodyModel?.let {
                highestWeight.setValue(WeightFormatter.formatWeight(it.weight, unit, getApplication()))
            }
        }
        return liveData
    }

    fun loadLowestWeight(unit: Units, user_id: Long): LiveData<BodyModel> {
        // The lightest record's weight is shown the same way as in loadHighestWeight.
        val liveData = mUserRepository.getLightestBody(user_id)
        lowestWeight.replaceSource(liveData) { bodyModel ->
            bodyModel?.let {
                lowestWeight.setValue(WeightFormatter.formatWeight(it.weight, unit, getApplication()))
            }
        }
        return liveData
    }

    /**
     * Returns the weight range NutritionalModel computes from the person's stored height, child
     * flag, sex and month().
     */
    fun getNutritionalStandards(people: PeopleModel): ArrayList<Double> =
        NutritionalModel.weightRange(
            getApplication(), people.height, people.isChild, people.sex, people.month()
        )

    /**
     * Uses the same inputs except for a height supplied by the caller instead of the stored one.
     */
    fun getNutritionalStandardsForHeight(people: PeopleModel, height: Long): ArrayList<Double> =
        NutritionalModel.weightRange(
            getApplication(), height, people.isChild, people.sex, people.month()
        )

    // The source each mediator listens to; a new load replaces it.
    private val sources = HashMap<MediatorLiveData<String>, LiveData<BodyModel>>()

    /**
     * The sources map is initialised after the init block, so the init block must not call this
     * helper.
     */
    private fun MediatorLiveData<String>.replaceSource(liveData: LiveData<BodyModel>, onChanged: (BodyModel?) -> Unit) {
        // put returns the source previously stored for this mediator, and that source is removed
        // first. This keeps each mediator listening to exactly one source and prevents addSource
        // from rejecting a LiveData it already holds.
        sources.put(this, liveData)?.let { removeSource(it) }
        addSource(liveData, onChanged)
    }

    /**
     * Each call replaces the source of the four mediators, so only the latest unit and person
     * set their values.
     */
    fun refreshAll(unit: Units, user_id: Long, people: PeopleModel) {
        // Each load touches only its own mediator, so the order of these calls does not change the
        // results.
        loadHighestWeight(unit, user_id)
        loadLowestWeight(unit, user_id)
        loadWeeklyChange(unit, user_id, people)
        loadMonthlyChange(unit, user_id, people)
    }

    /** Currently does nothing. */
    fun saveBodyRecord(context: Context, peopleModel: PeopleModel, weight: Double, time: Long) {
    }
}
