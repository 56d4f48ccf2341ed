package com.seltetix.io.utils

/**
 * Wraps one Int event type in a private, read-only property.
 */
class MessageEvent(private val eventType: Int)
