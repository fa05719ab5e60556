/*
 * Dismisses the dialog it is attached to when its button is pressed.
 */
package com.sollator.app.bmi.activity.people

import android.content.DialogInterface

object DeleteDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
