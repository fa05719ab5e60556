/*
 * METRIC shows kg and IMPERIAL shows lb; unknown stored values read as METRIC.
 */
package com.sollator.app.bmi.enums

/**
 * Stored in the settings by name.
 */
enum class Units {
    METRIC, IMPERIAL
}
