package com.seltetix.share.share

/**
 * 分享的内容的实体模型
 */
data class ShareObject(val titleUrl: String, val title: String, val content: String, val imgUrl:String, val shareUrl :String) {

}
