package com.sollator.app.bmi.tools.utils

import android.content.Context
import com.sollator.app.bmi.enums.NutritionalStatus

// The plain form the screens call, beside the extension it stands for.
fun getNutritionalStatusText(context: Context, status: NutritionalStatus): String =
    context.getNutritionalStatusText(status)
