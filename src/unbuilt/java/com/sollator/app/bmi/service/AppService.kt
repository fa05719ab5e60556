/*
 * Implements UserService on Firebase and Google Play services: login, analytics events, fitness
 * permission checks, weight writes and reads, and per-user Firestore history records. Nothing is
 * cached beyond the stored context and a lazily created analytics instance; each call looks up the
 * user or account afresh, through getCurrentUser for Firebase or
 * GoogleSignIn.getLastSignedInAccount for fitness. insertWeight, readWeight, disableGoogleFit and
 * addFirebaseData do nothing but log when that lookup yields null. Results arrive through task
 * listeners, so callers hear of outcomes only through AuthCallback or the readWeight callback; the
 * other writes just log.
 */
package com.sollator.app.bmi.service

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import shared.core.data.account.service.AuthCallback
import shared.core.data.account.service.UserData
import shared.core.data.account.service.UserService
import shared.core.data.account.service.WeightRecord
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class AppService(
    val context: Context) : UserService {

    /**
     * Built from the constructor's context on the first logEvent call, not from the context
     * parameter that some other methods take.
     */
    val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }

    /**
     * An existing user succeeds at once. Otherwise the task from e() decides, and even when p()
     * holds, a null from getCurrentUser afterwards still reports failure. A null callback makes
     * the whole call silent.
     */
    override fun login(callback: AuthCallback?) {
        val currentUser = getCurrentUser()
        if (currentUser == null) {
            FirebaseAuth.getInstance().e().addOnCompleteListener {
                if (it.p()) {
                    // The user is read again through getCurrentUser rather than from the task
                    // result, so success always carries a toUserData conversion.
                    val user = getCurrentUser()
                    if (user == null) {
                        log("login failure")
                        callback?.onFailure()
                    } else {
                        log("login success")
                        callback?.onSuccess(user)
                    }
                } else {
                    log("login failure")
                    callback?.onFailure()
                }
            }
        } else {
            log("login success already")
            callback?.onSuccess(currentUser)
        }
    }

    /**
     * If the last signed-in account already holds these options, this only logs. Otherwise
     * GoogleSignIn asks for them with request code 1999, which the activity's result handling will
     * receive.
     */
    override fun googleFitLogin(activity: Activity) {
        log("google fit login")
        val builder = FitnessOptions.b()
        builder.addDataType(DataType.Y, 0)
        builder.addDataType(DataType.B, 0)
        builder.addDataType(DataType.X, 0)
        builder.addDataType(DataType.C, 0)
        // DataType.C and DataType.B are each added with both 0 and 1. hasFitPermissions repeats
        // this exact list, so a change here must be made there too, or the two checks will
        // disagree.
        builder.addDataType(DataType.C, 1)
        builder.addDataType(DataType.B, 1)
        val options = builder.b()
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        if (GoogleSignIn.hasPermissions(account, options)) {
            log("google login success")
        } else {
            GoogleSignIn.requestPermissions(activity, 1999, account, options)
        }
    }

    override fun logEvent(key: String, data: Bundle?) {
        analytics.logEvent(key, data)
    }

    /**
     * Checks the same six entries as googleFitLogin against the account found through the given
     * context, and never prompts the user.
     */
    override fun hasFitPermissions(context: Context): Boolean {
        val builder = FitnessOptions.b()
        builder.addDataType(DataType.Y, 0)
        builder.addDataType(DataType.B, 0)
        builder.addDataType(DataType.X, 0)
        builder.addDataType(DataType.C, 0)
        builder.addDataType(DataType.C, 1)
        builder.addDataType(DataType.B, 1)
        val options = builder.b()
        val account = GoogleSignIn.getLastSignedInAccount(context)
        return GoogleSignIn.hasPermissions(account, options)
    }

    /**
     * A null from d() on the auth instance gives null. Anything else is converted through
     * toUserData.
     */
    override fun getCurrentUser(): UserData? {
        val auth = FirebaseAuth.getInstance()
        return auth.d()?.let { toUserData(it) }
    }

    override fun isPlayServicesAvailable() =
        g.b.a.b.d.c.o().g(context) == 0

    /**
     * Sends a single-point data set built on a raw DataSource of DataType.C, labelled with the
     * fixed name, to the last signed-in account. Success and failure are only logged.
     */
    override fun insertWeight(weight: Float, time: Long) {
        log("insert google fit weight")
        val builder = DataSource.a()
        builder.b(context)
        builder.d(DataType.C)
        builder.e("Family Health - weight record")
        builder.f(DataSource.TYPE_RAW)
        val dateSource = builder.a()

        val builder2 = DataPoint.e1(dateSource)
        // The point spans from time to one minute later. For a time of 1,000,000 the two values
        // passed are 1,000,000 and 1,060,000 milliseconds.
        builder2.c(time, time + 60000, TimeUnit.MILLISECONDS)
        // Field.x is also the only field that mapDataSet turns into a WeightRecord.
        builder2.b(Field.x, weight)
        val weightPoint = builder2.a()

        val builder3 = DataSet.f1(dateSource)
        builder3.a(weightPoint)
        val set = builder3.b()

        val account = GoogleSignIn.getLastSignedInAccount(context)
        // With no signed-in account, nothing is sent, and only the opening log line appears.
        account?.let {
            val task = Fitness.b(context, account).p(set)
            task.addOnSuccessListener {
                log("insert google fit success")
            }
            task.addOnFailureListener {
                log("insert google fit failure ${it.message}")
            }
        }
    }

    /**
     * Without a current user the map is dropped silently. Otherwise success and failure are only
     * logged, so the caller cannot learn whether the write took effect.
     */
    override fun addFirebaseData(data: HashMap<Any, Any>) {
        // Store the record in the signed-in user's history
        getCurrentUser()?.let { user ->
            val db = FirebaseFirestore.e()
            // The chain passes "users", the user's uid and "history" before the map, which keeps
            // each user's entries under their own uid.
            val task = db.a("users").c(user.uid).a("history").a(data)
            task.addOnSuccessListener {
                log("addFireBaseData success")
            }
            task.addOnFailureListener {
                log("addFireBaseData failure ${it.message}")
            }
        }
    }

    /**
     * Uses the passed context rather than the stored one. The three listeners only log, so a
     * finished task logs the complete message together with one of success or failure.
     */
    override fun disableGoogleFit(context: Context) {
        log("disable google fit")
        val account = GoogleSignIn.getLastSignedInAccount(context)
        account?.let {
            val task = Fitness.a(context, account).p()
            task.addOnSuccessListener {
                Log.i("test", "disable google fit addOnSuccessListener")
            }
            task.addOnFailureListener {
                Log.i("test", "disable google fit addOnFailureListener")
            }
            task.addOnCompleteListener {
                Log.i("test", "disable google fit addOnCompleteListener")
            }
        }
    }

    /**
     * Reads DataType.C from startTime up to now, passing limit to c(), and flattens every returned
     * set through mapDataSet. The callback runs only from the success listener, so it is never
     * called when there is no account or the read fails.
     */
    override fun readWeight(context: Context, startTime: Long, limit: Int, callback: (List<WeightRecord>) -> Unit) {
        log("read google fit weight")
        // Setting the calendar to now and reading it straight back makes endTime the current time
        // in milliseconds.
        val cal = Calendar.getInstance()
        val now = Date()
        cal.time = now
        val endTime = cal.timeInMillis
        val builder = DataReadRequest.a()
        builder.b(DataType.C)
        builder.d(startTime, endTime, TimeUnit.MILLISECONDS)
        builder.c(limit)
        val request = builder.a()
        val account = GoogleSignIn.getLastSignedInAccount(context)
        account?.let {
            val task = Fitness.b(context, account).q(request)
            task.addOnSuccessListener {
                log("read google fit success ${it.dataSets.size}")
                // Each set yields its own list, and flatten joins them in set order: sets holding
                // 3 and 2 weight points give 5 records.
                val records = it.dataSets.map(this::mapDataSet).flatten()
                callback(records)
            }
            task.addOnFailureListener {
                log("read google fit failure ${it.message}")
            }
        }
    }

    override fun serviceName(): String = "google service"

    /**
     * Each point yields one entry per field of its data type, null for every field except Field.x,
     * and the nulls are then dropped. A point without Field.x contributes nothing.
     */
    fun mapDataSet(set: DataSet): List<WeightRecord> =
        set.dataPoints.map { dataPoint ->
            dataPoint.dataType.e1().map { field ->
                if (field == Field.x) {
                    WeightRecord(
                        dataPoint.dataType.name,
                        dataPoint.m1(field).e1(),
                        dataPoint.l1(TimeUnit.MILLISECONDS),
                        "${dataPoint.originalDataSource.e1()}",
                        dataPoint.originalDataSource.streamName)
                } else {
                    null
                }
            }
        }.flatten().filterNotNull()

    /**
     * Fills a fresh UserData with the uid and the values of six more getters, one per property.
     */
    fun toUserData(user: FirebaseUser): UserData =
        UserData().apply {
            uid = user.uid
            displayName = user.l1()
            email = user.e1()
            photoUrl = user.i1()
            providerId = user.f1()
            phoneNumber = user.h1()
            anonymous = user.r1()
        }
}
