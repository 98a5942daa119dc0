/*
 * Pairs a value with a load status, a numeric code and a message. The factories set code 0 with
 * fixed messages for success and loading, and pass the caller's code and message for errors. None
 * of them builds ApiError.
 */
package com.zallerex.mobikeapp.car.data

open class DataResource<T>(val status: DataStatus, val code:Int, val message:String?, data:T){

    enum class DataStatus {
        Loading,
        Success,
        Error,
        ApiError
    }

    companion object FACTORY{
        fun<T> success(data: T):DataResource<T> {
            return DataResource(DataStatus.Success,0,"success",data)
        }
        fun<T> error(code:Int,msg:String?,data: T):DataResource<T> {
            return DataResource(DataStatus.Error,code,msg,data)
        }
        fun<T> loading(data: T):DataResource<T> {
            return DataResource(DataStatus.Loading,0,"loading",data)
        }
    }

    val data: T = data

}
