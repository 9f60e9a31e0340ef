/*
 * Backend address constants: the cgi endpoint paths are relative with no leading slash, while the
 * page addresses are complete URLs.
 */
package com.talsator.shop.net

/***
 * @Desc 后台接口
 */
object Api {
    /**
     * Ends in a slash, so a relative path resolved against it keeps the base's path.
     */
    const val BASE_URL = "https://www.mall.example/"
    const val LOGIN_URL = "cgi/user/loginApp"
    const val LOGIN_MOBILE_URL = "cgi/user/loginMobile"
    //获取手机验证码
    const val MOBILE_CODE_URL = "cgi/user/getMobileCode"
    //微信支付下单
    const val PAY_URL = "cgi/user/appPay"

    const val HOME_URL = "https://www.mall.example/pages/#/home"
    //用户协议
    const val USER_AGREE_URL = "https://www.mall.example/pages/#/protocol"

    /**
     * Starts with a slash, so it resolves from the host root.
     */
    const val SHARE_URL = "/pages/share/share"
}
