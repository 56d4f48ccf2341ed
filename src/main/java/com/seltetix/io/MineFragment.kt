/*
 * Shows the user center: a five-row menu, an account label, and buttons to bind WeChat, QQ or
 * email to the logged-in account. onViewCreated wires the listeners once. After that, onResume and
 * onHiddenChanged rebuild the menu from sectionArr and ask the server which platforms are bound,
 * so a bind button shows only for an unbound one. A WeChat or QQ bind tap authorizes through
 * ShareSDK, hashes the platform ID with getMd5 and sends it through bindPlatform, and a success
 * hides that button. The contact and share rows open popups filled from the config and share info
 * held by the JSCS_DateManager singleton, which is the state every method here reads.
 */
package com.seltetix.io

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.ClipboardManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.Utils.MyInterface
import com.seltetix.io.utils.RequestTool as requestTool
import com.seltetix.io.base.BaseFragment
import com.seltetix.share.share.ShareObject
import com.seltetix.share.share.SharePlat
import com.seltetix.share.share.ShareUtils

import java.util.HashMap

import kotlinx.android.synthetic.main.layout_minecenter.*

import org.json.JSONArray
import org.json.JSONObject

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

/**
 * Views such as section_mine_list and bind_wx are reached through the synthetic layout_minecenter
 * accessors. These resolve against the fragment's view, so they can only be used while that view
 * exists, from onViewCreated until onDestroyView.
 */
class MineFragment : BaseFragment() {
    /**
     * Row order is a contract: onBindViewHolder maps positions 0 to 4 to coupons, FAQ, purchase
     * records, contact and share, so reorder both together.
     */
    private val sectionArr = JSONArray("[\"优惠券\",\"常见问题\",\"购买记录\",\"联系客服\",\"分享\"]")
    /**
     * Set only in resetList, which replaces it on every call; it is null until the first resume or
     * unhide.
     */
    private var mainMadapter: MainAdapter? = null
    /**
     * Runs once the layout named by getLayout is inflated, so the synthetic views read in initData
     * and initViews are available. Neither method fills the list: it stays empty until onResume
     * calls resetList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initViews()
    }

    /**
     * Sets a vertical LinearLayoutManager on the menu list. setHasFixedSize lets RecyclerView skip
     * relayout of the list itself when rows change. Nested scrolling is turned off, so the list
     * does not join a parent's nested scroll.
     */
    fun initViews() {
        val mLinearLayoutManager = LinearLayoutManager(
                context!!
        )
        mLinearLayoutManager.isSmoothScrollbarEnabled = true

        section_mine_list.setLayoutManager(mLinearLayoutManager)
        section_mine_list.setHasFixedSize(true)
        section_mine_list.setNestedScrollingEnabled(false)

        // Nothing here is cleared before the login screen opens; a new account appears when
        // onResume runs on return.
        change_account.setOnClickListener {
            val intent = Intent(context!!, JSloginAcivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Refreshes the coupon count and rebinds the menu. sectionArr is changed in place, so the
     * label written here stays in the array until the next call overwrites slot 0.
     */
    fun resetList() {
        // Slot 0 is the coupon label. With promoCount 3 it becomes "优惠券 （3）"; with no coupons
        // it is the plain label again.
        if (JSCS_DateManager.getInstance().promoCount > 0) {
            sectionArr.put(0, "优惠券 （" + JSCS_DateManager.getInstance().promoCount.toString() + "）")
        } else {
            sectionArr.put(0, "优惠券")
        }
        // A new adapter is built on every refresh, so the list always rebinds from sectionArr.
        mainMadapter = MainAdapter(sectionArr)
        // Setting a new adapter drops the old one and rebinds every visible row.
        section_mine_list.setAdapter(mainMadapter)
    }

    /**
     * A fragment switched with hide/show gets no onResume, so the list is refreshed here when it
     * becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            resetList()
        }
    }

    /**
     * The account label and bind buttons are refreshed on every resume, so they catch changes made
     * in the login screen.
     */
    override fun onResume() {
        super.onResume()

        // Without a local user the label keeps its previous text. uid and email are read with
        // getString, which throws if either is missing.
        if (JSCS_DateManager.getInstance().localUser != null) {
            var accountStr = "极速穿梭ID：" + JSCS_DateManager.getInstance().localUser!!.getString("uid")

            val email = JSCS_DateManager.getInstance().localUser!!.getString("email")
            // TextUtils.isEmpty treats "" as empty, so an account without an email shows only the
            // ID line.
            if (!TextUtils.isEmpty(email)) {
                accountStr = accountStr + "\n" + email
            }
            accountInfoLable.setText(accountStr)
        }

        // Both run on every resume. checkBind returns without a request when no one is logged in,
        // while resetList always runs.
        resetList()
        checkBind()
    }

    /**
     * The platform ID is hashed with the "_jscs" suffix, so for union "abc" the hashed input is
     * "abc_jscs". Keep the suffix unchanged, or an ID will no longer match the hash it was bound
     * with before.
     */
    fun getMd5(union: String): String {
        val md5Str = requestTool.md5(union + "_jscs")
        return md5Str
    }
    //绑定账号
    fun bindPlatform(plat: String, unionID: String) {
        // Plat "1" hides the WeChat button and "2" hides the QQ button. Success needs code 200
        // plus an object under "data"; otherwise the server's msg is shown, if there is one.
        AppRequest.getInstance().bindPlatform(plat, unionID, 0,
                object : MyInterface {
                    override fun resultDatas(data: JSONObject) {
                        if (data.has("code") &&
                                data.getInt("code") == 200 &&
                                data.has("data") &&
                                data.get("data") is JSONObject) {
                            // Only "1" and "2" hide a button, but the success toast shows for any
                            // plat.
                            if (plat == "1") {
                                bind_wx.visibility = View.GONE
                            }
                            if (plat == "2") {
                                bind_qq.visibility = View.GONE
                            }
                            Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show()
                        } else {
                            if (data.has("msg")) {
                                Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // Every transport failure gets the same generic toast; the passed object,
                    // which may be null, is not read.
                    override fun onFaile(`object`: JSONObject?) {
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    //查看是否绑定
    fun checkBind() {
        // With no logged-in user no request is sent, and the bind buttons keep their layout
        // visibility.
        if (JSCS_DateManager.getInstance().localUser != null) {
            AppRequest.getInstance().userCheckBind(0,
                    object : MyInterface {
                        override fun resultDatas(data: JSONObject) {
                            if (data.has("code") &&
                                    data.getInt("code") == 200 &&
                                    data.has("data") &&
                                    data.get("data") is JSONObject) {
                                // A field counts as bound only when its value is a JSON string;
                                // null or any other type means unbound. JSONObject.get throws if
                                // the key is absent, so all three keys must be present.
                                val wxBind = data.getJSONObject("data").get("weixin") is String
                                val qqBind = data.getJSONObject("data").get("qq") is String
                                val emailBind = data.getJSONObject("data").get("email") is String

                                // The bind button is shown only when the account is unbound and
                                // the client app is installed, since binding needs that app to
                                // authorize.
                                if (!wxBind && JSCS_DateManager.getInstance().isInstallWX) {
                                    bind_wx.visibility = View.VISIBLE
                                } else {
                                    bind_wx.visibility = View.GONE
                                }

                                if (!qqBind && JSCS_DateManager.getInstance().isInstallQQ) {
                                    bind_qq.visibility = View.VISIBLE
                                } else {
                                    bind_qq.visibility = View.GONE
                                }

                                // Email binding needs no installed app, so its button depends on
                                // the bind state alone.
                                if (emailBind) {
                                    bind_email.visibility = View.GONE
                                } else {
                                    bind_email.visibility = View.VISIBLE
                                }
                            } else {
                                // A non-200 reply leaves all three buttons as they were and shows
                                // the server's msg when the reply has one.
                                if (data.has("msg")) {
                                    Toast.makeText(getContext(), data.getString("msg"), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        // Failures are ignored here, so the bind buttons keep whatever visibility
                        // they had before.
                        override fun onFaile(`object`: JSONObject?) {

                        }
                    })
        }
    }

    /**
     * Names the layout that supplies the views exposed by the synthetic imports.
     */
    protected override fun getLayout(): Int {
        return R.layout.layout_minecenter
    }

    /**
     * This does nothing when the fragment is detached or s is null. z only controls the
     * confirmation toast.
     */
    private fun fuzhi(s: String?, z: Boolean) {
        if (getContext() != null && s != null) {
            // getSystemService returns android.content.ClipboardManager, which extends the older
            // android.text type cast to here, so the cast succeeds. Setting text replaces the
            // current clipboard content.
            val cmb = getContext()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.text = s
            if (z) {
                Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens the contact popup. Every row needs title and content, and non-QQ rows also need an
     * integer copy; getString and getInt throw when a key is missing.
     */
    internal fun showChatDialog() {
        val builder = ShareServicePopWindow.Builder(context!!)
        builder.setOnWhichClickListener(object : OnWhichClickListener {
            override fun onClick(v: View, which: Int) {
                // The index counts into the same "contact" array handed to builder.create below,
                // so "which" lines up with the rows the popup shows.
                val chat = JSCS_DateManager.getInstance().localConfog.getJSONArray("contact").getJSONObject(which)
                if (chat.getString("title") == "QQ") {
                    try {
                        // This opens a QQ chat through its URL scheme. When no app handles it, the
                        // number is copied with the toast suppressed, and a single combined
                        // message is shown instead.
                        val url = "mqqwpa://im/chat?chat_type=wpa&uin=" + chat.getString("content")
                        startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        fuzhi(chat.getString("content"), false)
                        Toast.makeText(getContext(), "无法唤起QQ,QQ号码已复制", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    // Entries other than QQ only copy their content, and only when "copy" is 1.
                    // Any other value makes the tap do nothing.
                    if (chat.getInt("copy") == 1) {
                        fuzhi(chat.getString("content"), true)
                    }
                }
            }
        })
        // Centred on mRootLayout with no x or y offset.
        builder.create(JSCS_DateManager.getInstance().localConfog.getJSONArray("contact")).showAtLocation(mRootLayout, Gravity.CENTER, 0, 0)
    }

    /**
     * Opens a bottom sheet with five share buttons. The sheet is shown first and the listeners are
     * added after it. Each listener passes its platform and this same sheet to shareWx, which
     * hands the sheet on to ShareUtils.
     */
    internal fun showShareDialog() {
        val mBottomSheetDialog = BottomSheetDialog(context!!)
        val dialog = View.inflate(context!!, R.layout.dialog_share_view, null)
        val mTvSinaView = dialog.findViewById(R.id.mTvSinaView) as TextView
        val mTvQQView = dialog.findViewById(R.id.mTvQQView) as TextView
        val mTvQZoneView = dialog.findViewById(R.id.mTvQZoneView) as TextView
        val mTvWechatView = dialog.findViewById(R.id.mTvWechatView) as TextView
        val mTvMomentsView = dialog.findViewById(R.id.mTvMomentsView) as TextView

        mBottomSheetDialog.setContentView(dialog)
        mBottomSheetDialog.show()
        mTvSinaView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareWx(mBottomSheetDialog, SharePlat.SINA)
            }
        })

        mTvQQView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareWx(mBottomSheetDialog, SharePlat.QQ)
            }
        })

        mTvQZoneView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareWx(mBottomSheetDialog, SharePlat.QZONE)
            }
        })

        mTvWechatView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareWx(mBottomSheetDialog, SharePlat.WECHAT)
            }
        })

        mTvMomentsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareWx(mBottomSheetDialog, SharePlat.WXMOMENT)
            }
        })
    }

    /**
     * This handles every share platform. "url" types build a link share from title, content and
     * share_url; any other type shares only share_img.url. The QQ and QZone variants also pass the
     * fixed logo as the first argument.
     */
    private fun shareWx(dialog: BottomSheetDialog, plat: SharePlat) {
        // Each branch reads only its own object from the share info (weibo, qq or weixin), and
        // getJSONObject throws if that key is missing.
        val info = JSCS_DateManager.getInstance().getShareInfo()
        var imgUrl: String? = null
        var cJSObject: JSONObject? = null
        var object1: ShareObject? = null
        val imgUrlKK = "https://www.app-vendor.example/assets/front/img/logo.png"
        // For example, a weixin entry with share_type "img" and share_img.url U yields
        // ShareObject("", "", "", U, ""). A qq entry of type "url" yields ShareObject(logo, title,
        // content, "", share_url).
        when (plat) {
            SharePlat.SINA -> {
                cJSObject = info.getJSONObject("weibo")
                if (cJSObject.getString("share_type") == "url") {
                    val title = cJSObject.getString("title")
                    val shareUrl = cJSObject.getString("share_url")
                    val content = cJSObject.getString("content")
                    object1 = ShareObject("", title, content, "", shareUrl)
                } else {
                    imgUrl = cJSObject.getJSONObject("share_img").getString("url")
                    object1 = ShareObject("", "", "", imgUrl, "")
                }
            }

            SharePlat.QQ, SharePlat.QZONE -> {
                // QQ and QZone share this install check and the qq config object, so both show the
                // same toast when QQ is absent.
                if (!JSCS_DateManager.getInstance().isInstallQQ) {
                    Toast.makeText(getContext(), "没有检测到QQ客户端", Toast.LENGTH_SHORT).show()
                    // This returns before sharing, so the bottom sheet stays open after the toast.
                    return
                }
                cJSObject = info.getJSONObject("qq")
                if (cJSObject.getString("share_type") == "url") {
                    val title = cJSObject.getString("title")
                    val shareUrl = cJSObject.getString("share_url")
                    val content = cJSObject.getString("content")
                    object1 = ShareObject(imgUrlKK, title, content, "", shareUrl)
                } else {
                    imgUrl = cJSObject.getJSONObject("share_img").getString("url")
                    object1 = ShareObject(imgUrlKK, "", "", imgUrl, "")
                }
            }

            SharePlat.WECHAT, SharePlat.WXMOMENT -> {
                // As in the QQ branch, this return skips sharing and leaves the sheet open.
                if (!JSCS_DateManager.getInstance().isInstallWX) {
                    Toast.makeText(getContext(), "没有检测到微信客户端", Toast.LENGTH_SHORT).show()
                    return
                }
                cJSObject = info.getJSONObject("weixin")
                if (cJSObject.getString("share_type") == "url") {
                    val title = cJSObject.getString("title")
                    val shareUrl = cJSObject.getString("share_url")
                    val content = cJSObject.getString("content")
                    object1 = ShareObject("", title, content, "", shareUrl)
                } else {
                    imgUrl = cJSObject.getJSONObject("share_img").getString("url")
                    object1 = ShareObject("", "", "", imgUrl, "")
                }
            }

            else -> object1 = null
        }
        // object1 is null for any platform not listed above.
        ShareUtils.shareToPlatForm(context!!, plat, object1!!, dialog)
    }

    /**
     * Only registers listeners and sets the version text; nothing here contacts the server until a
     * bind button is tapped.
     */
    private fun initData() {
        bind_qq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Toast.makeText(getContext(), "正在启动QQ", Toast.LENGTH_SHORT).show()
                val plat2 = ShareSDK.getPlatform(QQ.NAME)
                // When a QQ authorization is already cached, binding starts at once from the
                // stored userID, without asking QQ again.
                if (plat2.isAuthValid()) {
                    // getMd5 hashes the stored userID before sending, so bindPlatform receives the
                    // hash and never the raw ID. Plat "2" marks it as QQ.
                    val userID = plat2.getDb().get("userID")
                    val md5Str = getMd5(userID)
                    bindPlatform("2", md5Str)
                    return
                }
                // The current activity is given to ShareSDK and the listener is set before
                // showUser starts authorization, so the result reaches this listener.
                ShareSDK.setActivity(getActivity())
                plat2.setPlatformActionListener(object : PlatformActionListener {

                    override fun onComplete(platform: Platform?, i: Int, map: HashMap<String, Any>?) {
                        if (map != null) {
                            // QQ binds with the userID from the platform's local store, not with
                            // the callback map. The map only has to be non-null.
                            val userID = plat2.getDb().get("userID")
                            val md5Str = getMd5(userID)
                            bindPlatform("2", md5Str)
                        }
                    }

                    // Errors and cancels only show a toast; bind_qq keeps its visibility, so the
                    // user can tap again.
                    override fun onError(platform: Platform?, i: Int, t: Throwable?) {
                        Toast.makeText(getContext(), "未知错误", Toast.LENGTH_SHORT).show()
                    }

                    override fun onCancel(platform: Platform?, i: Int) {
                        Toast.makeText(getContext(), "取消授权", Toast.LENGTH_SHORT).show()
                    }
                })

                // Starts QQ authorization; the outcome arrives in one of the three callbacks
                // above.
                plat2.showUser(null)
            }
        })

        bind_wx.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Toast.makeText(getContext(), "正在启动微信", Toast.LENGTH_SHORT).show()
                // Unlike QQ, there is no cached-authorization shortcut here: every tap goes
                // through showUser.
                val plat1 = ShareSDK.getPlatform(Wechat.NAME)
                ShareSDK.setActivity(getActivity())
                plat1.setPlatformActionListener(object : PlatformActionListener {
                    override fun onComplete(platform: Platform?, i: Int, map: HashMap<String, Any>?) {
                        if (map != null) {
                            // WeChat binds with the unionid from the callback map. The cast fails
                            // if that entry is missing or is not a string.
                            val unionid = map!!.get("unionid") as String
                            val md5Str = getMd5(unionid)
                            // Plat "1" marks the hash as WeChat, so a success hides bind_wx.
                            bindPlatform("1", md5Str)
                        }
                    }

                    override fun onError(platform: Platform?, i: Int, t: Throwable?) {
                        Toast.makeText(getContext(), "未知错误", Toast.LENGTH_SHORT).show()
                    }

                    override fun onCancel(platform: Platform?, i: Int) {
                        Toast.makeText(getContext(), "取消授权", Toast.LENGTH_SHORT).show()
                    }
                })
                // Starts WeChat authorization; only onComplete with a non-null map leads to
                // bindPlatform.
                plat1.showUser(null)
            }
        })

        // This opens the login screen with the "bind" extra set to "1"; change_account opens the
        // same screen without it.
        bind_email.setOnClickListener {
            val intent = Intent(context!!, JSloginAcivity::class.java)
            intent.putExtra("bind", "1")
            startActivity(intent)
        }

        // The version label is a fixed string and is not read from the package info.
        appversion.setText("当前版本: V2.1.2")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An inner class, so row clicks can use the fragment's context and open its popups. items is
     * the sectionArr instance passed by resetList, read directly without a copy.
     */
    inner class MainAdapter(private val items: JSONArray) : RecyclerView.Adapter<CellView>() {

        /**
         * Rows inflate layout_minecell with the parent for layout params but are not attached,
         * since RecyclerView attaches rows itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellView {
            val mChatCell = LayoutInflater.from(parent.context).inflate(R.layout.layout_minecell, parent, false)
            return CellView(mChatCell)
        }

        override fun getItemCount(): Int {
            return items.length()
        }

        override fun onBindViewHolder(holder: CellView, position: Int) {
            // Rows are plain strings taken from the JSONArray by position.
            val str = items.getString(position)
            holder.title.setText(str)

            // The list always has five rows and is never reordered, so the position captured at
            // bind time stays valid for the click.
            holder.mainCell.setOnClickListener {
                // These positions must stay in step with the entries in sectionArr.
                if (position == 0) {
                    // Rows 0 to 2 open the web screen with a fixed title and a URL from
                    // AppRequest; rows 3 and 4 open popups instead.
                    JsWebViewAct.start(context!!, "我的优惠券", AppRequest.getInstance().getPromoUrl())
                }
                if (position == 1) {
                    JsWebViewAct.start(context!!, "常见问题", AppRequest.getInstance().getFaqWebUrl())
                }
                if (position == 2) {
                    JsWebViewAct.start(context!!, "购买记录", AppRequest.getInstance().getOrderWebUrl())
                }
                if (position == 3) {
                    showChatDialog()
                }
                if (position == 4) {
                    showShareDialog()
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle; everything the fragment shows comes from
         * JSCS_DateManager and server replies.
         */
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }
}
