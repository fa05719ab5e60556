/*
 * Height display choices; getHeightShow returns NONE for unknown stored values.
 */
package com.sollator.app.bmi.enums

/**
 * Stored in the settings by name.
 */
enum class HeightShow {
    NONE, ALL, CHILD
}
