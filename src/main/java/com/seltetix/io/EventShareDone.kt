/*
 * Declares an empty class whose instances carry no data or behavior.
 */
package com.seltetix.io

class EventShareDone {
}
