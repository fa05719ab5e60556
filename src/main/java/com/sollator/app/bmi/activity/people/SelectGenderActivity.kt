/*
 * Lets the user pick a gender by tapping one of two cards, then passes that choice to
 * CreateBaseInfoActivity. Each card tap highlights the tapped card and resets the other one, so at
 * most one card looks selected and gender holds the value from the last tap. The activity
 * registers itself with MyApplication in onCreate and unregisters in onDestroy, so the two calls
 * stay paired over its lifetime.
 */
package com.sollator.app.bmi.activity.people

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import app.view.ids.ViewIds
import app.bmi.util.ImageViewUtil
import app.bmi.util.getCompatColor
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.tools.base.BaseActivity

class SelectGenderActivity : BaseActivity() {
    /**
     * -1 means no card has been tapped yet. A female tap sets 1 and a male tap sets 0, and the
     * value is sent unchanged as the "sex" extra.
     */
    private var gender: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_gender)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        MyApplication.instance.addActivity(this)

        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.instance.removeActivity(this)
    }

    private fun setupClickListeners() {
        // Setup female card click listener
        findViewById<CardView>(ViewIds.female_card).setOnClickListener {
            applyFemaleSelection()
            clearMaleSelection()
        }

        // Setup male card click listener
        findViewById<CardView>(ViewIds.male_card).setOnClickListener {
            applyMaleSelection()
            clearFemaleSelection()
        }

        // Next button click → navigate to base info
        findViewById<RelativeLayout>(ViewIds.next_btn).setOnClickListener {
            // gender is read when the button is clicked, so the extra carries whichever card was
            // tapped last.
            val intent = Intent(this, CreateBaseInfoActivity::class.java)
            intent.putExtra("sex", this.gender)
            startActivity(intent)
        }
    }

    /**
     * Fills the card with women_color and turns its icon white, which is the reverse of
     * clearFemaleSelection. It then reveals the next button and the female image.
     */
    private fun applyFemaleSelection() {
        gender = 1

        findViewById<CardView>(ViewIds.female_card).setCardBackgroundColor(
            getCompatColor(this, R.color.women_color)
        )

        findViewById<ImageView>(ViewIds.female_icon).imageTintList =
            ColorStateList.valueOf(getCompatColor(this, android.R.color.white))

        // The first selection of either card reveals next_btn, and later taps just show it again.
        ImageViewUtil.show(findViewById(ViewIds.next_btn))
        ImageViewUtil.show(findViewById(ViewIds.female_img))
    }

    private fun applyMaleSelection() {
        gender = 0

        findViewById<CardView>(ViewIds.male_card).setCardBackgroundColor(
            getCompatColor(this, R.color.man_color)
        )

        findViewById<ImageView>(ViewIds.male_icon).imageTintList =
            ColorStateList.valueOf(getCompatColor(this, android.R.color.white))

        ImageViewUtil.show(findViewById(ViewIds.next_btn))
        ImageViewUtil.show(findViewById(ViewIds.male_img))
    }

    /**
     * Restores the unselected look: a white card, the icon tinted back to women_color, and the
     * image hidden with INVISIBLE so that it keeps its layout space.
     */
    private fun clearFemaleSelection() {
        findViewById<CardView>(ViewIds.female_card).setCardBackgroundColor(
            getCompatColor(this, android.R.color.white)
        )

        findViewById<ImageView>(ViewIds.female_icon).imageTintList =
            ColorStateList.valueOf(getCompatColor(this, R.color.women_color))

        findViewById<ImageView>(ViewIds.female_img).setVisibility(View.INVISIBLE)
    }

    /**
     * Does the same reset as clearFemaleSelection for the male card, using man_color.
     */
    private fun clearMaleSelection() {
        findViewById<CardView>(ViewIds.male_card).setCardBackgroundColor(
            getCompatColor(this, android.R.color.white)
        )

        findViewById<ImageView>(ViewIds.male_icon).imageTintList =
            ColorStateList.valueOf(getCompatColor(this, R.color.man_color))

        findViewById<ImageView>(ViewIds.male_img).setVisibility(View.INVISIBLE)
    }
}
