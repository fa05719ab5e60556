/*
 * Gives screens a random free image as LiveData, fetched through the ImageRepository this view
 * model holds.
 */
package com.sollator.app.bmi.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.bmi.repository.ImageRepository
import com.sollator.app.bmi.model.FreeImageModel

class ImageViewModel(application: Application) : AndroidViewModel(application) {
    private val imageRepository = ImageRepository()

    /**
     * A new request on each read: the random image, or null when the call fails.
     */
    val uploadResult: LiveData<FreeImageModel>
        get() = imageRepository.fetchFreeImage()
}
