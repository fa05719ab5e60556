/*
 * Gives Robolectric tests a clean database-backed setup that goes through the app's own
 * repository. freshDatabase clears the cached singletons by reflection, so the next
 * AppDatabase.getDatabase call in repository() builds a new database on the current test's
 * Application; call it before the first repository use in each test. Writes go through io, which
 * runs Room work on a separate thread and rethrows its failure on the caller. person builds a
 * model with its bmi filled in, addPerson and addRecord store data, and waitUntil drives the main
 * looper until results posted back from other threads are visible.
 */
package com.sollator.app.bmi

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProvider
import app.bmi.repository.BmiRepository
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** Test helpers: a fresh database per test, people and records through the app's repository. */
object TestSupport {
    fun app(): MyApplication = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * The database and the view-model factory are process singletons that keep the first test's
     * Application (and so its files); each test starts with new ones. So does Material's
     * SnackbarManager: it would keep an earlier test's snackbar as the current one, and a new
     * snackbar queued behind it is only weakly held, so a GC could drop it before it shows.
     */
    fun freshDatabase() {
        val factory = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        factory.isAccessible = true
        factory.set(null, null)
        val snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
        snackbars.isAccessible = true
        snackbars.set(null, null)
        val field = AppDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }

    /**
     * Each call builds a new repository, but over the one cached database, so every call within a
     * test sees the same data.
     */
    fun repository(): BmiRepository {
        val db = AppDatabase.getDatabase(app())
        return BmiRepository(db.peopleDao(), db.bodyDao())
    }

    /** Room refuses the main thread; the test thread is the main looper's. */
    fun <T> io(block: () -> T): T {
        var result: T? = null
        var error: Throwable? = null
        // join waits for the worker, so result and error are set before they are read; an
        // exception from block, a failed assertion included, is rethrown on the calling thread and
        // fails the test there.
        thread { try { result = block() } catch (e: Throwable) { error = e } }.join()
        error?.let { throw it }
        // The cast is unchecked because result is held as T?, so a null returned by block passes
        // straight through.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    fun person(name: String, sex: Int = 0, birthday: String = "1990-01-15", height: Long = 175, weight: Double = 70.0) =
        PeopleModel().also {
            it.name = name
            it.sex = sex
            it.birthday = birthday
            it.height = height
            it.weight = weight
            // This must come after height and weight are assigned, since bmi() computes from the
            // fields set just above.
            it.bmi = it.bmi().bmi
        }

    fun addPerson(people: PeopleModel, time: Long = System.currentTimeMillis()): PeopleModel {
        // Returns the same object that was passed in, not one reloaded from the database.
        io { repository().addPersonWithBody(people, time) }
        return people
    }

    /**
     * The record takes the person's current height; the false flag and the empty note and image
     * defaults pass straight through to createBody.
     */
    fun addRecord(people: PeopleModel, weight: Double, time: Long, note: String = "", image: String = ""): BodyModel =
        io { repository().createBody(people, weight, people.height, time, false, note, image) }

    /** Runs the main looper until the condition holds (Room and the view models work on other threads). */
    fun waitUntil(message: String = "condition", timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each check is preceded by running the main looper, so callbacks posted from worker
            // threads can land; the defaults of 5000 ms and 20 ms sleeps give roughly 250 checks.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        // One last run after the deadline, so a result posted during the final sleep still counts
        // before the assertion fails.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $message", condition())
    }
}
