// Stand-in for the app's backend (the API, PAY, USER and WEB hosts), which cannot be had here: one
// small HTTP server on this machine, told which host was asked by the Host header. It keeps its
// state in memory, computes each answer from it and from the request, checks each request's
// token and clock the way the app signs them, and encrypts replies with that token the way
// AES_Tool reads them. The app keeps its host names; the JVM's http.proxyHost/http.proxyPort
// (see start) point them here.
package com.seltetix.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.seltetix.io.utils.RequestTool
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

class BackendServer {
    class User(val uid: String, var uin: String?) {
        var email = ""
        var password = ""
        var viptype = 0
        var vipendtime = 0L
        val addtime = now()
        var weixin: String? = null
        var qq: String? = null
        var commented = false
        var shared = false
        fun toJson(): JSONObject = JSONObject().put("uid", uid).put("email", email).put("password", password)
            .put("viptype", if (vipendtime > now()) viptype else 0).put("vipendtime", vipendtime).put("addtime", addtime)
    }

    val users = mutableListOf<User>()
    /** Codes sent to each mailbox, the last one last. */
    val mail = mutableMapOf<String, MutableList<String>>()
    val orders = mutableMapOf<String, JSONObject>()
    val purchaseTokens = mutableMapOf<String, String>()
    /** Seconds added to this server's clock, to make a client's clock stale. */
    var clockSkew = 0L
    val requests = mutableListOf<String>()
    /** Hosts that answer with an error, as a host that is down would fail. */
    val down = mutableSetOf<String>()
    val nodes = JSONArray()
    private lateinit var server: HttpServer

    init {
        for ((i, tier) in listOf(1, 1, 2, 2).withIndex()) nodes.put(JSONObject().put("id", "${i + 1}").put("name", "线路${i + 1}")
            .put("desc", if (tier == 2) "VIP" else "普通").put("flag", listOf("hk", "jp", "us", "zz")[i]).put("flag_img", "http://web.example/flag.png")
            .put("enhost", "localhost").put("charge_type", tier).put("default_delay", 10 * (i + 1))
            .put("port", 8380 + i).put("authscheme", "aes-256-gcm").put("password", "node-secret-${i + 1}"))
    }

    /** Starts on a free port of this machine and points the JVM's HTTP proxy setting at it. */
    fun start(): BackendServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> ex.use { handle(it) } }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return this
    }

    fun stop() = server.stop(0)

    private fun clock() = now() + clockSkew

    private fun handle(ex: HttpExchange) {
        val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
        val path = ex.requestURI.rawPath
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        synchronized(requests) { requests.add("$host$path") }
        if (host in down) return ex.sendResponseHeaders(503, -1)
        val body = when {
            host.startsWith("web") -> "<html><head><title>$path</title></head><body>${q["uid"] ?: ""} $path</body></html>"
            path.endsWith("/timestamp") -> JSONObject().put("code", 200).put("data", clock()).toString()
            else -> encrypt(answer(host, path, q), q["token"] ?: "")
        }
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun encrypt(reply: JSONObject, token: String): String {
        if (token.length < 32) return reply.toString()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(token.substring(0, 16).toByteArray(), "AES"), IvParameterSpec(token.substring(16, 32).toByteArray()))
        return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(reply.toString().toByteArray())), "UTF-8")
    }

    private fun signed(q: Map<String, String>, salt: String): Boolean {
        val json = JSONObject(q - "token").put("salt", salt)
        RequestTool.getParsWithToken(json)
        return json.getString("token") == q["token"]
    }

    private fun fail(code: Int, msg: String) = JSONObject().put("code", code).put("msg", msg)
    private fun ok(data: Any?) = JSONObject().put("code", 200).put("data", data ?: JSONObject.NULL)

    private fun answer(host: String, path: String, q: Map<String, String>): JSONObject {
        val salts = when {
            path == "/user/tr" -> listOf("YOUR_SALT")
            host.startsWith("pay") -> listOf("YOUR_PAY_SALT")
            host.startsWith("user") -> listOf("YOUR_USER_SALT")
            else -> listOf("YOUR_API_SALT")
        }
        if (salts.none { signed(q, it) }) return fail(403, "签名错误")
        if (Math.abs((q["_t"]?.toLongOrNull() ?: 0) - clock()) > 60) return fail(701, "时间错误")
        val user = users.find { it.uid == q["uid"] }
        return synchronized(this) { route(path, q, user) }
    }

    private fun paid(user: User?) = user != null && user.viptype > 0 && user.vipendtime > now()

    private fun route(path: String, q: Map<String, String>, user: User?): JSONObject = when (path) {
        "/user/uinlogin" -> ok((users.find { it.uin == q["uin"] } ?: newUser(q["uin"])).toJson())
        "/user/emaillogin" -> users.find { it.email.isNotEmpty() && it.email == q["email"] && it.password == q["password"] }
            ?.let { ok(it.toJson()) } ?: fail(400, "邮箱或密码错误")
        "/user/thirdLogin" -> ok((users.find { third(it, q["platform"]) == q["openid"] }
            ?: newUser(null).also { setThird(it, q["platform"], q["openid"]) }).toJson())
        "/user/bindThird" -> if (user == null) fail(404, "用户不存在") else {
            setThird(user, q["platform"], q["openid"]); ok(user.toJson())
        }
        "/user/checkBind" -> if (user == null) fail(404, "用户不存在") else ok(JSONObject().put("weixin", user.weixin ?: JSONObject.NULL)
            .put("qq", user.qq ?: JSONObject.NULL).put("email", user.email.ifEmpty { null } ?: JSONObject.NULL))
        "/user/info" -> user?.let { ok(it.toJson()) } ?: fail(404, "用户不存在")
        "/user/sendBindEmail" -> { sendCode(q["email"]!!); ok(true) }
        "/user/bindEmail" -> when {
            user == null -> fail(404, "用户不存在")
            mail[q["email"]]?.lastOrNull() != q["code"] -> fail(400, "验证码错误")
            else -> { user.email = q["email"]!!; user.password = q["password"]!!; ok(user.toJson()) }
        }
        "/user/findPasswordEmail" -> if (users.none { it.email == q["email"] }) fail(404, "该邮箱未绑定账号") else { sendCode(q["email"]!!); ok(true) }
        "/user/findPasswordCode" -> if (mail[q["email"]]?.lastOrNull() != q["code"]) fail(400, "验证码错误") else {
            users.filter { it.email == q["email"] }.forEach { it.password = q["password"]!! }; ok(true)
        }
        "/entrance/list" -> {
            val normal = JSONArray((0 until nodes.length()).map { nodes.getJSONObject(it) }.filter { it.getInt("charge_type") == 1 }.map { public(it) })
            val vip = JSONArray((0 until nodes.length()).map { nodes.getJSONObject(it) }.filter { it.getInt("charge_type") == 2 }.map { public(it) })
            ok(JSONObject().put("vip", normal).put("svip", vip).put("list", JSONArray().put(normal).put(vip)).put("default_id", "1"))
        }
        "/entrance/speed" -> {
            val node = (0 until nodes.length()).map { nodes.getJSONObject(it) }.find { it.getString("id") == q["entranceid"] }
            when {
                node == null -> fail(404, "线路不存在")
                !paid(user) -> fail(402, "会员已过期，请续费后使用")
                node.getInt("charge_type") == 2 && user!!.viptype != 2 -> fail(403, "高级线路仅限SVIP使用")
                else -> ok(node)
            }
        }
        "/user/tr" -> if (paid(user)) ok(true) else fail(401, "您的会员已过期，连接已断开，请续费后再使用")
        "/appconfig/info" -> ok(config())
        "/user/globalNotice" -> ok(JSONObject().put("st", now() - 3600).put("et", now() + 3600).put("title", "公告")
            .put("desc", "服务维护通知").put("content", "今晚维护一小时").put("bgcolor", 1).put("weburl", "http://web.example/notice"))
        "/user/checkComment" -> ok(user != null && !user.commented)
        "/user/addComment" -> { user?.commented = true; ok(user != null) }
        "/user/checkShare" -> ok(user != null && !user.shared)
        "/user/shareDone" -> { val first = user != null && !user.shared; user?.shared = true; ok(first) }
        "/user/promoList" -> ok(JSONArray(if (user == null) emptyList() else listOf(JSONObject().put("id", 1).put("title", "新人券"))))
        "/version/info" -> ok(JSONObject().put("version", "4.2.0").put("force", false).put("title", "发现新版本").put("content", "修复已知问题")
            .put("urls", JSONArray().put(JSONObject().put("name", "立即更新").put("url", "http://web.example/download"))))
        "/app/packages" -> ok(JSONArray(listOf("41010" to 30, "41020" to 30).map { JSONObject().put("packageno", it.first).put("days", it.second) }))
        "/wx_alipay/create" -> newOrder(q, user).let { ok(JSONObject().put("payno", it.getString("payno")).put("url", "weixin://wap/pay?payno=${it.getString("payno")}")) }
        "/google_pay/prepareOrder" -> if (user == null) fail(404, "用户不存在") else ok(JSONObject().put("payno", newOrder(q, user).getString("payno")))
        "/google_pay/submit" -> {
            val order = orders[q["payno"]]
            when {
                order == null -> fail(404, "订单不存在")
                q["google_token"].isNullOrEmpty() || purchaseTokens.containsKey(q["google_token"]) -> fail(409, "购买凭证无效")
                else -> {
                    purchaseTokens[q["google_token"]!!] = order.getString("payno")
                    order.put("status", 1)
                    users.find { it.uid == order.getString("uid") }?.let { credit(it, order.getString("packageno")) }
                    ok(order)
                }
            }
        }
        "/google_pay/checkToken" -> if (purchaseTokens.containsKey(q["google_token"])) ok(true) else fail(404, "购买凭证无效")
        "/xypay/syncAndroid", "/xypay/syncGooglePlay" -> orders[q["payno"]]?.let { ok(it) } ?: fail(404, "订单不存在")
        else -> fail(404, "not found")
    }

    private fun public(node: JSONObject) = JSONObject(node.toString()).apply { remove("password"); remove("port"); remove("authscheme") }

    private fun newUser(uin: String?) = User("${10000 + users.size}", uin).also { users.add(it) }

    private fun third(user: User, platform: String?) = if (platform == "1") user.weixin else user.qq
    private fun setThird(user: User, platform: String?, openid: String?) = if (platform == "1") user.weixin = openid else user.qq = openid

    private fun sendCode(email: String) = mail.getOrPut(email) { mutableListOf() }.add("%06d".format((Math.random() * 1_000_000).toInt()))

    private fun newOrder(q: Map<String, String>, user: User?): JSONObject {
        val order = JSONObject().put("payno", "P${1000 + orders.size}").put("packageno", q["packageno"]).put("uid", user?.uid ?: "0").put("status", 0)
        orders[order.getString("payno")] = order
        return order
    }

    /** A paid package: 30 days, premium for the 4102x packages. */
    fun credit(user: User, packageNo: String) {
        user.viptype = if (packageNo.startsWith("4102")) 2 else 1
        user.vipendtime = maxOf(user.vipendtime, now()) + 30 * 86400
    }

    private fun config(): JSONObject {
        val tips = { n: Int -> JSONArray((0 until n).map { JSONObject().put("text", "特权$it").put("enable", it < n - 1) }) }
        return JSONObject().put("free_top_tips", tips(2)).put("vip_top_tips", tips(3)).put("svip_top_tips", tips(5))
            .put("vip_desc_img", "http://web.example/vip.png").put("svip_desc_img", "http://web.example/svip.png").put("vip_game", false)
            .put("vip_tips", "续费时选择高级套餐将升级").put("new_user_tips", "欢迎使用，开通会员后即可连接线路").put("evaluation", true)
            .put("evaluation_interval_time", 86400).put("great_comment_tips", "期待您的支持").put("share_info", JSONObject(
                "{\"weixin\":{\"share_type\":\"url\",\"title\":\"t\",\"content\":\"c\",\"share_url\":\"http://web.example/s\",\"share_img\":{\"url\":\"\"}}," +
                "\"qq\":{\"share_type\":\"url\",\"title\":\"t\",\"content\":\"c\",\"share_url\":\"http://web.example/s\",\"share_img\":{\"url\":\"\"}}," +
                "\"weibo\":{\"share_type\":\"img\",\"title\":\"t\",\"content\":\"c\",\"share_url\":\"\",\"share_img\":{\"url\":\"http://web.example/i.png\"}}}"))
            .put("pingrat", JSONArray().put(JSONObject().put("max", 5000).put("rat", 1)))
            .put("contact", JSONArray().put(JSONObject().put("title", "QQ").put("content", "12345").put("copy", 1))
                .put(JSONObject().put("title", "微信").put("content", "support_wx").put("copy", 1))
                .put(JSONObject().put("title", "邮箱").put("content", "support@vendor.example").put("copy", 1)))
            .put("start_img_info", JSONObject().put("st", now() - 3600).put("et", now() + 86400).put("url", "http://web.example/start.png"))
            .put("User_Policy_Url", "http://web.example/user").put("Privacy_Policy_Url", "http://web.example/privacy")
    }

    companion object {
        fun now() = System.currentTimeMillis() / 1000
    }
}
