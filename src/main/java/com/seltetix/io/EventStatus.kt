/*
 * Wraps a single BaseService.State value in its own event type.
 */
package com.seltetix.io

import com.seltetix.io.bg.BaseService

class EventStatus(val constate : BaseService.State )
