/*
 * Target platforms that ShareUtils maps onto ShareSDK platform instances.
 */
package com.seltetix.share.share

enum class SharePlat {
    SINA, QQ, QZONE, WECHAT, WXMOMENT

}
