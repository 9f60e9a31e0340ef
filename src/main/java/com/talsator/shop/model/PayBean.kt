/*
 * Immutable value holding an order number, integer order type and price string.
 */
package com.talsator.shop.model

data class PayBean(val orderNo: String, val orderType: Int, val price: String)
