/*
 * Click callback that also receives an index; ChatPopWindow passes 0, 1 or 2.
 */
package com.seltetix.io

import android.view.View

interface OnWhichClickListener {
    fun onClick(v : View , which : Int)
}
