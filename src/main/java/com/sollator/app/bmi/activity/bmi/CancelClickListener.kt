/*
 * Dialog button listener that cancels whichever dialog it is attached to, shared as one instance.
 */
package com.sollator.app.bmi.activity.bmi

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
