package com.sollator.app.bmi.tools.utils

import android.content.Context
import java.text.SimpleDateFormat

/** Parses a date string in the given pattern; throws if it does not match. */
fun String.parseTimeMillis(context: Context, format: String): Long =
    SimpleDateFormat(format, context.getCurrentLocale()).parse(this)!!.time

/** A URI string as a file name: anything but letters, digits, '.', '_' and '-' becomes '_'. */
fun String.toFileName(): String = replace(Regex("[^A-Za-z0-9._-]"), "_")
