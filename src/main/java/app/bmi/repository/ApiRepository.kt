package app.bmi.repository

import com.sollator.app.bmi.api.BaseResource
import com.sollator.app.bmi.api.LogApi
import com.sollator.app.bmi.api.UserApi
import com.sollator.app.bmi.tools.network.RetrofitUtils
import m.r

/**
 * Both service clients are built once, when the repository is constructed, from the Retrofit
 * instance that getApiRetrofit returns.
 */
class ApiRepository {
    var userApi: UserApi =
        RetrofitUtils.getApiRetrofit().b(UserApi::class.java)
    var logApi: LogApi =
        RetrofitUtils.getApiRetrofit().b(LogApi::class.java)


    //user
    fun registerUser(data: HashMap<String, String>): r<BaseResource<String>> =
        userApi.saveUserInfo(data).T()

    //log
    fun writeLog(type: String, msg: String): r<BaseResource<String>> =
        logApi.log(type, msg).T()
}
