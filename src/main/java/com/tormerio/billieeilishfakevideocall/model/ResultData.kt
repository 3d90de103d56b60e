/*
 * States of a remote request as observers see them. Success may hold null data, and Failed means a
 * response arrived but was not successful.
 */
package com.tormerio.billieeilishfakevideocall.model

sealed class ResultData<out T> {
    object Loading : ResultData<Nothing>()
    data class Success<out T>(val data: T?) : ResultData<T>()
    object Failed : ResultData<Nothing>()
    data class Exception(val exception: Throwable) : ResultData<Nothing>()
}
