/*
 * Holds the content and links that ShareUtils maps into platform share parameters.
 */
package com.seltetix.io.share

import android.graphics.Bitmap

data class ShareObject (
        val titleUrl:String,
        val title:String,
        val content:String,
        val imgUrl:String,
        val shareUrl:String,
        val shareImageBitmap:Bitmap?
)
