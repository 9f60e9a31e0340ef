/*
 * Immutable pair of a web token string and an integer user id.
 */
package com.talsator.shop.model

data class RS(val webToken: String, val userid: Int)
