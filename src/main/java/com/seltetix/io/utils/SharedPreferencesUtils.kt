/*
 * Keeps the app's persistent string values, plus one boolean flag, in the default shared
 * preferences of the given context, and exposes each one as a Kotlin property. Most properties are
 * delegated to a private factory. Its getter and setter use the property's own name as the
 * preference key and go straight through to the preferences object held by the instance. A string
 * property with a default returns that default whenever its key is absent, and string properties
 * without one return null. Writes are applied without waiting for disk, so a read right after a
 * write already sees the new value.
 */
package com.seltetix.io.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds no cached values: every property read goes to the preferences store, so instances created
 * from contexts of the same app see each other's writes.
 */
class SharedPreferencesUtils(context: Context) {
    /**
     * The delegates reach this private field through thisRef, which works because the delegate
     * object is nested inside this class.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Built-in JSON configuration used only as the default of localconfig, so callers get it until
     * a different value has been stored under that key; it is a public val built again for each
     * instance.
     */
    val configStr = "{\n" +
            "  \"area_type\": 0,\n" +
            "  \"version_type\": \"2\",\n" +
            "  \"android_google_pay_tips\": {\n" +
            "    \"content\": \"1、自动订阅可以随时取消。若需取消，请在当前订阅周期到期24小时以前，进入Google Pay设置中取消。\\n2、自动订阅会在到期前24小时内扣费，扣费成功后会顺延一个订阅周期；\\n3、购买即同意《自动订阅服务协议》\",\n" +
            "    \"url\": \"https://terms.example/subscription\",\n" +
            "    \"replace_content\": \"《自动订阅服务协议》\"\n" +
            "  },\n" +
            "  \"new_tips\": {\n" +
            "    \"url\": \"https://www.vendor.example/assets/a/gift3day.png\",\n" +
            "    \"viptype\": \"0\"\n" +
            "  },\n" +
            "  \"Privacy_Policy_Url\": \"https://docs.vendor.example/privacy\",\n" +
            "  \"User_Policy_Url\": \"https://docs.vendor.example/user\",\n" +
            "  \"webConfig\": {\n" +
            "    \"type1\": \"weixin://wap/pay\",\n" +
            "    \"type1Str\": \"/wxpay/\",\n" +
            "    \"type2\": \"alipay://\",\n" +
            "    \"type2Str\": \"alipays\"\n" +
            "  },\n" +
            "  \"share_home_url\": \"https://www.vendor.example\",\n" +
            "  \"share_info\": {\n" +
            "    \"weixin\": {\n" +
            "      \"share_type\": \"img\",\n" +
            "      \"share_img\": {\n" +
            "        \"url\": \"https://www.vendor.example/assets/a/share-img.png\",\n" +
            "        \"st\": 1,\n" +
            "        \"et\": 2000000000\n" +
            "      },\n" +
            "      \"share_url\": \"https://wap.vendor.example\",\n" +
            "      \"title\": \"加速回国，就用极速穿梭\",\n" +
            "      \"content\": \"人在海外，想听歌、追剧、看球、玩国服？用极速穿梭，畅享国内网络资源\"\n" +
            "    },\n" +
            "    \"qq\": {\n" +
            "      \"share_type\": \"url\",\n" +
            "      \"share_img\": {\n" +
            "        \"url\": \"https://www.vendor.example/assets/a/share-img.png\",\n" +
            "        \"st\": 1,\n" +
            "        \"et\": 2000000000\n" +
            "      },\n" +
            "      \"share_url\": \"https://wap.vendor.example\",\n" +
            "      \"title\": \"加速回国，就用极速穿梭\",\n" +
            "      \"content\": \"人在海外，想听歌、追剧、看球、玩国服？用极速穿梭，畅享国内网络资源\"\n" +
            "    },\n" +
            "    \"weibo\": {\n" +
            "      \"share_type\": \"url\",\n" +
            "      \"share_img\": {\n" +
            "        \"url\": \"https://www.vendor.example/assets/a/share-img.png\",\n" +
            "        \"st\": 1,\n" +
            "        \"et\": 2000000000\n" +
            "      },\n" +
            "      \"share_url\": \"https://wap.vendor.example\",\n" +
            "      \"title\": \"加速回国，就用极速穿梭。\",\n" +
            "      \"content\": \"人在海外，想听歌、追剧、看球、玩国服？用极速穿梭，畅享国内网络资源\"\n" +
            "    }\n" +
            "  },\n" +
            "  \"evaluation_interval_time\": 864000,\n" +
            "  \"evaluation\": true,\n" +
            "  \"great_comment_tips\": \"极速穿梭期待您的支持！  \",\n" +
            "  \"vip_tips\": \"续费时选择---- 标准套餐:将正常续费 高级套餐:续费高级会员后当前套餐也将升级，剩余时长将按2天普通会员=1天高级会员转换\",\n" +
            "  \"new_user_tips\": \"感谢您的使用，系统已赠送您3天标准会员~ 更多福利持续派送中\",\n" +
            "  \"free_top_tips\": [{\"text\": \"普通线路\", \"enable\": false}, {\"text\": \"高速线路\", \"enable\": false}],\n" +
            "  \"vip_top_tips\": [{\"text\": \"普通线路\", \"enable\": true}, {\"text\": \"高速线路\", \"enable\": false}],\n" +
            "  \"svip_top_tips\": [{\"text\": \"普通线路\", \"enable\": true}, {\"text\": \"高速线路\", \"enable\": true}],\n" +
            "  \"vip_desc_img\": \"https://www.vendor.example/assets/a/vip.png\",\n" +
            "  \"svip_desc_img\": \"https://www.vendor.example/assets/a/svip.png\",\n" +
            "  \"vip_game\": false,\n" +
            "  \"pingrat\": [\n" +
            "    {\n" +
            "      \"max\": 50,\n" +
            "      \"rat\": 1\n" +
            "    },\n" +
            "    {\n" +
            "      \"max\": 100,\n" +
            "      \"rat\": 1.2\n" +
            "    },\n" +
            "    {\n" +
            "      \"max\": 150,\n" +
            "      \"rat\": 1.4\n" +
            "    },\n" +
            "    {\n" +
            "      \"max\": 200,\n" +
            "      \"rat\": 1.6\n" +
            "    },\n" +
            "    {\n" +
            "      \"max\": 300,\n" +
            "      \"rat\": 1.8\n" +
            "    },\n" +
            "    {\n" +
            "      \"max\": 5000,\n" +
            "      \"rat\": 2\n" +
            "    }\n" +
            "  ],\n" +
            "  \"contact\": [\n" +
            "    {\n" +
            "      \"title\": \"QQ\",\n" +
            "      \"title_en\": \"QQ\",\n" +
            "      \"content\": 1234567890,\n" +
            "      \"copy\": 1,\n" +
            "      \"img_url\": false\n" +
            "    },\n" +
            "    {\n" +
            "      \"title\": \"微信\",\n" +
            "      \"title_en\": \"Wechat\",\n" +
            "      \"content\": \"vendor_support\",\n" +
            "      \"copy\": 1,\n" +
            "      \"img_url\": false\n" +
            "    },\n" +
            "    {\n" +
            "      \"title\": \"邮箱\",\n" +
            "      \"title_en\": \"Email\",\n" +
            "      \"content\": \"support@vendor.example\u2028\",\n" +
            "      \"copy\": 1\n" +
            "    }\n" +
            "  ]\n" +
            "}"

    /**
     * Stored under key "localconfig". Assigning null removes the key, because putString with null
     * acts as remove, so the next read falls back to configStr rather than returning null.
     */
    var localconfig by SharedPreferenceDelegates.string(configStr)

    //用户信息
    var userinfo by SharedPreferenceDelegates.string()

    /**
     * Stored under key "speedList" with no default, so it reads null until first assigned;
     * renaming this property changes its key and leaves the old stored value unreachable.
     */
    var speedList by SharedPreferenceDelegates.string()


    //当前dns
    val dnss by SharedPreferenceDelegates.string("114.114.114.114")

    //当前用户选择 通道信息
    var currentSpeedInfo by SharedPreferenceDelegates.string()

    //当前用户对使用的模式信息
    var currentModeInfo by SharedPreferenceDelegates.string()


    /**
     * As with the other delegated properties, an assignment is visible to reads at once, but the
     * disk write happens later through apply().
     */
    var pingrateObj by SharedPreferenceDelegates.string()


    //保存上次选择的列表量信息。
    var lastSpeedInfoStr  by SharedPreferenceDelegates.string()


    /**
     * Reads null until assigned, and nothing in this class generates a value, so callers must set
     * it before relying on it.
     */
    var uuid by SharedPreferenceDelegates.string()

    /**
     * Declared val, so this class only reads the key "rulesUrl" and never writes it; it stays null
     * unless a string is stored under that exact key in the same default preferences file.
     */
    val rulesUrl by SharedPreferenceDelegates.string()

    // 新用户提示是否已显示
    var isNewUser: Boolean
        get() = preferences.getBoolean("isNewUser", false)
        set(value) = preferences.edit().putBoolean("isNewUser", value).apply()


    /**
     * Each call returns a new delegate object, so every property keeps its own default while all
     * of them share the key-by-property-name rule.
     */
    private object SharedPreferenceDelegates {
        // String delegate
        fun string(defaultValue: String? = null) = object : ReadWriteProperty<SharedPreferencesUtils, String?> {
            // property.name is the Kotlin property name, so reading dnss looks up key "dnss". If
            // that key holds a non-string value, getString throws ClassCastException.
            override fun getValue(thisRef: SharedPreferencesUtils, property: KProperty<*>): String? =
                thisRef.preferences.getString(property.name, defaultValue)

            // Called only for var properties; val properties such as dnss and rulesUrl never reach
            // it.
            override fun setValue(thisRef: SharedPreferencesUtils, property: KProperty<*>, value: String?) {
                // Each assignment opens its own editor for one key, so setting two properties
                // issues two separate asynchronous writes with no atomicity between them.
                thisRef.preferences.edit().putString(property.name, value).apply()
            }
        }
    }


}
