/*
 * Groups a message string, an RS payload and a string code.
 */
package com.talsator.shop.model

data class UserBean(val msg: String, val rs: RS, val code: String)
