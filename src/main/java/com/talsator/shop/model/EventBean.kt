/*
 * Immutable holder of one string flag, with generated equality and copying.
 */
package com.talsator.shop.model

data class EventBean(val flag: String)
