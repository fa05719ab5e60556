/*
 * Shows a form for creating a person with a name, birthday, sex-based styling, an optional avatar,
 * and a height and a weight chosen on ruler widgets in metric or imperial units. onCreate reads
 * the sex extra and the height unit standard, then initViews wires the date picker, rulers, avatar
 * and unit menus. Unit menu choices change heightUnits or weightUnits and rebuild the rulers
 * through initRulers. The finish button leads to saveNewPerson, which validates the fields and
 * checks for an existing person with the same name. Only when no such person exists does it insert
 * the new person and close the screen after a short delay.
 */
package com.sollator.app.bmi.activity.people

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.PickImageActivity
import com.sollator.open.android.nruler.RulerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import app.bmi.util.ImageViewUtil
import app.bmi.util.WeightFormatter
import app.bmi.util.formatHeightCm
import app.bmi.util.formatHeightFeetInches
import app.bmi.util.getCompatColor
import app.bmi.util.getUnitsStandard
import app.bmi.util.roundTo

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * Subclass of PickImageActivity; openAlbum starts the image pick and onImageUploaded receives the
 * result.
 */
class CreateBaseInfoActivity : PickImageActivity() {
    /**
     * Read from the "sex" extra in onCreate, defaulting to 0; 0 selects the man colours and any
     * other value the woman colours, and the value is stored on the new person.
     */
    private var sex: Int = 0
    /**
     * Stays null until an image is picked; saveNewPerson stores an empty string in that case.
     */
    private var avatarPath: String? = null

    /**
     * Height starts from getUnitsStandard in onCreate, while weight starts metric until the weight
     * menu changes it.
     */
    private var heightUnits = Units.METRIC
    private var weightUnits = Units.METRIC

    /**
     * Lazy so the colour is resolved only on first use, after the activity has a context.
     */
    private val manColor by lazy {
        this.getCompatColor(R.color.man_color)
    }
    private val womanColor by lazy {
        this.getCompatColor(R.color.women_color)
    }
    /**
     * Lazy because its anchor view only exists after setContentView; the first access is in
     * initViews, where the click listener is attached.
     */
    private val heightUnitMenu by lazy {
        PopupMenu(this, findViewById<LinearLayout>(R.id.select_height_unit)).apply { menuInflater.inflate(R.menu.menu_height_type, menu) }
    }
    private val weightUnitMenu by lazy {
        PopupMenu(this, findViewById<LinearLayout>(R.id.select_weight_unit)).apply {
            menuInflater.inflate(R.menu.menu_weight_type, menu)
        }
    }

    /**
     * Private forwarders to instance members, called from the listeners and lambdas set up in
     * initViews.
     */
    companion object {
        private fun refreshRulers(activity: CreateBaseInfoActivity) {
            activity.initRulers()
        }

        private fun refreshFinishState(activity: CreateBaseInfoActivity) {
            activity.updateFinishButton()
        }

        private fun saveNewPersonAction(activity: CreateBaseInfoActivity) {
            activity.saveNewPerson()
        }

        private fun getHeightUnitMenuOf(activity: CreateBaseInfoActivity): PopupMenu {
            return activity.heightUnitMenu
        }

        private fun getWeightUnitMenuOf(activity: CreateBaseInfoActivity): PopupMenu {
            return activity.weightUnitMenu
        }

        private fun onHeightChanged(
            activity: CreateBaseInfoActivity,
            height: Double
        ) {
            activity.updateHeightLabel(height)
        }

        private fun setHeightUnits(activity: CreateBaseInfoActivity, units: Units) {
            activity.heightUnits = units
        }

        private fun onWeightChanged(
            activity: CreateBaseInfoActivity,
            weight: Double
        ) {
            activity.updateWeightLabel(weight)
        }

        private fun setWeightUnits(activity: CreateBaseInfoActivity, units: Units) {
            activity.weightUnits = units
        }

        private fun getDatePickerDialog(activity: CreateBaseInfoActivity): DatePickerDialog {
            return activity.datePickerDialog
        }
    }

    /**
     * Called with the picked image path; the raw value is kept for saving, while the displayed
     * path may fall back to the default.
     */
    override fun onImageUploaded(selectImage: String) {
        avatarPath = selectImage

        // An empty selection falls back to the bundled default avatar resource
        val path =
            (if (selectImage.isEmpty()) "res:///2131230848" else selectImage)

        findViewById<SimpleDraweeView>(R.id.user_avatar).setImageURI(path)
        // Hides the add icon once any avatar, picked or default, is shown.
        findViewById<ImageView>(R.id.add_user_avatar).visibility = View.GONE
    }

    /**
     * Assigned in initViews before the birthday click listener and the sex branch use it, so it
     * must not be read before initViews runs.
     */
    private lateinit var datePickerDialog: DatePickerDialog

    /**
     * Truncates the ruler value to a whole number, e.g. 180.0 gives 180; the height ruler uses 0
     * digits, so nothing visible is lost.
     */
    private fun getHeightValue(): Long {
        return this.findViewById<RulerView>(R.id.height_input).value.toLong()
    }

    /**
     * heightUnits must be set before initViews, because initRulers formats the first height label
     * with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_info)
        setSupportActionBar(this.findViewById(R.id.toolbar))
        this.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                this.finish()
            }

        sex = this.intent.getIntExtra("sex", 0)

        this.heightUnits = this.getUnitsStandard()

        this.initViews()
    }

    /**
     * Weight is always returned in kg rounded to one decimal: in metric the ruler value is
     * rounded, in imperial the pound value is converted by WeightFormatter.lbToKg.
     */
    val weight: Double
        get() {
            return if (weightUnits == Units.METRIC) {
                this.findViewById<RulerView>(R.id.weight_input).value.toDouble().roundTo(1)
            } else {
                WeightFormatter.lbToKg(this.findViewById<RulerView>(R.id.weight_input).value.toDouble(), 1)
            }
        }


    /**
     * Resets both rulers to fixed defaults for the current units, so switching units discards the
     * previous selection. Weight uses 5..300 with a default of 60 in metric and 10..700 with a
     * default of 100 in imperial.
     */
    private fun initRulers() {
        // Init weight ruler field
        val weightInput: RulerView = this.findViewById(R.id.weight_input)
        if (weightUnits == Units.METRIC) {
            weightInput.minValue = 5
            weightInput.maxValue = 300
            val defaultWeight = 60
            weightInput.value = defaultWeight.toFloat()
            updateWeightLabel(defaultWeight.toDouble())
        } else {
            weightInput.minValue = 10
            weightInput.maxValue = 700
            val defaultWeight = 100
            weightInput.value = defaultWeight.toFloat()
            updateWeightLabel(defaultWeight.toDouble())
        }

        // Each change relabels the weight text with the raw ruler value, interpreted in the
        // current weightUnits.
        weightInput.setValueListener { onWeightChanged(this, it.toDouble()) }

        //Init height ruler field
        val heightInput: RulerView = this.findViewById(R.id.height_input)
        // The height range and default stay the same in both units; only the label formatter in
        // updateHeightLabel changes with heightUnits.
        heightInput.minValue = 30
        heightInput.maxValue = 300
        heightInput.digits = 0
        heightInput.value = 180f
        // Sets the label directly, since assigning value above does not go through the listener
        // registered below.
        updateHeightLabel(180.0)
        if (heightUnits == Units.METRIC) {
            heightInput.unitStr = ""
        } else {
            heightInput.unitStr = " cm"
        }

        // Registered after the defaults are set, and replaced each time initRulers runs again.
        heightInput.setValueListener { onHeightChanged(this, it.toDouble()) }
    }

    /**
     * Builds a circular hierarchy with a 4px border in the given colour and a centre-cropped
     * default avatar placeholder, then applies it with a fresh controller.
     */
    private fun setAvatarPlaceholder(borderColor: Int) {
        // Init avatar field
        val roundingParams = RoundingParams.asCircle()
        roundingParams.setBorder(borderColor, 4f)
        roundingParams.setOverlayColor(getCompatColor(R.color.default_background))
        val hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(resources)
        hierarchyBuilder.setRoundingParams(roundingParams)
        hierarchyBuilder.setPlaceholderImage(R.drawable.ic_default_avatar)
        hierarchyBuilder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        val hierarchy = hierarchyBuilder.build()

        val controllerBuilder = Fresco.newDraweeControllerBuilder()
        // Passing the old controller lets Fresco reuse it instead of creating a new one from
        // scratch.
        controllerBuilder.setOldController(this.findViewById<SimpleDraweeView>(R.id.user_avatar).controller)
        controllerBuilder.setAutoPlayAnimations(true)

        this.findViewById<SimpleDraweeView>(R.id.user_avatar).run {
            controller = controllerBuilder.build()
            this.hierarchy = hierarchy
        }
    }


    /**
     * Sets up every listener on the form; initRulers runs here, so the rulers get their defaults
     * before the user sees them.
     */
    private fun initViews() {

        // The callback month is zero-based, so one is added: picking January 5, 2000 fills in
        // "2000-1-5". It also clears focus from the name field and re-checks the finish button.
        datePickerDialog = DatePickerDialog.newInstance({ _, year, month, date ->
            ImageViewUtil.setTextValue(
                this.findViewById<TextInputEditText>(R.id.birthday_et), "$year-${month + 1}-$date")
            this.findViewById<TextInputEditText>(R.id.username_et).clearFocus()
            refreshFinishState(this)
        }, 2000, 1, 1).apply {
            // The latest selectable birthday is six months and seven days before today.
            val now: Calendar = Calendar.getInstance()
            now.add(Calendar.MONTH, -6)
            now.add(Calendar.DATE, -7)
            setMaxDate(now)
            version = DatePickerDialog.Version.VERSION_1
        }

        val birthdayInput = this.findViewById<TextInputEditText>(R.id.birthday_et)

        birthdayInput.setOnClickListener {
            getDatePickerDialog(this)
                .show(
                    this.supportFragmentManager,
                    "DatePickerDialog"
                )
        }

        // Returning false leaves the default editor action to run as well; the listener only
        // clears focus and re-checks the finish button.
        this.findViewById<TextInputEditText>(R.id.username_et).setOnEditorActionListener { _, _, _ ->
            this.findViewById<TextInputEditText>(R.id.username_et).clearFocus()
            refreshFinishState(this)
            false
        }

        initRulers()

        // The border, the add icon background and the date picker accent all follow the same sex
        // value.
        if (sex == 0) {
            this.setAvatarPlaceholder(manColor)
            this.findViewById<ImageView>(R.id.add_user_avatar)
                .background = getDrawable(R.drawable.ic_circle_blue)
            this.datePickerDialog.setAccentColor(manColor)
        } else {
            this.setAvatarPlaceholder(womanColor)
            this.findViewById<ImageView>(R.id.add_user_avatar)
                .background = getDrawable(R.drawable.ic_circle_red)
            this.datePickerDialog.setAccentColor(womanColor)
        }

        findViewById<SimpleDraweeView>(R.id.user_avatar).setOnClickListener {
            this.openAlbum()
        }

        findViewById<ImageView>(R.id.add_user_avatar).setOnClickListener {
            this.openAlbum()
        }

        // The button can be tapped whenever it is visible, so saveNewPerson checks both fields
        // again.
        findViewById<RelativeLayout>(R.id.finish_btn).setOnClickListener {
            saveNewPersonAction(this)
        }

        //Init height and weight units
        findViewById<LinearLayout>(R.id.select_height_unit).setOnClickListener {
            getHeightUnitMenuOf(this).show()
        }

        findViewById<LinearLayout>(R.id.select_weight_unit).setOnClickListener {
            getWeightUnitMenuOf(this).show()
        }

        // Both items update the unit label and rebuild the rulers, which resets height to its
        // default of 180.
        heightUnitMenu.setOnMenuItemClickListener(
            PopupMenu.OnMenuItemClickListener {
                when (it.itemId) {
                    R.id.height_type_cm -> {
                        setHeightUnits(this, Units.METRIC)
                        this.findViewById<TextView>(R.id.height_unit_tv).text =
                            getString(R.string.cm)
                        refreshRulers(this)
                    }
                    R.id.height_type_ft_in -> {
                        setHeightUnits(this, Units.IMPERIAL)
                        this.findViewById<TextView>(R.id.height_unit_tv).text =
                            getString(R.string.ft_in)
                        refreshRulers(this)
                    }
                }
                // Returning true marks the click as handled for any item, including unknown IDs,
                // which change nothing.
                true
            }
        )

        // Updating weight units
        weightUnitMenu.setOnMenuItemClickListener(
            PopupMenu.OnMenuItemClickListener {
                // Rebuilding the rulers here also resets the height ruler, not just the weight
                // ruler.
                when (it.itemId) {
                    R.id.weight_type_kg -> {
                        setWeightUnits(this, Units.METRIC)
                        refreshRulers(this)
                        this.findViewById<TextView>(R.id.weight_unit_tv).text =
                            getString(R.string.kg)
                    }
                    R.id.weight_type_lb -> {
                        setWeightUnits(this, Units.IMPERIAL)
                        refreshRulers(this)
                        this.findViewById<TextView>(R.id.weight_unit_tv).text =
                            getString(R.string.lb)
                    }
                }
                true
            }
        )
    }

    /**
     * Shows the finish button once both name and birthday have text; it runs after a date is
     * picked or the name editor action fires.
     */
    private fun updateFinishButton() {
        val username =
            !this.findViewById<TextInputEditText>(R.id.username_et)
                .text.isNullOrEmpty()

        val birthday =
            !this.findViewById<TextInputEditText>(R.id.birthday_et)
                .text.isNullOrEmpty()

        val finishButton: RelativeLayout = this.findViewById(R.id.finish_btn)

        if (username && birthday) {
            ImageViewUtil.show(finishButton)
        }
    }

    /**
     * Each empty required field sets an error on its own layout and stops the save; the name is
     * checked first, so only one error is set per attempt.
     */
    private fun saveNewPerson() {
        if (this.findViewById<TextInputEditText>(R.id.username_et).text.isNullOrEmpty()) {
            this.findViewById<TextInputLayout>(R.id.username_layout)
                .error = getString(R.string.input_username_error)
            return
        }

        if (this.findViewById<TextInputEditText>(R.id.birthday_et).text.isNullOrEmpty()) {
            this.findViewById<TextInputLayout>(R.id.birthday_layout)
                .error = getString(R.string.input_birthday_error)
            return
        }

        val user = PeopleModel()

        user.name = this.findViewById<TextInputEditText>(R.id.username_et).text.toString()
        user.sex = sex
        // If no image was picked, avatarPath is null and the empty path is stored.
        user.headImg = avatarPath ?: ""
        user.birthday = this.findViewById<TextInputEditText>(R.id.birthday_et).text.toString()
        // Height is the truncated ruler value, stored without conversion whatever heightUnits is.
        user.height = getHeightValue()
        // Uses the weight getter, so the stored value is in kg.
        user.weight = weight

        // The observer runs on every emission from the LiveData, with the lifecycle of this
        // activity. A non-null result means the name is taken, and nothing is inserted.
        this.getAddUserViewModel().getPeopleByName(user.name).observe(this, object : Observer<PeopleModel?> {
            override fun onChanged(t: PeopleModel?) {

                if (t != null) {

                    ImageViewUtil.showSnackbar(this@CreateBaseInfoActivity.findViewById<CoordinatorLayout>(R.id.root_view),
                        getString(R.string.error_user_exist))

                } else {

                    // Logs an "add_user" event through the commonViewModel.
                    this@CreateBaseInfoActivity.commonViewModel.log("add_user")
                    this@CreateBaseInfoActivity.getAddUserViewModel().insertPeople(user)

                    ImageViewUtil.showSnackbar(this@CreateBaseInfoActivity.findViewById<CoordinatorLayout>(R.id.root_view),
                        getString(R.string.success_add_people))

                    // Removes the gender selection screen from the application's activity list,
                    // since the flow that began there is finished.
                    MyApplication.instance.removeActivity(
                        MyApplication.instance.findActivity(SelectGenderActivity::class.java)
                    )

                    // Closes the screen after 300 ms, so the success snackbar is briefly visible
                    // first. The task runs on the timer's own thread, so it cancels that timer and
                    // posts finish to the UI thread.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            timer.cancel()
                            this@CreateBaseInfoActivity.runOnUiThread {
                                this@CreateBaseInfoActivity.finish()
                            }
                        }
                    }, 300)

                }
            }
        })
    }

    /**
     * Truncates before formatting, so 172.6 is shown as 172 in cm, or formatted as feet and inches
     * in imperial.
     */
    private fun updateHeightLabel(height: Double) {
        this.findViewById<TextView>(R.id.height_value)
            .text =
            if (heightUnits == Units.METRIC)
                formatHeightCm(height.toLong(), this)
            else
                formatHeightFeetInches(height.toLong(), this)
    }

    /**
     * Keeps the decimal value and formats it as kg or lb according to weightUnits.
     */
    private fun updateWeightLabel(weight: Double) {
        this.findViewById<TextView>(R.id.weight_value)
            .text = if (weightUnits == Units.METRIC)
            WeightFormatter.formatWeightKg(
                weight, this
            )
        else
            WeightFormatter.formatWeightLb(weight, this)
    }
}
