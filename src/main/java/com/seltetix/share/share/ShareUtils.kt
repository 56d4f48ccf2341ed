/*
 * Builds ShareSDK share parameters from a ShareObject and starts a share on the platform chosen by
 * SharePlat. Two overloads do this for a BottomSheetDialog host or a QuickPopup host. Each stores
 * its host in a companion field so that the success callback can dismiss it if it is still
 * showing. A blank share URL gives an image-only share; otherwise a webpage share with title, text
 * and link is sent. Only the QuickPopup overload also posts EventShareDone on success, and both
 * show a toast for success, cancel and error.
 */
package com.seltetix.share.share

import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.google.android.material.bottomsheet.BottomSheetDialog

import com.seltetix.io.EventShareDone

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import razerdp.widget.QuickPopup

/**
 * description: 分享工具类
 */
class ShareUtils {

    companion object {

        /**
         * Set on each call of the BottomSheetDialog overload and never cleared, so the success
         * callback of an earlier share dismisses whichever dialog was passed most recently.
         */
        private var shareDialog: BottomSheetDialog? = null
        /**
         * Plays the same role for the QuickPopup overload; the two fields are independent of each
         * other.
         */
        private var mSharePopup: QuickPopup? = null
        fun shareToPlatForm(context: Context, type: SharePlat, shareObj: ShareObject, dialog: BottomSheetDialog) {
            shareDialog = dialog
            val sp = Platform.ShareParams()
            // The when covers every SharePlat value, so it needs no else branch. Only QQ and QZone
            // get extra parameters here.
            val p = when (type) {
                SharePlat.QQ -> {
                    val p = ShareSDK.getPlatform(QQ.NAME)
                    sp.lcUrl
                    sp.titleUrl = shareObj.shareUrl
                    // QQ takes its image from the ShareObject titleUrl, not from imgUrl; the
                    // image-only branch below replaces this with imgUrl.
                    sp.imageUrl = shareObj.titleUrl
                    p
                }
                SharePlat.SINA -> {
                    val p = ShareSDK.getPlatform(SinaWeibo.NAME)
                    p
                }
                SharePlat.QZONE -> {
                    val p = ShareSDK.getPlatform(QZone.NAME)
                    sp.imageUrl = shareObj.titleUrl
                    sp.titleUrl = shareObj.shareUrl
                    p
                }
                SharePlat.WECHAT -> {
                    val p = ShareSDK.getPlatform(Wechat.NAME)
                    p
                }
                SharePlat.WXMOMENT -> {
                    val p = ShareSDK.getPlatform(WechatMoments.NAME)
                    p
                }
            }
            // TextUtils.isEmpty is true for null or zero length. Example: shareUrl "" gives
            // SHARE_IMAGE with imageUrl = imgUrl, and for QQ or QZone titleUrl stays "".
            if (TextUtils.isEmpty(shareObj.shareUrl)) {
                sp.imageUrl = shareObj.imgUrl
                sp.shareType = Platform.SHARE_IMAGE
            } else {
                // Only this overload sets site and siteUrl; the QuickPopup overload leaves them
                // unset.
                sp.site = shareObj.title
                sp.siteUrl = shareObj.shareUrl
                sp.title = shareObj.title
                sp.url = shareObj.shareUrl
                sp.shareType = Platform.SHARE_WEBPAGE
                when (type) {
                    // Example: content "Hi", title "T" and shareUrl "u" give the text "Hi", a
                    // newline, then "Tu", because title and link are joined with no separator.
                    SharePlat.SINA -> sp.text = shareObj.content + "\n" + shareObj.title + shareObj.shareUrl
                    // QQ and every other platform send the content unchanged.
                    SharePlat.QQ -> sp.text = shareObj.content
                    else -> sp.text = shareObj.content
                }
            }
            // Only success dismisses the host; cancel and error just show a toast and leave the
            // dialog as it is.
            p.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, p2: HashMap<String, Any>?) {
                    // The isShowing check skips the dismiss call when the dialog is already
                    // closed.
                    if (shareDialog != null && shareDialog!!.isShowing) {
                        shareDialog!!.dismiss()
                    }
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show()
                }

                override fun onCancel(p0: Platform, p1: Int) {
                    Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show()
                }

                override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show()
                }
            }
            // 执行图文分享
            p.share(sp)

        }

        /**
         * Same flow as the BottomSheetDialog overload, but it does not set site or siteUrl, and it
         * posts EventShareDone on success.
         */
        fun shareToPlatForm(context: Context, type: SharePlat, shareObj: ShareObject, dialog: QuickPopup) {
            mSharePopup = dialog
            val sp = Platform.ShareParams()
            val p = when (type) {
                SharePlat.QQ -> {
                    val p = ShareSDK.getPlatform(QQ.NAME)
                    // 设置分享参数
                    sp.titleUrl = shareObj.shareUrl
                    sp.imageUrl = shareObj.titleUrl
                    p
                }
                SharePlat.SINA -> {
                    val p = ShareSDK.getPlatform(SinaWeibo.NAME)
                    p
                }
                SharePlat.QZONE -> {
                    val p = ShareSDK.getPlatform(QZone.NAME)
                    // 设置分享参数
                    sp.titleUrl = shareObj.shareUrl
                    sp.imageUrl = shareObj.titleUrl
                    p
                }
                SharePlat.WECHAT -> {
                    val p = ShareSDK.getPlatform(Wechat.NAME)
                    p
                }
                SharePlat.WXMOMENT -> {
                    val p = ShareSDK.getPlatform(WechatMoments.NAME)
                    p
                }
            }
            if (TextUtils.isEmpty(shareObj.shareUrl)) {
                sp.imageUrl = shareObj.imgUrl
                sp.shareType = Platform.SHARE_IMAGE
            } else {
                sp.title = shareObj.title
                // For every platform this value is overwritten by the when below, with the same
                // content or, for Weibo, the longer text.
                sp.text = shareObj.content
                sp.url = shareObj.shareUrl
                sp.shareType = Platform.SHARE_WEBPAGE
                when (type) {
                    SharePlat.SINA -> sp.text = shareObj.content + "\n" + shareObj.title + shareObj.shareUrl
                    SharePlat.QQ -> sp.text = shareObj.content
                    else -> sp.text = shareObj.content
                }
            }
            p.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, p2: HashMap<String, Any>?) {
                    if (mSharePopup != null && mSharePopup!!.isShowing) {
                        mSharePopup!!.dismiss()
                    }
                    // Posted to the default EventBus before the toast so that subscribers learn
                    // the share finished; the BottomSheetDialog overload posts nothing.
                    EventBus.getDefault().post(EventShareDone())
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show()
                }

                override fun onCancel(p0: Platform, p1: Int) {
                    Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show()
                }

                override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                    // The error code and throwable are not used; the user sees only the generic
                    // failure toast.
                    Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show()
                }
            }
            // 执行图文分享
            p.share(sp)

        }

    }

}
