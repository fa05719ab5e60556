/*
 * Lets the user edit or delete a stored person. It loads the PeopleModel passed in the intent
 * extra "data" and fills the name, birthday and avatar fields from it. On save, it writes the
 * edited fields back through getUserInfoViewModel().updatePeople. onCreate must set peopleModel
 * before initViews runs, and the lazy delete dialog reads that same object when the user confirms.
 * Avatar picks arrive through onImageUploaded, which stores the path in headImagePath for
 * saveUserInfo. Both save and delete close UserInfoActivity and this screen from a timer, after
 * 300 ms and 100 ms.
 */
package com.sollator.app.bmi.activity.people

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.bmi.UserInfoActivity
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.PickImageActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import app.bmi.util.ImageViewUtil
import app.bmi.util.day
import app.bmi.util.initWithTimeString
import app.bmi.util.month
import app.bmi.util.year

import kotlinx.android.synthetic.main.activity_chang_user_info.*

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class ChangeUserInfoActivity : PickImageActivity() {

    private lateinit var peopleModel: PeopleModel
    /**
     * Path of the current avatar. initViews seeds it from peopleModel.headImg, so saveUserInfo has
     * a value even when no new image is picked.
     */
    private var headImagePath: String? = null
    /**
     * Built on first show, which can only happen after initViews, so peopleModel is already
     * initialised when the confirm button reads it.
     */
    private val deleteDialog: Dialog by lazy {
        AlertDialog.Builder(this@ChangeUserInfoActivity).run {
            setTitle(R.string.confirmation)
            setMessage(R.string.delete_people_confirm)
            setPositiveButton(R.string.delete) { dialog, _ ->
                getUserInfoViewModel().deletePeople(peopleModel)
                // Close the user info screen and this one after a short delay
                val timer = Timer()
                // The TimerTask runs on the timer's background thread, so activity changes are
                // posted back with runOnUiThread. Cancelling the timer inside run ends that thread
                // after its single task.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        runOnUiThread {
                            MyApplication.instance.run {
                                removeActivity(findActivity(UserInfoActivity::class.java))
                                finish()
                            }
                        }
                    }
                }, 100)

                dialog.cancel()
            }
            setNegativeButton(R.string.cancel, DeleteDialogCancelListener)
            create()
        }
    }
    private lateinit var datePickerDialog: DatePickerDialog


    override fun onImageUploaded(selectImage: String) {
        headImagePath = selectImage
        val imageUri = if (selectImage.isEmpty()) {
            "res:///" + R.drawable.icon_default_user
        } else {
            selectImage
        }
        user_avatar.setImageURI(imageUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chang_user_info)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // The cast throws if the extra is missing or of another type, so callers must pass a
        // PeopleModel under "data".
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
        initViews()

    }

    private fun initViews() {
        val calendar: Calendar = Calendar.getInstance()
        calendar.initWithTimeString(this@ChangeUserInfoActivity, peopleModel.birthday)

        // The listener's month is zero-based, hence month + 1. Month index 2 and day 5 are written
        // as year-3-5, with no zero padding.
        datePickerDialog = DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                ImageViewUtil.setTextValue(
                    birthday_et, "$year-${month + 1}-$dayOfMonth"
                )
                username_et.clearFocus()
            },
            calendar.year(),
            calendar.month(),
            calendar.day()
        ).apply {
            // The latest selectable birthday is the current time minus six months and then minus
            // seven more days.
            val calendar: Calendar = Calendar.getInstance()
            calendar.add(Calendar.MONTH, -6)
            calendar.add(Calendar.DATE, -7)
            setMaxDate(calendar)
            setVersion(DatePickerDialog.Version.VERSION_1)
        }

        birthday_et.setOnClickListener {
            datePickerDialog.show(
                supportFragmentManager,
                "DatePickerDialog"
            )
        }

        username_et.setOnEditorActionListener { _, _, _ ->
            username_et.clearFocus()
            false
        }

        user_avatar.setOnClickListener { openAlbum() }
        add_user_avatar.setOnClickListener { openAlbum() }
        finish_btn.setOnClickListener { saveUserInfo() }

        // Fields are filled after the listeners are attached. Calling onImageUploaded here also
        // copies headImg into headImagePath.
        ImageViewUtil.setTextValue(username_et, peopleModel.name)
        ImageViewUtil.setTextValue(birthday_et, peopleModel.birthday)
        onImageUploaded(peopleModel.headImg)

        delete_user.setOnClickListener { deleteDialog.show() }
    }

    private fun saveUserInfo() {

        // Checks run in order and stop at the first empty field, so only one error is shown per
        // press.
        if (username_et.text.isNullOrEmpty()) {
            username_layout.error = getString(R.string.input_username_error)
            return
        }

        if (birthday_et.text.isNullOrEmpty()) {
            birthday_layout.error = getString(R.string.input_birthday_error)
            return
        }

        // peopleModel is changed in place, then the same object is passed to updatePeople.
        peopleModel.name = username_et.text.toString()
        peopleModel.headImg = headImagePath.toString()
        peopleModel.birthday = birthday_et.text.toString()

        getUserInfoViewModel().updatePeople(peopleModel)
        ImageViewUtil.showSnackbar(root_view, getString(R.string.success_update_people))
        // Close the user info screen and this one after a short delay
        val timer = Timer()
        // Same delayed close as the delete path, but with a 300 ms delay after the snackbar is
        // shown.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread {
                    MyApplication.instance.run {
                        removeActivity(findActivity(UserInfoActivity::class.java))
                        finish()
                    }
                }
            }
        }, 300)
    }
}
