/*
 * Fetches one free image from the image service asynchronously. fetchFreeImage enqueues the call
 * and returns an empty LiveData at once. ImageCallback later posts the result to it, or null on
 * any error, so observers must handle a null value.
 */
package app.bmi.repository

import androidx.lifecycle.LiveData
import com.sollator.app.bmi.api.BaseResource
import com.sollator.app.bmi.api.ImageApi
import com.sollator.app.bmi.model.FreeImageModel
import com.sollator.app.bmi.tools.network.BaseCallback
import com.sollator.app.bmi.tools.network.RetrofitUtils
import androidx.lifecycle.MutableLiveData

/**
 * The image service uses retrofit rather than apiRetrofit, as ApiRepository does.
 */
class ImageRepository {

    var imageApi: ImageApi =
        RetrofitUtils.retrofit.create(ImageApi::class.java)

    fun fetchFreeImage(): LiveData<FreeImageModel> {
        val call = imageApi.freeImage
        val data = MutableLiveData<FreeImageModel>()
        // The callback holds this same LiveData, so the value arrives after this method has
        // returned.
        call.enqueue(ImageCallback(data))
        return data
    }

    class ImageCallback(private val result: MutableLiveData<FreeImageModel>) :
        BaseCallback<FreeImageModel, BaseResource<FreeImageModel>>() {

        override fun onSuccess(data: FreeImageModel?) {
            result.postValue(data)

        }

        override fun onError(msg: String?, data: FreeImageModel?, errCode: Int?) {
            result.postValue(null)
        }
    }
}
