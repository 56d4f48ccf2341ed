/*
 * Holds one integer type value and has no behavior of its own.
 */
package com.seltetix.io

class FirstGetNetwork (
  val type : Int ,
)
