/*
 * Backs a screen that adds people, handing name lookups and inserts to a repository built from the
 * app database's people and body DAOs. Lookups report through a LiveData filled in later, and
 * inserts return their coroutine Job.
 */
package com.sollator.app.bmi.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.model.PeopleModel
import app.bmi.repository.BmiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddUserViewModel(application: Application): AndroidViewModel(application){
    /**
     * Built on first use, so the database is opened only when a lookup or insert first runs.
     */
    private val mUserRepository:BmiRepository by lazy {
        BmiRepository(AppDatabase.getDatabase(application).peopleDao(),
            AppDatabase.getDatabase(application).bodyDao()
        )
    }

    fun getPeopleByName(name: String): MutableLiveData<PeopleModel?> {
        val liveData = MutableLiveData<PeopleModel?>()
        GlobalScope.launch {
            val people = mUserRepository.getPeopleByName(name)
            // LiveData value must be set on the main thread
            withContext(Dispatchers.Main) {
                liveData.value=people
            }
        }
        // Returned at once with no value set, so observers see the result only after the lookup
        // finishes.
        return liveData
    }
    fun insertPeople(peopleModel: PeopleModel): Job {
        // Runs on the IO dispatcher in viewModelScope, so clearing the ViewModel cancels it;
        // callers can wait on the returned Job.
        return this.viewModelScope.launch(Dispatchers.IO) {
            mUserRepository.addPersonWithBody(peopleModel)
        }
    }
}
