/*
 * Turns a ShareObject into share parameters for the chosen platform and starts the share. An empty
 * shareUrl makes it an image share; otherwise it is a web page share with title, link and text.
 * The dialog passed in is kept in a companion field so the completion callback can close it.
 * Errors and cancels only show a toast and leave the dialog open.
 */
package com.seltetix.io.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltetix.io.App
import com.seltetix.io.R
import com.seltetix.io.utils.ToastUtil

class ShareUtils {

    companion object {
        /**
         * Shared across calls, so each call replaces it and the callback closes the most recent
         * dialog.
         */
        internal var shareDialog : BottomSheetDialog? = null

        fun shareToPlatForm(context: Context, type: SharePlat, shareObj: ShareObject, dialog: BottomSheetDialog) {

            val mPlatform: Platform
            shareDialog = dialog
            val result = Platform.ShareParams()

            when (type) {
                SharePlat.SINA -> {
                    // 新浪微博
                    mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME)


                }
                SharePlat.QQ -> {
                    // QQ
                    mPlatform = ShareSDK.getPlatform(QQ.NAME)
                    result.lcUrl
                    result.titleUrl = shareObj.shareUrl
                    result.imageUrl = shareObj.titleUrl
                }
                SharePlat.QZONE -> {
                    // qq空间
                    mPlatform = ShareSDK.getPlatform(QZone.NAME)
                    result.imageUrl = shareObj.titleUrl
                    result.titleUrl = shareObj.shareUrl
                }
                SharePlat.WECHAT -> {
                    // 微信好友
                    mPlatform = ShareSDK.getPlatform(Wechat.NAME)
                }
                SharePlat.WXMOMENT -> {
                    // 微信朋友圈
                    mPlatform = ShareSDK.getPlatform(WechatMoments.NAME)
                }
            }
            // The bundled icon, attached only to Sina web page shares.
            val image: Bitmap = BitmapFactory.decodeResource(App.myApplication.resources, R.drawable.share_icon)

            // Image mode: the title becomes the text, and the shareUrl values set above for QQ and
            // QZone stay as titleUrl.
            if(TextUtils.isEmpty(shareObj.shareUrl)){
                result.text  = shareObj.title

                when(type) {

                    // For QQ and QZone this replaces the imageUrl set above with imgUrl, so only
                    // web page shares keep titleUrl as the image.
                    SharePlat.SINA, SharePlat.WECHAT, SharePlat.WXMOMENT -> result.imageData = shareObj.shareImageBitmap
                    else -> result.imageUrl = shareObj.imgUrl

                }
                result.shareType = Platform.SHARE_IMAGE

            } else {

                result.site = shareObj.title
                result.siteUrl = shareObj.shareUrl
                result.title = shareObj.title

                // Sina web page shares carry the bundled icon as image data, not shareImageBitmap.
                if (type === SharePlat.SINA) {
                    result.imageData = image
                }

                result.url = shareObj.shareUrl
                result.shareType = Platform.SHARE_WEBPAGE
                if (type === SharePlat.SINA) {
                    // The title and link are joined with no separator, e.g. content "A", title
                    // "B", url "u" gives "A\nBu".
                    result.text = shareObj.content + "\n" + shareObj.title + shareObj.shareUrl
                } else {
                    result.text = shareObj.content
                }

            }
            // Set before share() so every outcome of this share reaches the callbacks.
            mPlatform.platformActionListener = object: PlatformActionListener {
                override fun onError(platform: Platform, action: Int, t: Throwable?) {
                    ToastUtil.show("分享失败")

                }

                override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>?) {
                    // Null and isShowing checks allow for the dialog having been cleared or
                    // already closed.
                    if (shareDialog != null && shareDialog!!.isShowing) {
                        shareDialog!!.dismiss()
                    }
                    ToastUtil.show("分享成功")
                }

                override fun onCancel(platform: Platform, action: Int) {
                    ToastUtil.show("分享取消")
                }
            }
            mPlatform.share(result)
        }

    }

}
