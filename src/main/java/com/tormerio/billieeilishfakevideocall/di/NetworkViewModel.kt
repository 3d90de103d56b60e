/*
 * ViewModel that fetches the more-apps list as a LiveData stream of ResultData states.
 */
package com.tormerio.billieeilishfakevideocall.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.tormerio.billieeilishfakevideocall.model.MoreApps
import com.tormerio.billieeilishfakevideocall.model.ResultData
import com.tormerio.billieeilishfakevideocall.util.RetrofitBuilder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class NetworkViewModel @Inject constructor() : ViewModel() {

    /**
     * Each call builds a fresh Retrofit client and a new LiveData whose block runs once it has an
     * active observer. It emits Loading, then one of three results: Success with the body, which
     * may be null; Failed for an unsuccessful status; or Exception for anything thrown, including
     * network errors.
     */
    fun getAllMoreApps(): LiveData<ResultData<MoreApps>> = liveData {
        emit(ResultData.Loading)
        try {
            val response = RetrofitBuilder(RetrofitBuilder.CONFIG_SERVER).buildRetrofit().getAllMoreApps()
            // isSuccessful covers status codes 200 to 299.
            emit(if (response.isSuccessful) ResultData.Success(response.body()) else ResultData.Failed)
        } catch (e: Exception) {
            emit(ResultData.Exception(e))
        }
    }
}
