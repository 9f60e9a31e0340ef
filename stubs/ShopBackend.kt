/*
 * Stand-in for the shop's backend (www.shop.example, www.mall.example), which can't be had here:
 * an HTTPS server on 127.0.0.1:443 that answers UserApiService's calls. stubs/hosts points both
 * names here; the build's target/stub.p12 holds the TLS key. SMS codes are not sent: GET
 * /sms?mobile=N reads the last one "sent" to N. WeChat's sign-in is not rebuilt: any non-empty
 * code stands for one WeChat user.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Routes every request through answer, which reads form fields from the query string, or from the
 * body when there is none, and picks a reply by path; plain strings are sent as they are, and
 * anything else goes out as Gson JSON. Codes that getMobileCode stores in outbox per number are
 * what loginMobile compares against. userid numbers are given out in first-login order, and appPay
 * signs its sorted fields with a key drawn at startup.
 */
object ShopBackend {
    private val random = SecureRandom()
    private val outbox = ConcurrentHashMap<String, String>()
    private val userIds = ConcurrentHashMap<String, Int>()
    private val appId = "wx" + hex(8)
    private val partnerId = hex(5)
    private val payKey = hex(16)

    @JvmStatic
    fun main(args: Array<String>) = start()

    /** Starts the server once per JVM: Robolectric's sandboxes share the system property. */
    @Synchronized
    fun start() {
        if (System.setProperty("stubs.backend", "started") != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(keyManagers.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") {
            try {
                answer(it)
            } finally {
                it.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery ?: exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = query.split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val mobile = form["mobile"].orEmpty()
        val code = form["code"].orEmpty()
        val orderNo = form["orderNo"].orEmpty()
        val reply: Any? = when (exchange.requestURI.path) {
            "/sms" -> outbox[mobile]
            "/cgi/user/getMobileCode" -> if (!mobile.matches(Regex("\\d{11}"))) failed("手机号格式不正确") else {
                outbox[mobile] = "%06d".format(random.nextInt(1_000_000))
                mapOf("code" to "200", "msg" to "验证码已发送")
            }
            "/cgi/user/loginMobile" -> if (code.isNotEmpty() && outbox[mobile] == code) login(mobile) else failed("验证码错误")
            "/cgi/user/loginApp" -> if (code.isEmpty()) failed("微信授权失败") else login("wechat")
            "/cgi/user/appPay" -> if (orderNo.isEmpty()) failed("订单号不能为空") else {
                val order = sortedMapOf("appid" to appId, "partnerid" to partnerId, "prepayid" to "wx" + md5(orderNo),
                    "package" to "Sign=WXPay", "noncestr" to hex(16), "timestamp" to "${System.currentTimeMillis() / 1000}")
                val sign = md5(order.entries.joinToString("&") + "&key=$payKey").uppercase()
                order + mapOf("sign" to sign, "code" to "200", "msg" to "下单成功")
            }
            else -> null
        }
        val body = (reply as? String ?: Gson().toJson(reply)).toByteArray()
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun login(user: String) = mapOf("code" to "200", "msg" to "登录成功",
        "rs" to mapOf("webToken" to hex(16), "userid" to userIds.computeIfAbsent(user) { userIds.size + 1 }))

    private fun failed(msg: String) = mapOf("code" to "404", "msg" to msg)

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
