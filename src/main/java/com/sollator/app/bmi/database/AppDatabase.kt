/*
 * Abstract Room database; getDatabase builds one instance named bmi_database on the application
 * context and reuses it afterwards.
 */
package com.sollator.app.bmi.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's Room database (people and user_body). AppDatabase_Impl is written by hand like the
 * two DAO impls.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun peopleDao(): PeopleDao
    abstract fun bodyDao(): BodyDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking on the volatile field: the second check inside synchronized stops
         * two threads from each building a database.
         */
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "bmi_database")
                .build().also { instance = it }
        }
    }
}
