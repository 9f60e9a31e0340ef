package com.talsator.shop.model

/**
 * The server's answer to a pay order: the parameters of WeChat's pay request.
 */
data class WxPayInfoBean(
    val msg: String,
    val code: String,
    val appid: String,
    val partnerid: String,
    val prepayid: String,
    val `package`: String,
    val noncestr: String,
    val timestamp: String,
    val sign: String
)
