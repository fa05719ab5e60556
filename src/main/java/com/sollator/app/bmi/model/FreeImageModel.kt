package com.sollator.app.bmi.model

/**
 * A random image offered by the image API.
 */
class FreeImageModel(val imageUrl: String)
