/*
 * Weight classes; their names are searched for in the nutritional_status_code array.
 */
package com.sollator.app.bmi.enums

/**
 * Stored in the settings by name.
 */
enum class NutritionalStatus {
    UNDER, NORMAL, PRE_OBESITY, OBESITY, OBESITY1, OBESITY2, OBESITY3
}
