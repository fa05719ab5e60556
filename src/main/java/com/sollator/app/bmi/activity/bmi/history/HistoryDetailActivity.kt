/*
 * Shows one saved body-measurement record for a person and lets the user delete it. The launcher
 * puts the person and the record into the intent, and onCreate reads them back. It copies the
 * record's height and weight onto the person, loads the unit and BMI-standard settings, titles the
 * screen with the record's date and time, and binds the info view and the note. The delete menu
 * item opens a lazily built confirmation dialog, which removes the record through the user-info
 * view model and then closes the screen.
 */
package com.sollator.app.bmi.activity.bmi.history

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.view.ids.ViewIds
import app.bmi.util.ImageViewUtil
import app.bmi.util.formatDatePattern
import app.bmi.util.formatDateStyle
import app.bmi.util.getCompatColor
import app.bmi.util.getStandard
import app.bmi.util.getUnitsStandard
import com.facebook.drawee.view.SimpleDraweeView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.view.BaseUserInfo
import java.text.DateFormat
import java.util.Timer
import java.util.TimerTask

class HistoryDetailActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The keys "data" and "body" must match the ones onCreate reads. onCreate reads both
         * models with getSerializableExtra and casts them.
         */
        fun start(context: Context, peopleModel: PeopleModel, bodyModel: BodyModel) {
            val intent = Intent(context, HistoryDetailActivity::class.java).apply {
                putExtra("data", peopleModel)
                putExtra("body", bodyModel)
            }
            context.startActivity(intent)
        }
    }


    private lateinit var peopleModel : PeopleModel
    private lateinit var bodyModel: BodyModel
    private lateinit var unit : Units
    /**
     * WHO is only a default until onCreate replaces it with the saved setting.
     */
    private var standard : BMIStandard = BMIStandard.WHO

    /**
     * The dialog is built on first use, so it is only created once the delete item is chosen, and
     * later taps reuse it.
     */
    private val deleteDialog: Dialog by lazy {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.confirmation)
            setMessage(R.string.delete_record_confirm)
            setPositiveButton(R.string.delete) { di, _ ->
                getUserInfoViewModel().deleteBody(bodyModel)
                // close the screen shortly after the record is deleted
                val delayTimer = Timer()
                // TimerTask runs on the timer's background thread, so finish is posted back to the
                // UI thread. The timer cancels itself so that its thread ends after the single 100
                // ms run.
                delayTimer.schedule(object : TimerTask() {
                    override fun run() {
                        delayTimer.cancel()
                        runOnUiThread { finish() }
                    }
                }, 100)
                // This closes the dialog at once; the screen itself closes when the timer fires.
                di.cancel()
            }

            setNegativeButton(R.string.cancel) { di, _ ->
                di.cancel()
            }
        }.create()
    }

    /**
     * The order of steps decides the text: the note is set first, an empty note is replaced by a
     * muted placeholder, and a Google Fit record overwrites either one with the sync label.
     */
    private fun bindNote() {
        findViewById<TextView>(ViewIds.note_content).text = bodyModel.note

        if (bodyModel.image.isNotEmpty()) {
            findViewById<SimpleDraweeView>(ViewIds.show_image).setImageURI(bodyModel.image)
            findViewById<SimpleDraweeView>(ViewIds.show_image).setOnClickListener {
                ImageViewUtil.loadImage(findViewById<SimpleDraweeView>(ViewIds.show_image),bodyModel.image)
            }
        }

        if(bodyModel.note.isEmpty()){
            findViewById<TextView>(ViewIds.note_content).text = getString(R.string.nothing)
            findViewById<TextView>(ViewIds.note_content).setTextColor(getCompatColor(this,R.color.text_about))
        }

        if (bodyModel.isFromGoogleFit) {
            findViewById<TextView>(ViewIds.note_content).text = getString(R.string.sync_from_google_fit)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)
        val toolBar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolBar)
        toolBar.setNavigationOnClickListener {

            finish()
        }
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
        bodyModel = intent.getSerializableExtra("body") as BodyModel
        // The person passed to the info view then carries this record's measurements rather than
        // its own.
        peopleModel.height = bodyModel.height
        peopleModel.weight = bodyModel.weight

        unit = getUnitsStandard(this)
        standard = getStandard(this)

        // createTime must be non-null or the !! throws. The title is the medium-style date
        // followed by the 24-hour time, e.g. "… 14:05".
        title = "${bodyModel.createTime!!.formatDateStyle(DateFormat.MEDIUM)} ${bodyModel.createTime!!.formatDatePattern("HH:mm")}"

        val infoView = findViewById<BaseUserInfo>(ViewIds.base_user_info_view)
        infoView.bindUserInfo(peopleModel,bodyModel.weight,bodyModel.height,bodyModel.bmi,unit,standard,getUserInfoViewModel())

        bindNote()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_history_detail,menu)
        return true
    }

    /**
     * The delete item shows the confirmation dialog and consumes the event; any other item goes to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            R.id.action_delete->{
                deleteDialog.show()
                true
            }
            else->super.onOptionsItemSelected(item)
        }
    }
}
