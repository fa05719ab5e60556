/*
 * BMI scheme choices; renaming a constant stops values already stored from matching.
 */
package com.sollator.app.bmi.enums

/**
 * Stored in the settings by name.
 */
enum class BMIStandard {
    WHO, AMERICAN, ASIA, CHINA, HONG_KONG, JAPAN, SINGAPORE
}
