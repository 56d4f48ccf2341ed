/*
 * Share destinations, each matched to one platform by ShareUtils.
 */
package com.seltetix.io.share

enum class SharePlat {
    SINA, QQ, QZONE, WECHAT, WXMOMENT
}
