package com.talsator.shop.model

/** A pay order's answer: WeChat's pay request parameters. */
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
