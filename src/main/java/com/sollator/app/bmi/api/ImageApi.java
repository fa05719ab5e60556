/*
 * Retrofit endpoint for the free-image envelope; the caller must execute or enqueue the returned
 * Call.
 */
package com.sollator.app.bmi.api;

import com.sollator.app.bmi.model.FreeImageModel;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The image gateway: a random free image.
 */
public interface ImageApi {
    @GET("image/free")
    Call<BaseResource<FreeImageModel>> getFreeImage();
}
