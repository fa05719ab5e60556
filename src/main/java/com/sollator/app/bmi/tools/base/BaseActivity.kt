/*
 * Gives every activity that extends it a permission check, a request for the internet permission,
 * and a set of lazily built view models. Each view model is made on first access by calling create
 * on the application-wide AndroidViewModelFactory, not fetched from a ViewModelProvider store, so
 * each activity instance builds and holds its own copies. Subclasses reach the private ones
 * through the getter functions and the common one through its public property.
 */
package com.sollator.app.bmi.tools.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.sollator.app.bmi.viewmodel.AddUserViewModel
import com.sollator.app.bmi.viewmodel.ChartInfoViewModel
import com.sollator.app.bmi.viewmodel.CommonViewModel
import com.sollator.app.bmi.viewmodel.ImageViewModel
import com.sollator.app.bmi.viewmodel.IndexViewModel
import com.sollator.app.bmi.viewmodel.UserInfoViewModel

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    fun requestInternetPermission() {
        // Only asks when the check fails; request code 0 is passed, and nothing in this class
        // reads the result callback.
        if (!hasPermission(Manifest.permission.INTERNET)) {
            // 如果没有权限，申请权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.INTERNET), 0)
        }
    }

    fun hasPermission(permission: String): Boolean {
        // True only when the result equals PERMISSION_GRANTED; any denied permission gives false.
        return ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Not created until first read, so an activity that never touches a view model never builds
     * it.
     */
    private val mIndexViewModel: IndexViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(IndexViewModel::class.java)
    }

    private val mUserInfoViewModel: UserInfoViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(UserInfoViewModel::class.java)
    }
    private val mImageViewModel: ImageViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(ImageViewModel::class.java)
    }

    private val mAddUserViewModel: AddUserViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(AddUserViewModel::class.java)
    }

    private val mChartViewModel: ChartInfoViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(ChartInfoViewModel::class.java)
    }

    val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(CommonViewModel::class.java)
    }

    /**
     * Expose the private lazy view models; the first call to each getter triggers that model's
     * creation.
     */
    fun getAddUserViewModel() = mAddUserViewModel
    fun getChartInfoViewModel() = mChartViewModel
    fun getImageViewModel() = mImageViewModel
    fun getIndexViewModel() = mIndexViewModel
    fun getUserInfoViewModel() = mUserInfoViewModel

}
