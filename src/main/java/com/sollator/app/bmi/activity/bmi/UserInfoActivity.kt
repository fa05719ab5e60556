/*
 * Shows one person's body-data screen: current weight, height, BMI and status bar, a weight and
 * height chart in a web view, and a target-weight dialog. The person arrives as a serialized
 * PeopleModel under the "data" extra. onCreate reads the unit system, BMI standard and
 * height-display setting before building views, because the chart loaders and formatters read
 * these fields. Chart data comes from a chart view model, either per month (day view, paged
 * backwards by scrolling) or per year (month view), and each load hides the chart's loading
 * overlay after 300 ms. Weight is kept in kilograms on the model and shown in pounds under
 * imperial units.
 */
package com.sollator.app.bmi.activity.bmi

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.bmi.history.BodyHistoryActivity
import com.sollator.app.bmi.activity.people.ChangeUserInfoActivity
import com.sollator.app.bmi.activity.result.AdultResultActivity
import com.sollator.app.bmi.activity.result.ChildResultActivity
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.HeightShow
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.PickImageActivity
import com.sollator.app.bmi.view.BMIStatusView
import com.sollator.app.bmi.view.ChartWebView
import app.bmi.util.ImageViewUtil
import app.bmi.util.WeightFormatter
import app.bmi.util.formatHeight
import app.bmi.util.getHeightShow
import com.sollator.app.bmi.tools.utils.getNutritionalStatusText
import app.bmi.util.getStandard
import app.bmi.util.getUnitsStandard
import app.bmi.util.roundTo
import app.bmi.util.safeToDouble
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * Extends the image-picking base class, so the avatar is chosen, shown and uploaded through the
 * callbacks overridden below.
 */
class UserInfoActivity : PickImageActivity() {

    /**
     * The person on screen is taken from the intent and replaced after a new record is added. It
     * is also changed in place when a chart point is selected or a target is saved, so later reads
     * see those values.
     */
    private lateinit var peopleModel: PeopleModel
    /**
     * Calendar month index (0 for January) of the oldest month loaded in day view. It starts at
     * the current month and counts down as the user scrolls the chart to its start.
     */
    private var month = 0
    private lateinit var unit: Units
    private var chartType = 0 // 0 日 1 月
    private var bmiStandard: BMIStandard = BMIStandard.WHO
    private var heightShow: HeightShow = HeightShow.NONE

    // Dialog 懶初始化緩存
    private val targetDialog: Dialog by lazy { buildTargetDialog() }
    // Menu 懶初始化緩存
    private val chartMenu: PopupMenu by lazy {
        // The menu is anchored to the chart type selector, so it must first be used after
        // setContentView; initViews is the first code to touch it.
        val popup = PopupMenu(this@UserInfoActivity, findViewById<LinearLayout>(R.id.chart_type))
        popup.menuInflater.inflate(R.menu.menu_chart_type, popup.menu)
        popup
    }

    /**
     * The same handle goes to setupImageController and to every fetchImageFromUri call in this
     * class.
     */
    private val imageRequest = createRetainingSupplier()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // The activity is registered with the application's activity list here and removed again
        // in finish.
        MyApplication.instance.addActivity(this)
        // The cast throws if the extra is missing or has another type. The fields set below must
        // be ready before initViews and bindPeopleData, which read them.
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
        unit = getUnitsStandard(this)
        bmiStandard = getStandard(this)
        heightShow = getHeightShow()

        month = Calendar.getInstance().get(Calendar.MONTH)

        initViews()
        bindPeopleData()
    }

    // --------------- 初始化 ---------------

    private fun initViews() {
        // The day and month entries switch the chart mode, while the detail and history entries
        // open other screens for the same person.
        chartMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.chart_day -> showDayChart()
                R.id.chart_month -> showMonthChart()
                R.id.chart_detail -> {
                    val intent = Intent(this, ChartDetailActivity::class.java)
                    intent.putExtra("data", peopleModel)
                    startActivity(intent)
                }
                R.id.chart_history -> openBodyHistory()
            }
            true
        }

        findViewById<LinearLayout>(R.id.chart_type).setOnClickListener { chartMenu.show() }

        findViewById<TextView>(R.id.user_weight).setOnClickListener { openBodyHistory() }

        val chartView = findViewById<ChartWebView>(R.id.wb_weight_chart)
        // The chart page loads asynchronously, so data is pushed only from the load-success
        // listener below, once the page can receive it.
        chartView.reload()
        chartView.loadUrl("file:///android_asset/user_chart_height.html")
        chartView.setWBLoadSuccessListener {
            runOnUiThread {
                // Only day mode loads here, starting at the current month with the animated start
                // position.
                if (chartType == 0) {
                    findViewById<ChartWebView>(R.id.wb_weight_chart).showLoading()
                    loadMonthChart(month, true)
                }
            }
        }
        chartView.setWBScrollToStartListener {
            runOnUiThread {
                // Scrolling to the left edge loads the previous month, down to January (index 0).
                // Once month drops below zero, no more months are loaded.
                if (--month >= 0) loadMonthChart(month, false)
            }
        }
        // The selected point's weight arrives in display units. For imperial units it is converted
        // back to kilograms with one decimal before updateWeight stores it, so BMI and status
        // follow the selected point.
        chartView.setWBItemSelectedListener { weight, height, _ ->
            runOnUiThread {
                findViewById<TextView>(R.id.user_weight).text = weight.toString()
                if (unit == Units.METRIC) updateWeight(weight)
                else updateWeight(WeightFormatter.lbToKg(weight, 1))
                findViewById<TextView>(R.id.user_height).text = formatHeight(height, unit, this@UserInfoActivity)
            }
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val intent = Intent(this, RecordActivity::class.java)
            intent.putExtra("data", peopleModel)
            // Request code 1001 is matched in onActivityResult to reload the person after a record
            // is added.
            startActivityForResult(intent, 1001)
        }

        findViewById<TextView>(R.id.normal_weight).setOnClickListener {
            targetDialog.show()
        }

        findViewById<RelativeLayout>(R.id.bmi_status_rl).setOnClickListener {
            // Children and adults open separate result screens.
            val intent = Intent(this,
                if (peopleModel.isChild) ChildResultActivity::class.java
                else AdultResultActivity::class.java)
            intent.putExtra("data", peopleModel)
            startActivity(intent)
        }

        setupImageController(findViewById<SimpleDraweeView>(R.id.user_image), imageRequest)
        findViewById<SimpleDraweeView>(R.id.user_image).setOnClickListener { selectImageMenuDialog.show() }

        loadHeadImage(peopleModel.showImage)
    }

    // --------------- 数据加载 ---------------

    private fun loadMonthChart(month: Int, animate: Boolean) {
        // Each call observes a fresh LiveData for this person and month, and the id must be
        // non-null here. The axis bounds include the target weight when one is set. Height data is
        // drawn only when the height setting is ALL, or CHILD for a child.
        getChartInfoViewModel().getHistoryByMonth(peopleModel.id!!, month, unit)
            .observe(this, Observer { model ->
                val chartView = findViewById<ChartWebView>(R.id.wb_weight_chart)
                chartView.setWeightData(model.getWeightList())
                chartView.setWeightMinAndMax(
                    model.getWeightAxisMin(unit, hasTarget(), computeTargetWeight().toInt()),
                    model.getWeightAxisMax(unit, hasTarget(), computeTargetWeight().toInt())
                )
                if (heightShow == HeightShow.ALL || (peopleModel.isChild && heightShow == HeightShow.CHILD)) {
                    chartView.setHeightData(model.getHeightList())
                    chartView.setHeightMinAndMax(model.getHeightAxisMin(), model.getHeightAxisMax())
                }
                if (hasTarget()) {
                    chartView.setTarget(WeightFormatter.convertWeight(computeTargetWeight(), unit).toFloat())
                }
                if (animate) {
                    val currentIndex = getChartInfoViewModel().currentIndex
                    // This is the first visible index on the initial load: the current index minus
                    // 5, kept within 0..20. For example, index 12 gives 7, 40 gives 20, and 3 gives
                    // 0.
                    chartView.setStartAndEnd((currentIndex - 5).coerceAtMost(20).coerceAtLeast(0))
                } else {
                    // Months added by scrolling always use a fixed start of 28.
                    chartView.setStartAndEnd(28)
                }
                // A TimerTask runs off the main thread, so hiding the overlay goes through
                // runOnUiThread. The timer cancels itself after its single run.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        runOnUiThread {
                            findViewById<ChartWebView>(R.id.wb_weight_chart).hideLoading()
                        }
                    }
                }, 300)
            })
    }

    /**
     * Month view loads one year of history across positions 0 to 12; otherwise it follows the same
     * steps as the month loader.
     */
    private fun loadYearChart() {
        getChartInfoViewModel().getHistoryByYear(peopleModel.id!!, unit)
            .observe(this, Observer { model ->
                val chartView = findViewById<ChartWebView>(R.id.wb_weight_chart)
                chartView.setWeightData(model.getWeightList())
                chartView.setWeightMinAndMax(
                    model.getWeightAxisMin(unit, hasTarget(), computeTargetWeight().toInt()),
                    model.getWeightAxisMax(unit, hasTarget(), computeTargetWeight().toInt())
                )
                if (heightShow == HeightShow.ALL || (peopleModel.isChild && heightShow == HeightShow.CHILD)) {
                    chartView.setHeightData(model.getHeightList())
                    chartView.setHeightMinAndMax(model.getHeightAxisMin(), model.getHeightAxisMax())
                }
                if (hasTarget()) {
                    chartView.setTarget(WeightFormatter.convertWeight(computeTargetWeight(), unit).toFloat())
                }
                chartView.setStartAndEnd(0, 12)
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        runOnUiThread {
                            findViewById<ChartWebView>(R.id.wb_weight_chart).hideLoading()
                        }
                    }
                }, 300)
            })
    }

    // --------------- 图表操作 ---------------

    private fun showDayChart() {
        findViewById<TextView>(R.id.chart_type_title).text = getString(R.string.chart_type_day)
        chartType = 0
        findViewById<ChartWebView>(R.id.wb_weight_chart).showLoading()
        // Both the drawn data and the view model's paging state are cleared before reloading from
        // the current month.
        findViewById<ChartWebView>(R.id.wb_weight_chart).resetData()
        getChartInfoViewModel().reset()
        month = Calendar.getInstance().get(Calendar.MONTH)
        loadMonthChart(month, true)
    }

    /**
     * Switches to the yearly view; month is left as it is, since only the day view pages by month.
     */
    private fun showMonthChart() {
        findViewById<TextView>(R.id.chart_type_title).text = getString(R.string.chart_type_month)
        chartType = 1
        findViewById<ChartWebView>(R.id.wb_weight_chart).showLoading()
        findViewById<ChartWebView>(R.id.wb_weight_chart).resetData()
        getChartInfoViewModel().reset()
        loadYearChart()
    }

    // --------------- 刷新 ---------------

    fun refreshPeopleInfo() {
        // Weight is stored in kilograms; imperial units show pounds with one decimal.
        if (unit == Units.METRIC) {
            findViewById<TextView>(R.id.user_weight_unit).text = getString(R.string.weight_unit_kg)
            findViewById<TextView>(R.id.user_weight).text = peopleModel.weight.toString()
        } else {
            findViewById<TextView>(R.id.user_weight_unit).text = getString(R.string.weight_unit_lb)
            findViewById<TextView>(R.id.user_weight).text = WeightFormatter.kgToLb(peopleModel.weight, 1).toString()
        }
        findViewById<TextView>(R.id.user_height).text = formatHeight(peopleModel.height, unit, this)
        findViewById<TextView>(R.id.update_time).text = peopleModel.getLastUpdateTimeString(this)

        // Weekly and monthly changes and the highest and lowest weights are fetched only for a
        // person with an id. The text fields above are set either way.
        peopleModel.id?.let { userId ->
            getUserInfoViewModel().refreshAll(unit, userId, peopleModel)
            getUserInfoViewModel().getWeeklyChangeData().observe(this, Observer { s -> findViewById<TextView>(R.id.days_7_value).text = s })
            getUserInfoViewModel().getMonthlyChangeData().observe(this, Observer { s -> findViewById<TextView>(R.id.days_30_value).text = s })
            getUserInfoViewModel().getHighestWeightData().observe(this, Observer { s -> findViewById<TextView>(R.id.days_high_value).text = s })
            getUserInfoViewModel().getLowestWeightData().observe(this, Observer { s -> findViewById<TextView>(R.id.days_low_value).text = s })
        }

        // Recomputes BMI, status text and status bar from the stored weight.
        updateWeight(peopleModel.weight)
    }

    // --------------- 头像 ---------------

    private fun loadHeadImage(selectImage: String) {
        fetchImageFromUri(imageRequest, selectImage)
    }

    // --------------- 历史记录 ---------------

    private fun openBodyHistory() {
        val intent = Intent(this, BodyHistoryActivity::class.java)
        intent.putExtra("data", peopleModel)
        startActivity(intent)
    }

    // --------------- PickImageActivity 回调 ---------------

    override fun onImageUploaded(selectImage: String) {
        // An empty result is replaced with a fixed resource URI, and the same string is both shown
        // and saved on the person.
        val imageUrl = selectImage.ifEmpty { "res:///2131230823" }
        loadHeadImage(imageUrl)
        getUserInfoViewModel().updateUserImage(peopleModel, imageUrl)
    }

    override fun setLoading(loading: Boolean) {
        ImageViewUtil.setProgressVisible(findViewById<ProgressBar>(R.id.loading_progressbar), loading)
    }

    /**
     * A picked image is shown right away, before any upload finishes.
     */
    override fun onImageSelected(selectImage: Uri) {
        fetchImageFromUri(imageRequest, selectImage.toString())
    }

    override fun finish() {
        // The chart web view is destroyed before the activity finishes, and the activity is then
        // removed from the application list.
        findViewById<ChartWebView>(R.id.wb_weight_chart).destroy()
        super.finish()
        MyApplication.instance.removeActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for request 1001 reloads the person by id and resets the chart to day
        // view. A null result leaves the screen unchanged.
        if (requestCode == 1001) {
            getUserInfoViewModel().getPeople(peopleModel.id!!).observe(this, Observer { model ->
                if (model != null) {
                    peopleModel = model
                    refreshPeopleInfo()
                    showDayChart()
                }
            })
        }
    }

    // --------------- 菜单 ---------------

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_user_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_history -> { openBodyHistory(); true }
            R.id.action_edit -> {
                val intent = Intent(this, ChangeUserInfoActivity::class.java)
                intent.putExtra("data", peopleModel)
                startActivity(intent)
                true
            }
            // This opens the same cached dialog as the normal-weight label.
            R.id.action_target -> { targetDialog.show(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // --------------- 目标体重 ---------------

    private fun hasTarget(): Boolean = peopleModel.target != 0.0

    /**
     * Built once by the lazy targetDialog field and then reused, so its unit label, normal range
     * and prefilled target come from the state at first open. The inflated view is passed to the
     * confirm listener, which reads the entered target from it.
     */
    @SuppressLint("InflateParams")
    private fun buildTargetDialog(): Dialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.target)
        val layout = layoutInflater.inflate(R.layout.dialog_target, null)
        layout.findViewById<TextView>(R.id.weight_unit).text =
            if (unit == Units.METRIC) getString(R.string.kg) else getString(R.string.lb)

        // range[0] and range[1] are the lower and upper normal weights, in the same units as
        // peopleModel.weight, formatted here for the current unit.
        val range = getUserInfoViewModel().getNutritionalStandards(peopleModel)
        layout.findViewById<TextView>(R.id.normal_weight).text = getString(
            R.string.normal_weight,
            WeightFormatter.formatWeight(range[0], unit, this),
            WeightFormatter.formatWeight(range[1], unit, this)
        )
        ImageViewUtil.setTextValue(
            layout.findViewById<TextInputEditText>(R.id.target_weight),
            WeightFormatter.convertWeight(computeTargetWeight(), unit).toString()
        )

        builder.setView(layout)
        builder.setPositiveButton(R.string.ok, TargetConfirmListener(layout, this))
        builder.setNegativeButton(R.string.cancel) { di, _ -> di.cancel() }
        return builder.create()
    }

    /**
     * Without a target (0.0), the current weight is clamped into the normal range. With a range of
     * 50 to 65, weight 70 gives 65, 45 gives 50, and 60 stays 60. A set target is returned
     * unchanged.
     */
    private fun computeTargetWeight(): Double {
        val range = getUserInfoViewModel().getNutritionalStandards(peopleModel)
        return if (peopleModel.target == 0.0) {
            when {
                peopleModel.weight > range[1] -> range[1]
                peopleModel.weight < range[0] -> range[0]
                else -> peopleModel.weight
            }
        } else {
            peopleModel.target
        }
    }

    /**
     * Holds the dialog view and the activity, so it can read the entered field and update the
     * screen when OK is pressed.
     */
    private class TargetConfirmListener(
        private val view: View,
        private val activity: UserInfoActivity
    ) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // The entered value becomes kilograms rounded to one decimal: it is taken as is for
            // metric and converted from pounds for imperial.
            val value = if (activity.unit == Units.METRIC) {
                ImageViewUtil.getTextValue(view.findViewById<TextInputEditText>(R.id.target_weight)).safeToDouble().roundTo(1)
            } else {
                WeightFormatter.lbToKg(ImageViewUtil.getTextValue(view.findViewById<TextInputEditText>(R.id.target_weight)).safeToDouble(), 1)
            }
            // The target is saved through the view model and also set on the model in memory, so
            // hasTarget and computeTargetWeight below already see it. A value of 0.0 counts as no
            // target, and the chart line then falls back to the clamped current weight.
            activity.getUserInfoViewModel().updateUserTarget(activity.peopleModel, value)
            activity.peopleModel.target = value

            activity.findViewById<ChartWebView>(R.id.wb_weight_chart)
                .setTarget(WeightFormatter.convertWeight(activity.computeTargetWeight(), activity.unit).toFloat())

            var min = activity.getChartInfoViewModel().weightMin
            var max = activity.getChartInfoViewModel().weightMax
            // New axis bounds are the chart's weight range widened by 10 on each side, with min
            // floored at 0, then stretched to keep 10 around the target. For weightMin 60,
            // weightMax 70 and target 55, this gives 50 and 80, and then min becomes 45. Imperial
            // units convert both bounds to pounds.
            min = (min - 10).coerceAtLeast(0)
            max += 10
            if (activity.hasTarget()) {
                max = max.coerceAtLeast(activity.computeTargetWeight().toInt() + 10)
                min = min.coerceAtMost(activity.computeTargetWeight().toInt() - 10)
            }
            if (activity.unit == Units.IMPERIAL) {
                min = WeightFormatter.kgToLb(min.toDouble(), 1).toInt()
                max = WeightFormatter.kgToLb(max.toDouble(), 1).toInt()
            }
            activity.findViewById<ChartWebView>(R.id.wb_weight_chart).setWeightMinAndMax(min, max)
            ImageViewUtil.showSnackbar(
                activity.findViewById<CoordinatorLayout>(R.id.root_view),
                activity.getString(R.string.set_target_success)
            )
            di.cancel()
        }
    }

    // --------------- 工具方法 ---------------

    private fun updateWeight(weight: Double) {
        // Changes the model's weight in memory only; every caller here passes kilograms.
        peopleModel.weight = weight
        findViewById<TextView>(R.id.bmi_tv).text = getString(R.string.bmi_value, peopleModel.bmi().bmi.toString())
        findViewById<TextView>(R.id.state).text = getNutritionalStatusText(this, peopleModel.easyState(this))

        // Children get the percentile of their nutritional state under the chosen standard, while
        // adults get a linear position.
        if (peopleModel.isChild) {
            findViewById<BMIStatusView>(R.id.bmi_status).setShowPercent(
                NutritionalModel.percentileOf(peopleModel.state(bmiStandard))
            )
        } else {
            val obesityCutoff = NutritionalModel.getObesityCutoff(bmiStandard)
            // BMI 10 maps to 0 and BMI 10 plus the obesity cutoff maps to 1, clamped in between.
            // With a cutoff of 30, BMI 22 gives (22 − 10) / 30 = 0.4.
            val percent = ((peopleModel.bmi().bmi.toFloat() - 10) / obesityCutoff).coerceAtLeast(0f).coerceAtMost(1f)
            findViewById<BMIStatusView>(R.id.bmi_status).setShowPercent(percent)
        }
    }

    /**
     * Sets the parts that stay fixed for this person (logo, bar weights, title, normal range),
     * then the values that refreshPeopleInfo also redraws later.
     */
    private fun bindPeopleData() {
        findViewById<SimpleDraweeView>(R.id.user_logo).setImageURI(peopleModel.headImg)
        findViewById<BMIStatusView>(R.id.bmi_status).updateBarWeights(peopleModel.isChild, bmiStandard)

        title = peopleModel.name

        val range = getUserInfoViewModel().getNutritionalStandards(peopleModel)
        findViewById<TextView>(R.id.normal_weight).text = getString(
            R.string.normal_weight,
            WeightFormatter.convertWeight(range[0], unit).toString(),
            WeightFormatter.formatWeight(range[1], unit, this)
        )

        refreshPeopleInfo()
    }
}
