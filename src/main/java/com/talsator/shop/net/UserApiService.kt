package com.talsator.shop.net

import com.talsator.shop.model.UserBean
import com.talsator.shop.model.WxPayInfoBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/***
 * @Desc 用户相关接口Service
 */
interface UserApiService {

    /***
    * @Desc 授权码登录
    */
    @FormUrlEncoded
    @POST
    fun login(@Url url:String, @Field("code") code:String): Call<UserBean>

    /***
    * @Desc 手机号登录
    */
    @FormUrlEncoded
    @POST
    fun login(@Url url: String, @Field("mobile") mobile: String, @Field("code") code: String): Call<UserBean>

    /***
    * @Desc 获取手机验证码
    */
    @FormUrlEncoded
    @POST
    fun getMobileCode(@Url url:String,@Field("mobile") mobile:String): Call<UserBean>

    /***
    * @Desc 微信支付下单
    */
    @FormUrlEncoded
    @POST
    fun pay(@Url url:String,@Field("orderNo") orderNo:String): Call<WxPayInfoBean>
}
