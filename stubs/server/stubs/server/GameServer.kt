package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.RoundingMode
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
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

    private class Ticket(val id: String, val uid: String, val title: String, var answered: Boolean = false,
                         val time: Long = System.currentTimeMillis())
    private class Chat(val id: Int, val workId: String, val user: Boolean, val type: Int, val content: String,
                       val questionId: String = "", var read: Boolean = false,
                       val date: String = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))

    private val tickets = mutableListOf<Ticket>()
    private val chats = mutableListOf<Chat>()

    /** Opens a ticket of [uid]; answers its id (the chat's work id). */
    @Synchronized
    fun addTicket(uid: String, title: String): String =
        (tickets.size + 1).toString().also { tickets.add(Ticket(it, uid, title)) }

    /**
     * The agent posts [text] to ticket [workId] and so reads the user's messages; with a
     * [questionId] it is a "more questions" message (type 5).
     */
    @Synchronized
    fun agentSays(workId: String, text: String, questionId: String = "") {
        chats.filter { it.workId == workId && it.user }.forEach { it.read = true }
        tickets.find { it.id == workId }?.answered = true
        chats.add(Chat(chats.size + 1, workId, false, if (questionId.isEmpty()) 1 else 5, text, questionId))
    }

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

    // Gift bag: the gifts offered to every user; their codes by "uid:giftId".
    private class Gift(val id: String, val name: String, val info: String)
    private val gifts = mutableListOf<Gift>()
    private val giftCodes = mutableMapOf<String, String>()

    /** Offers a gift to every user; returns its id. */
    @Synchronized
    fun addGift(name: String, info: String): String = (gifts.size + 1).toString().also { gifts += Gift(it, name, info) }

    // Charge: the account types and their items ("" pay_id = a custom amount), USD rates,
    // uploaded screenshots by URL and the params of every accepted /payAddNew.
    private class PayItem(val pay_id: String, val name: String, val money: String)
    private class PayType(val name: String, val currency: String, val transfer_id: String, val moneyList: List<PayItem>)
    private val payTypes = listOf(
        PayType("Game coins", "TWD", "1", listOf(PayItem("11", "60 coins", "30"), PayItem("12", "300 coins", "150"),
            PayItem("", "Custom amount", "Enter amount"))),
        PayType("VIP card", "USD", "2", listOf(PayItem("21", "Monthly card", "5"))))
    private val usdRates = mapOf("TWD" to "0.031", "USD" to "1")
    private val uploads = mutableMapOf<String, ByteArray>()
    private val charges = mutableListOf<Map<String, String>>()

    /** The bytes uploaded under [url], or null. */
    @Synchronized
    fun uploaded(url: String): ByteArray? = uploads[url]

    /** The params of every accepted charge request, oldest first. */
    @Synchronized
    fun charges(): List<Map<String, String>> = charges.toList()

    /** Keeps the first file part of a multipart upload in memory and answers its URL. */
    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
        val bytes = boundary?.let { b -> MultipartReader(request.body, b).use { it.nextPart()?.body?.readByteArray() } }
        if (bytes == null || bytes.isEmpty()) return fail(402, "No file uploaded")
        val url = request.requestUrl!!.resolve("/uploads/${uploads.size + 1}")!!.toString()
        uploads[url] = bytes
        return ok(mapOf("url" to url))
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (url.encodedPath == "/upload") return upload(request) // multipart, not JSON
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
            // Profile: account and password of the logged-in user; a changed password ends the session.
            "/editPwdInfo" -> userOf(p)?.let { ok(mapOf("info" to mapOf("nick" to it.nick, "issetPwd" to if (it.pass.isEmpty()) "0" else "1"))) }
                ?: fail(400, "Login expired, log in again")
            "/editAccount" -> {
                val user = userOf(p)
                val account = p["nick"] ?: ""
                when {
                    user == null -> fail(400, "Login expired, log in again")
                    account.isEmpty() -> fail(402, "Enter the new account name")
                    account in users -> fail(403, "Account already exists")
                    user.pass.isEmpty() || user.pass != p["pwd"] -> fail(401, "Wrong password")
                    else -> {
                        // The old account name is freed; guest, phone and third-party logins stay.
                        users.entries.removeIf { ':' !in it.key && it.value === user }
                        users[account] = replace(user, User(user.uid, account, user.pass))
                        ok(mapOf<String, Any>())
                    }
                }
            }
            "/editPwd" -> {
                val user = userOf(p)
                val pass = p["new_pass"] ?: ""
                when {
                    user == null -> fail(400, "Login expired, log in again")
                    pass.isEmpty() || p["q_pass"] != pass -> fail(402, "Enter the new password twice")
                    user.pass.isNotEmpty() && user.pass != p["old_pass"] -> fail(401, "Wrong old password")
                    else -> {
                        // A guest, phone or third-party user can then log in under the nick they were given.
                        users.putIfAbsent(user.nick, replace(user, User(user.uid, user.nick, pass)))
                        sessions.remove(user.uid)
                        ok(mapOf<String, Any>())
                    }
                }
            }
            // Gift bag: the gift list, the banners of the gift page and a gift's code.
            "/package" -> userOf(p)?.let { user ->
                ok(mapOf("gift" to gifts, "user" to mapOf("yz" to gifts.count { "${user.uid}:${it.id}" !in giftCodes }, "vip" to 0)))
            } ?: fail(400, "Login expired, log in again")
            "/packageGameBanner" -> ok(mapOf("list" to listOf(
                mapOf("title" to "Welcome pack", "type" to "webview", "url" to host + "service.html"),
                mapOf("title" to "Events", "type" to "web", "url" to host + "policy.html"),
                mapOf("title" to "Download the app", "type" to "app", "url" to "https://play.google.com/store/apps/details?id=$gameId"))))
            "/gift" -> {
                val user = userOf(p)
                val gift = gifts.find { it.id == p["id"] }
                when {
                    user == null -> fail(400, "Login expired, log in again")
                    gift == null -> fail(404, "No such gift")
                    else -> ok(mapOf("content" to gift.info, "explain" to "Enter the code in the game's gift menu.",
                        "code" to giftCodes.getOrPut("${user.uid}:${gift.id}") { md5(user.uid + gift.id + gameKey).take(10).uppercase() }))
                }
            }
            // Charge: the items for the logged-in user, a custom amount in USD, a charge request.
            "/payMain" -> if (userOf(p) == null) fail(400, "Login expired, log in again") else ok(mapOf("info" to mapOf(
                "des" to "Choose the items, attach a screenshot of your payment and submit. The coins arrive once it is checked.",
                "accountTypeList" to payTypes)))
            "/payRate" -> {
                val money = p["money"]?.toBigDecimalOrNull()
                val rate = usdRates[p["currency"]]?.toBigDecimal()
                if (money == null || money.signum() <= 0 || rate == null) fail(402, "Enter a valid amount")
                else ok(mapOf("info" to mapOf("usdMoney" to (money * rate).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    "currencyUsd" to "USD")))
            }
            "/payAddNew" -> {
                val user = userOf(p)
                val ids = payTypes.find { it.transfer_id == p["transfer_id"] }?.moneyList?.map { it.pay_id }?.minus("")
                val payId = p["pay_id"] ?: ""
                val pics = (p["pic"] ?: "").split(",").filter { it.isNotEmpty() }
                when {
                    user == null -> fail(400, "Login expired, log in again")
                    ids == null -> fail(402, "Choose an account type")
                    payId == "-1" && (p["money"]?.toBigDecimalOrNull()?.signum() ?: 0) <= 0 -> fail(402, "Enter the amount")
                    payId != "-1" && payId.split(",").any { it.substringBefore(':') !in ids ||
                        (it.substringAfter(':', "").toIntOrNull() ?: 0) < 1 } -> fail(402, "Choose the items")
                    pics.isEmpty() || pics.any { it !in uploads } -> fail(402, "Attach a screenshot of your payment")
                    else -> {
                        charges += p
                        ok(mapOf("id" to charges.size))
                    }
                }
            }
            // Service centre and ticket history
            "/serviceMainList" -> userOf(p)?.let { ok(serviceCentre(it, host)) } ?: fail(400, "Login expired, log in again")
            "/serviceMainListNew" -> ok(serviceCentre(null, host))
            "/serviceWorkOrderList" -> userOf(p)?.let { user ->
                val page = p["page"]?.toIntOrNull() ?: 1
                ok(mapOf("list" to tickets.filter { it.uid == user.uid }.reversed().drop((page - 1) * 10).take(10).map {
                    mapOf("id" to it.id, "title" to it.title, "state" to if (it.answered) "Answered" else "Waiting for reply",
                        "time" to SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(it.time)))
                }))
            } ?: fail(400, "Login expired, log in again")
            // FAQ
            "/serviceQuestionList", "/serviceQuestionSearch", "/serviceQuestionInfo", "/serviceQuestionInfoOperate",
            "/serviceMoreQuestion" -> faq(path, p)
            // the online chat of a ticket (work_id) of the logged-in user: history (the newest 20,
            // or the 20 before chat_id), new messages (after chat_id), the header, send (the agent
            // answers at once and reads the earlier messages), the read flags of chat_ids (comma
            // separated)
            "/serviceWorkOrderChat", "/serviceWorkOrderChatNew", "/serviceWorkOrderChatInfo",
            "/serviceWorkOrderChatAdd", "/serviceWorkOrderChatRead" -> {
                val uid = p["uid"] ?: ""
                val ticket = tickets.find { it.id == p["work_id"] && it.uid == uid }
                val chatId = p["chat_id"]?.toIntOrNull()
                val mine = chats.filter { it.workId == ticket?.id }
                when {
                    sessions[uid] == null || sessions[uid] != p["token"] -> fail(400, "Log in first")
                    ticket == null -> fail(404, "No such ticket")
                    path == "/serviceWorkOrderChat" -> chatPage(ticket, mine.filter { chatId == null || it.id < chatId }.takeLast(20), host)
                    path == "/serviceWorkOrderChatNew" -> chatPage(ticket, mine.filter { it.id > (chatId ?: 0) }, host)
                    path == "/serviceWorkOrderChatInfo" -> ok(ticketInfo(ticket))
                    path == "/serviceWorkOrderChatRead" -> {
                        val ids = (p["chat_ids"] ?: "").split(',')
                        ok(mine.filter { it.read && it.id.toString() in ids }.associate { it.id.toString() to "Read" })
                    }
                    (p["content"] ?: "").isBlank() -> fail(402, "Enter a message")
                    else -> {
                        mine.filter { it.user }.forEach { it.read = true }
                        val sent = Chat(chats.size + 1, ticket.id, true, p["type"]?.toIntOrNull() ?: 1, p["content"]!!)
                        chats.add(sent)
                        ticket.answered = true
                        chats.add(Chat(chats.size + 1, ticket.id, false, 1, "We received: " + sent.content))
                        ok(mapOf("chatId" to sent.id.toString(), "type" to sent.type, "content" to sent.content, "dateStr" to sent.date))
                    }
                }
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** The user whose uid and live token the request carries, or null. */
    private fun userOf(p: Map<String, String>): User? =
        users.values.find { it.uid == p["uid"] && sessions[it.uid] != null && sessions[it.uid] == p["token"] }

    /** Puts [new] wherever [old] is stored. */
    private fun replace(old: User, new: User): User = new.also { users.replaceAll { _, u -> if (u === old) new else u } }
    // Service centre and ticket history

    /** The banner and the rows; the personal row "1" (tickets, unread while one waits) only for [user]. */
    private fun serviceCentre(user: User?, host: String): Map<String, Any> {
        fun row(id: String, name: String, description: String, unread: Boolean = false) = mapOf("id" to id,
            "name" to name, "description" to description, "images" to "${host}service/$id.png", "isOnMessage" to unread)
        val rows = listOf(row("2", "FAQ", "Answers to common questions"),
            row("3", "Community", "https://www.example.com/community"),
            row("4", "Player group", "Group ID 80080080"),
            row("5", "Service email", "service@example.com"))
        val mine = user?.let { u -> row("1", "My tickets", "Your questions and our replies",
            tickets.any { it.uid == u.uid && !it.answered }) }
        return mapOf("banner" to mapOf("images" to "${host}service/banner.png"), "list" to listOfNotNull(mine) + rows)
    }
    private fun ticketInfo(t: Ticket) = mapOf("content" to t.title, "media" to listOf<String>(), "status" to if (t.answered) 1 else 0,
        "queueContent" to if (t.answered) "" else "You are number 1 in the queue.")

    private fun chatPage(t: Ticket, list: List<Chat>, host: String) = ok(mapOf("dataTime" to 3, "info" to ticketInfo(t), "list" to list.map {
        mapOf("chatId" to it.id.toString(), "type" to it.type, "content" to it.content, "title" to it.content,
            "description" to if (it.type == 5) "Tap to see related questions" else "", "questionId" to it.questionId,
            "serviceNick" to if (it.user) "" else "Agent", "avatarImages" to if (it.user) "" else host + "bg.png",
            "dateStr" to it.date, "isOnUserId" to it.user, "read" to if (it.read) "1" else "0",
            "readContent" to if (it.read) "Read" else "Unread")
    }))

    private fun newUser(login: String, nick: String, pass: String = ""): User =
        User((10001 + users.size).toString(), nick, pass).also { users[login] = it }

    // FAQ: 25 fixed questions, 10 a page; votes by "uid:question id" -> "1" helpful / "2" not;
    // a question's related questions (the chat's "more" messages) are the others on its topic
    private val faqTopics = listOf("log in", "reset the password", "bind a phone", "recharge", "claim a gift pack")
    private val questions = (1..25).map { n -> faqTopics[(n - 1) % faqTopics.size].let { t ->
        mapOf("question_id" to "$n", "title" to "FAQ $n: how to $t", "description" to "Steps to $t.",
            "content" to "<p>To <b>$t</b>, open the user centre and follow the steps.</p>") } }
    private val votes = mutableMapOf<String, String>()

    private fun faq(path: String, p: Map<String, String>): MockResponse {
        val q = questions.find { it["question_id"] == p["question_id"] }
        val key = "${userOf(p)?.uid}:${p["question_id"]}"
        return when (path) {
            "/serviceQuestionList" -> ok(mapOf("list" to questions.drop(((p["page"]?.toIntOrNull() ?: 1) - 1) * 10).take(10)
                .map { it - "content" }))
            "/serviceMoreQuestion" -> ok(mapOf("list" to questions.filter { q != null && it !== q && it["description"] == q["description"] }
                .map { it - "content" - "description" }))
            "/serviceQuestionSearch" -> ok(mapOf("list" to questions.filter {
                it["title"]!!.contains(p["search"] ?: "", ignoreCase = true) }.map { it - "content" - "description" }))
            "/serviceQuestionInfo" -> if (q == null) fail(404, "Question not found")
                else ok(mapOf("info" to q + ("types" to (votes[key] ?: "0"))))
            else -> when {
                q == null -> fail(404, "Question not found")
                userOf(p) == null -> fail(400, "Login expired, log in again")
                p["types"] != "1" && p["types"] != "2" -> fail(402, "Bad vote")
                key in votes -> fail(403, "You have already voted")
                else -> ok(mapOf<String, Any>()).also { votes[key] = p["types"]!! }
            }
        }
    }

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
            // Only the code, grant type and client key are checked, where TikTok's token endpoint
            // also requires the client secret; the success answer below also lacks the refresh
            // token and its expiry that TikTok returns.
            if (openId == null || p["grant_type"] != "authorization_code" || p["client_key"].isNullOrEmpty())
                json(400, mapOf("error" to "invalid_grant", "error_description" to "Bad authorization code."))
            else json(200, mapOf(
                "access_token" to "act." + UUID.randomUUID(), "expires_in" to 86400, "open_id" to openId,
                "scope" to "user.info.basic", "token_type" to "Bearer"
            ).also { tiktokTokens[it["access_token"] as String] = openId })
        }
        "/v2/user/info/" -> {
            // The fields parameter is ignored and open_id and display_name are always answered,
            // where TikTok's user info endpoint requires fields and returns only those asked for.
            val openId = tiktokTokens[auth.removePrefix("Bearer ")]
            if (openId == null) json(401, mapOf("data" to mapOf<String, Any>(), "error" to mapOf(
                "code" to "access_token_invalid", "message" to "Bad access token.")))
            else json(200, mapOf("data" to mapOf("user" to mapOf(
                "open_id" to openId, "display_name" to tiktokNames[openId])),
                "error" to mapOf("code" to "ok", "message" to "")))
        }
        else -> {
            // Revokes by the token alone; the client key and secret that TikTok's revoke call also
            // takes are ignored here.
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
