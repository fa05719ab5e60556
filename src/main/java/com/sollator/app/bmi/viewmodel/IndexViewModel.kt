/*
 * Gives screens a LiveData list of PeopleModel from a BmiRepository, which is built on first use
 * from the app database's people and body DAOs.
 */
package com.sollator.app.bmi.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.model.PeopleModel
import app.bmi.repository.BmiRepository

class IndexViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Lazy, so the database is opened only on the first repository or people request.
     */
    private val mUserRepository by lazy {
        BmiRepository(AppDatabase.getDatabase(application).peopleDao(), AppDatabase.getDatabase(application).bodyDao())
    }

    fun getUserRepository(): BmiRepository {
        return mUserRepository
    }

    fun getPeople(): LiveData<List<PeopleModel>> {
        return getUserRepository().getAllPeople()
    }
}
