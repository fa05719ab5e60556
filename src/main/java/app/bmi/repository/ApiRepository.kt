package app.bmi.repository

import com.sollator.app.bmi.api.BaseResource
import com.sollator.app.bmi.api.LogApi
import com.sollator.app.bmi.api.UserApi
import com.sollator.app.bmi.tools.network.RetrofitUtils
import retrofit2.Response

/**
 * Both service clients are built once, when the repository is constructed, from the Retrofit
 * instance that apiRetrofit returns.
 */
class ApiRepository {
    var userApi: UserApi =
        RetrofitUtils.apiRetrofit.create(UserApi::class.java)
    var logApi: LogApi =
        RetrofitUtils.apiRetrofit.create(LogApi::class.java)


    //user
    fun registerUser(data: HashMap<String, String>): Response<BaseResource<String>> =
        userApi.saveUserInfo(data).execute()

    //log
    fun writeLog(type: String, msg: String): Response<BaseResource<String>> =
        logApi.log(type, msg).execute()
}
