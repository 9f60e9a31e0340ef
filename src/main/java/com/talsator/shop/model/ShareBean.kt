/*
 * Immutable triple of integer target, type and id, compared by value.
 */
package com.talsator.shop.model

data class ShareBean(val target: Int, val type: Int, val id: Int)
