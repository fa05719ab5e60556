/*
 * Lets the user pick a height and a weight on two RulerView inputs and shows the resulting BMI,
 * with popup menus that switch each input between metric and imperial. Each ruler's value listener
 * rewrites its display text and then calls updateBmi, which builds a BMIModel from the height
 * reading and a weight converted to kilograms. Choosing a unit sets heightUnit or weightUnit
 * before the matching ruler is reinitialized, because the setup code and the text formatters read
 * those fields. The menus are built lazily after the layout exists, and views are reached through
 * the same cached lookup as the other screens.
 */
package com.sollator.app.bmi.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import app.bmi.util.formatHeightCm
import app.bmi.util.formatHeightFeetInches
import app.bmi.util.WeightFormatter
import app.bmi.util.roundTo
import app.view.ids.ViewIds
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BMIModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.open.android.nruler.RulerView

class CalculatorActivity : BaseActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Both start at METRIC and are read by each ruler setup, text update and weight conversion.
     */
    var heightUnit: Units
    var weightUnit: Units

    init {
        heightUnit = Units.METRIC
        weightUnit = Units.METRIC
    }

    /**
     * Lazy, so the anchor view is looked up only after setContentView; setting the listener in
     * onCreate is the first access that builds it.
     */
    val heightUnitMenu by lazy {
        PopupMenu(this, v<LinearLayout>(ViewIds.select_height_unit)).apply {
            menuInflater.inflate(R.menu.menu_height_type, menu)
        }
    }

    val weightUnitMenu by lazy {
        PopupMenu(this, v<LinearLayout>(ViewIds.select_weight_unit)).apply {
            menuInflater.inflate(R.menu.menu_weight_type, menu)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculator)
        v<Toolbar>(ViewIds.toolbar) {
            setSupportActionBar(this)
            setNavigationOnClickListener {
                finish()
            }
        }
        // Hides the create link when the application reports a live MainActivity.
        if (MyApplication.instance.findActivity(MainActivity::class.java) != null) {
            v<TextView>(ViewIds.create_link) {
                visibility = View.GONE
            }
        }
        // The click handler is set whether or not the link is hidden; it opens MainActivity and
        // closes this screen.
        v<TextView>(ViewIds.create_link) {
            setOnClickListener {
                startActivity(Intent(this@CalculatorActivity, MainActivity::class.java))
                finish()
            }
        }

        // Runs before any menu choice, so both rulers start in the default METRIC units.
        initInputs()

        v<LinearLayout>(ViewIds.select_height_unit) {
            setOnClickListener {
                heightUnitMenu.show()
            }
        }
        v<LinearLayout>(ViewIds.select_weight_unit) {
            setOnClickListener {
                weightUnitMenu.show()
            }
        }

        // The unit is set before initHeight so the reset ruler and its text use it; other item ids
        // change nothing but are still reported as handled.
        heightUnitMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.height_type_cm -> {
                    heightUnit = Units.METRIC
                    v<TextView>(ViewIds.height_unit_tv) {
                        text = getString(R.string.cm)
                    }
                    initHeight()
                }
                R.id.height_type_ft_in -> {
                    heightUnit = Units.IMPERIAL
                    v<TextView>(ViewIds.height_unit_tv) {
                        text = getString(R.string.ft_in)
                    }
                    initHeight()
                }
            }
            true
        }
        // weightUnit changes before initWeight, which picks the ruler's range and starting value
        // from it; the label is updated afterwards.
        weightUnitMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.weight_type_kg -> {
                    weightUnit = Units.METRIC
                    initWeight()
                    v<TextView>(ViewIds.weight_unit_tv) {
                        text = getString(R.string.kg)
                    }
                }
                R.id.weight_type_lb -> {
                    weightUnit = Units.IMPERIAL
                    initWeight()
                    v<TextView>(ViewIds.weight_unit_tv) {
                        text = getString(R.string.lb)
                    }
                }
            }
            true
        }
    }

    fun getHeightValue(): Long {
        // toLong truncates the ruler reading, so 180.7 becomes 180.
        return v<RulerView>(ViewIds.height_input).value.toLong()
    }

    fun getWeightValue(): Double {
        val weight = v<RulerView>(ViewIds.weight_input)
        // Metric readings are rounded to one decimal, and imperial readings go through lbToKg(.., 1).
        return if (weightUnit == Units.METRIC) {
            weight.value.toDouble().roundTo(1)
        } else {
            WeightFormatter.lbToKg(weight.value.toDouble(), 1)
        }
    }

    private fun updateBmi() {
        // The displayed text is the model's bmi property converted to a string without extra
        // formatting.
        val bmi = BMIModel(getHeightValue(), getWeightValue())
        val bmiStr = bmi.bmi.toString()
        v<TextView>(ViewIds.bmi_tv) {
            text = bmiStr
        }

    }

    /**
     * Resets the ruler to 30 to 300 with no decimals and a value of 180. The text is refreshed
     * before the listener is attached, and that refresh also recomputes BMI.
     */
    fun initHeight() {
        v<RulerView>(ViewIds.height_input) {
            minValue = 30
            maxValue = 300
            digits = 0
            value = 180f
            updateHeightText(180.0)
            if (heightUnit == Units.METRIC) {
                setUnitStr("")
            } else {
                setUnitStr(" cm")
            }
            setValueListener { value ->
                updateHeightText(value.toDouble())
            }
        }
    }

    /**
     * Both setups end in updateBmi; the last call, from initHeight, computes BMI with both rulers
     * at their starting values.
     */
    fun initInputs() {
        initWeight()
        initHeight()
    }

    fun initWeight() {
        v<RulerView>(ViewIds.weight_input) {
            // Metric uses 5 to 300 starting at 65, and imperial uses 10 to 700 starting at 165.
            // The reading stays in the chosen unit until getWeightValue converts pounds to
            // kilograms.
            if (weightUnit == Units.METRIC) {
                minValue = 5
                maxValue = 300
                value = 65f
                updateWeightText(65.0)
            } else {
                minValue = 10
                maxValue = 700
                value = 165f
                updateWeightText(165.0)
            }

            // Every ruler move rewrites the weight text and recomputes BMI.
            setValueListener { newValue ->
                updateWeightText(newValue.toDouble())
            }
        }
    }

    /**
     * The height is truncated with toLong before formatting. updateBmi then reads the rulers again
     * rather than using this argument.
     */
    private fun updateHeightText(height: Double) {
        v<TextView>(ViewIds.height_number).text = if (heightUnit == Units.METRIC) {
            getString(R.string.height_value, formatHeightCm(height.toLong(), this))
        } else {
            getString(R.string.height_value, formatHeightFeetInches(height.toLong(), this))
        }
        updateBmi()
    }

    /**
     * Formats the weight in the current unit into the weight_value template, then refreshes the
     * BMI.
     */
    private fun updateWeightText(weight: Double) {
        v<TextView>(ViewIds.weight_number).text = if (weightUnit == Units.METRIC) {
            getString(R.string.weight_value, WeightFormatter.formatWeightKg(weight, this))
        } else {
            getString(R.string.weight_value, WeightFormatter.formatWeightLb(weight, this))
        }
        updateBmi()
    }

    /**
     * Memoizes findViewById per id; ids that were not found are retried on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    // Looks the view up through the cache and casts it to the expected type
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> v(id: Int): T = findCachedViewById(id) as T

    private inline fun <T : View> v(id: Int, block: T.() -> Unit) {
        v<T>(id).block()
    }
}
