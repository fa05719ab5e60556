package com.sollator.app.bmi.model

/**
 * One month's row of a child BMI table (assets *_bmi_*.json): the lower BMI bounds of NORMAL,
 * PRE_OBESITY and OBESITY.
 */
class ChildBMIModel(val month: Int, val under: String, val pre: String, val obesity: String)
