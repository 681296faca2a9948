package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Stand-in for the game's server (and TikTok's open API) for the tests and the example.
 * In-memory state; every answer is computed from the request. The game paths take a JSON
 * object of params and answer {"code","extend","success","message","data"}; the TikTok paths
 * take form params and answer TikTok-shaped JSON.
 * Start it with [start], or `MockWebServer().apply { dispatcher = GameServer(gameId, gameKey) }`.
 */
class GameServer(private val gameId: String, private val gameKey: String) : Dispatcher() {
    private class User(val uid: String, val nick: String, val pass: String = "")

    private val gson = Gson()
    private val users = mutableMapOf<String, User>() // by account, "guest:<device>", "phone:<phone>", "third:<type>:<openid>"
    private val sessions = mutableMapOf<String, String>() // uid -> plain token
    private val smsCodes = mutableMapOf<String, String>() // phone -> last code
    private val tiktokCodes = mutableMapOf<String, String>() // auth code -> open_id
    private val tiktokTokens = mutableMapOf<String, String>() // access token -> open_id
    private val tiktokNames = mutableMapOf<String, String>() // open_id -> display name

    /** The crash text /error received last, or null. */
    @Volatile
    var lastError: String? = null
        private set

    private val balances = mutableMapOf<String, Double>()

    /** Puts money on a user's balance, the only way a "yxpay" order is paid. */
    fun addBalance(uid: String, amount: Double) {
        balances[uid] = (balances[uid] ?: 0.0) + amount
    }

    /** The last code /sms sent to [phone], or null. */
    @Synchronized
    fun lastSmsCode(phone: String): String? = smsCodes[phone]

    /** Stands for [name] approving in the TikTok app: the code the app hands back. */
    @Synchronized
    fun tiktokCode(name: String): String {
        val openId = tiktokNames.entries.find { it.value == name }?.key ?: "open-${tiktokNames.size + 1}"
        tiktokNames[openId] = name
        return UUID.randomUUID().toString().also { tiktokCodes[it] = openId }
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val body = request.body.readUtf8()
        return when (val path = url.encodedPath) {
            "/policy.html" -> page("Privacy Policy")
            "/service.html" -> page("Terms of Service")
            "/v2/oauth/token/", "/v2/oauth/revoke/", "/v2/user/info/" ->
                tiktok(path, form(body), request.getHeader("Authorization") ?: "")
            else -> game(path, JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject
                .entrySet().associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }, url.resolve("/").toString())
        }
    }

    private fun game(path: String, p: Map<String, String>, host: String): MockResponse {
        val device = p["device"] ?: ""
        return when (path) {
            "/register" -> {
                val account = p["user"] ?: ""
                val pass = p["pass"] ?: ""
                when {
                    account.isEmpty() || pass.isEmpty() || (p["verify"] ?: pass) != pass -> fail(401, "Bad account or password")
                    account in users -> fail(403, "Account already exists")
                    else -> loggedIn(newUser(account, account, pass), device, true)
                }
            }
            "/login" -> {
                val user = users[p["user"] ?: ""]
                if (user == null || user.pass.isEmpty() || user.pass != p["pass"]) fail(401, "Wrong account or password")
                else loggedIn(user, device)
            }
            "/tourist" -> {
                val known = users["guest:$device"]
                loggedIn(known ?: newUser("guest:$device", "Guest${users.size + 1}"), device, known == null)
            }
            "/sms" -> {
                val phone = p["user"] ?: ""
                if (phone.isEmpty()) fail(402, "Enter your phone number")
                else {
                    smsCodes[phone] = Random.nextInt(100000, 1000000).toString()
                    ok(mapOf("time" to 60))
                }
            }
            "/mobile" -> {
                val phone = p["user"] ?: ""
                if (p["code"] == null || smsCodes[phone] != p["code"]) fail(402, "Wrong verification code")
                else {
                    smsCodes.remove(phone)
                    val known = users["phone:$phone"]
                    loggedIn(known ?: newUser("phone:$phone", phone), device, known == null)
                }
            }
            "/third" -> {
                val type = p["type"] ?: ""
                val openId = p["openid"] ?: ""
                if (type.isEmpty() || openId.isEmpty()) fail(401, "Third-party login failed")
                else {
                    val known = users["third:$type:$openId"]
                    loggedIn(known ?: newUser("third:$type:$openId", p["nick"] ?: openId), device, known == null)
                }
            }
            "/token" -> {
                val uid = p["uid"] ?: ""
                val user = users.values.find { it.uid == uid }
                if (user == null || sessions[uid] != p["token"]) fail(400, "Login expired, log in again")
                else loggedIn(user, device)
            }
            // background requests: the game config, the unread badges of a logged-in user, the
            // analytics event tokens, crash reports (see lastError)
            "/config" -> ok(mapOf("googlePayNews" to 1, "gameBackground" to host + "bg.png", "sdkBackGround" to host + "bg.png",
                "gamePackageDes" to "New gift codes every week.", "companyInformation" to "Stand-in Games Ltd."))
            "/menuRed" -> {
                val uid = p["uid"] ?: ""
                if (sessions[uid] == null || sessions[uid] != p["token"]) fail(400, "Log in first")
                else ok(mapOf("uid" to uid, "gift" to 1, "service" to 0))
            }
            "/adjustEvents" -> ok(listOf("first_open", "sign_up", "login", "purchase").map { mapOf("name" to it, "token" to "tk_$it") })
            "/error" -> {
                lastError = p["error"]
                ok(mapOf<String, Any>())
            }
            "/api" -> ok(mapOf("protocol" to "Playing means you accept the Terms of Service and the Privacy Policy.",
                "policy" to host + "policy.html", "service" to host + "service.html"))
            // payment (a billing stand-in: nothing is paid unless a test's addBalance pays for it):
            // the channel list for an amount, an order per pay type (its mode tells the SDK how to
            // pay), the GET pages
            "/payments" -> {
                val money = p["money"]?.toDoubleOrNull() ?: 0.0
                ok(mapOf("list" to if (money <= 0) listOf<Any>() else listOf(
                    mapOf("payTypeName" to "card", "payImg" to "gopay", "payName" to "Card"),
                    mapOf("payTypeName" to "alipay", "payImg" to host + "alipay.png", "payName" to "Alipay"),
                    mapOf("payTypeName" to "web", "payImg" to host + "web.png", "payName" to "Pay in browser"),
                    mapOf("payTypeName" to "yxpay", "payImg" to host + "yxpay.png", "payName" to "Balance"),
                    mapOf("payTypeName" to "custom", "payImg" to host + "custom.png", "payName" to "Redeem code")
                )))
            }
            "/pay" -> {
                val page = host + "payPage.html?order=" + (p["order"] ?: "")
                when (p["pay"]) {
                    "card" -> ok(mapOf("mode" to "webview", "url" to page, "referer" to host))
                    "web" -> ok(mapOf("mode" to "browser", "url" to page))
                    "alipay" -> ok(mapOf("mode" to "alipay", "url" to page))
                    "yxpay" -> {
                        val money = p["money"]?.toDoubleOrNull() ?: 0.0
                        val uid = p["uid"] ?: ""
                        if ((balances[uid] ?: 0.0) < money) fail(402, "Insufficient balance")
                        else { balances[uid] = balances[uid]!! - money; ok(mapOf("mode" to "yxpay", "order" to (p["order"] ?: ""))) }
                    }
                    else -> fail(405, "Unknown payment type")
                }
            }
            "/payPage.html" -> page("Payment")
            "/bg.png" -> MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(
                ByteArrayOutputStream().also { ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()))
            "/conversion" -> page("Redeem Code") // the SDK asks for /conversion?/conversion.html&<params>
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun newUser(login: String, nick: String, pass: String = ""): User =
        User((10001 + users.size).toString(), nick, pass).also { users[login] = it }

    /** A new session for [user]; the token is encrypted for the requesting device. */
    private fun loggedIn(user: User, device: String, created: Boolean = false): MockResponse {
        val token = UUID.randomUUID().toString()
        sessions[user.uid] = token
        return ok(mapOf("token" to encrypt(token, device), "uid" to user.uid, "nick" to user.nick,
            "tips" to if (created) "Welcome, ${user.nick}" else "", "isreg" to if (created) 1 else 0))
    }

    private fun encrypt(plain: String, device: String): String {
        val key = md5(gameId + device).reversed()
        val iv = md5(gameKey).reversed().substring(12, 28)
        val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        return Base64.getEncoder().encodeToString(c.doFinal(plain.toByteArray()))
    }

    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun tiktok(path: String, p: Map<String, String>, auth: String): MockResponse = when (path) {
        "/v2/oauth/token/" -> {
            val openId = tiktokCodes.remove(p["code"] ?: "")
            if (openId == null || p["grant_type"] != "authorization_code" || p["client_key"].isNullOrEmpty())
                json(400, mapOf("error" to "invalid_grant", "error_description" to "Bad authorization code."))
            else json(200, mapOf(
                "access_token" to "act." + UUID.randomUUID(), "expires_in" to 86400, "open_id" to openId,
                "scope" to "user.info.basic", "token_type" to "Bearer"
            ).also { tiktokTokens[it["access_token"] as String] = openId })
        }
        "/v2/user/info/" -> {
            val openId = tiktokTokens[auth.removePrefix("Bearer ")]
            if (openId == null) json(401, mapOf("data" to mapOf<String, Any>(), "error" to mapOf(
                "code" to "access_token_invalid", "message" to "Bad access token.")))
            else json(200, mapOf("data" to mapOf("user" to mapOf(
                "open_id" to openId, "display_name" to tiktokNames[openId])),
                "error" to mapOf("code" to "ok", "message" to "")))
        }
        else -> {
            tiktokTokens.remove(p["token"] ?: "")
            json(200, mapOf<String, Any>())
        }
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun ok(data: Any) =
        json(200, mapOf("code" to 200, "extend" to "", "success" to true, "message" to "ok", "data" to data))

    private fun fail(code: Int, message: String) =
        json(200, mapOf("code" to code, "extend" to "", "success" to false, "message" to message))

    private fun json(status: Int, body: Any) = MockResponse().setResponseCode(status).setBody(gson.toJson(body))

    private fun page(title: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<html><body><h1>$title</h1><p>The $title of the game.</p></body></html>")

    companion object {
        /** Starts a MockWebServer on 127.0.0.1 answered by a new GameServer. */
        fun start(gameId: String, gameKey: String): Pair<MockWebServer, GameServer> {
            val game = GameServer(gameId, gameKey)
            return MockWebServer().apply { dispatcher = game; start(java.net.InetAddress.getByName("127.0.0.1"), 0) } to game
        }
    }
}
