// Stands in for the clinic's HTTP server (JSON API + server-sent events), in memory from a seed file,
// for the start command and the tests.
package com.sytetro.clinic.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors

private val STREAM = Any()
private val OK = mapOf("ok" to true)
private val CONFIRMED = setOf("confirmed", "arrived", "in_consultation", "completed")
private val STATUSES = CONFIRMED + "pending" + "cancelled"
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

class ClinicServer(seedFile: File) {
    private class Fail(val code: Int, msg: String) : Exception(msg)
    private class Raw(val type: String, val bytes: ByteArray)
    private class Settings(
        val doctorSignupEnabled: Boolean, val doctorSignupCodeRequired: Boolean, val practiceCode: String?,
        val defaultCapacity: Int, val defaultWalkinReserved: Int,
    )
    private class Office(val address: String?, val latitude: Double?, val longitude: Double?)
    private class Tpl(val weekday: Int, val start: String, val end: String, val enabled: Boolean)
    private class User(
        val id: Long, val role: String, val full_name: String, val email: String, val phone: String?, val password: String,
        val address: String?, val birth_date: String?, val gender: String?, var language: String? = null,
    )
    private class Appt(
        val id: Long, val doctor_id: Long, val patient_id: Long, val day: Long, val slot_start: String, val slot_end: String,
        var status: String,
    )
    private class Doc(val id: Long, val patient_id: Long, val mime_type: String, val original_name: String, val base64: String)
    private class Msg(val id: Long, val sender_id: Long, val receiver_id: Long, val body: String, val created_at: String, var read: Boolean)
    private class Day(
        val start: String, val end: String, val status: String, val capacityTotal: Int, val walkinReserved: Int, val blockedFrom: String?,
    )
    private class Seed(
        val settings: Settings, val office: Office, val schedule: List<Tpl>, val users: List<User>, val appointments: List<Appt>,
        val documents: List<Doc>, val messages: List<JsonObject>,
    )
    private class Call(val user: User?, val p: List<String>, val query: Map<String, String>, val b: JsonObject) {
        val me get() = user ?: throw Fail(401, "Not authenticated")
        fun q(k: String) = query[k] ?: throw Fail(400, "$k is required")
        fun id(i: Int) = p[i].toLong()
    }
    private class Route(val method: String, val path: Regex, val open: Boolean, val fn: (Call) -> Any)

    private val byTime = compareBy<Appt>({ it.day }, { it.slot_start })

    private fun JsonObject.s(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
    private fun JsonObject.b(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asBoolean == true
    private fun JsonObject.i(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asInt
    private fun JsonObject.need(k: String) = s(k) ?: throw Fail(400, "$k is required")
    private fun r(method: String, path: String, open: Boolean = false, fn: (Call) -> Any) = Route(method, Regex(path), open, fn)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val today = LocalDate.now()
    private val seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    private val settings = seed.settings
    private var office = seed.office
    private var schedule = seed.schedule
    private val users = LinkedHashMap(seed.users.associateBy { it.id })
    private val appts = seed.appointments
    private val docs = seed.documents
    private val msgs = seed.messages.map { "${today.plusDays(it["day"].asLong)} ${it["time"].asString}:00" to it }.sortedBy { it.first }
        .mapIndexed { n, (at, m) -> Msg(n + 1L, m["sender_id"].asLong, m["receiver_id"].asLong, m["body"].asString, at, m.b("read")) }
        .toMutableList()
    private val overrides = mutableMapOf<LocalDate, Day>()
    private val sessions = mutableMapOf<String, Pair<String, Long>>()
    private val archived = mutableSetOf<Pair<Long, Long>>()
    private val clients = mutableListOf<OutputStream>()
    private val pool = Executors.newCachedThreadPool()
    private var server: HttpServer? = null

    val baseUrl get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.executor = pool
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        pool.shutdownNow()
    }

    private val routes = listOf(
        r("POST", "auth/login", true) { c ->
            val e = c.b.s("email") ?: ""
            val u = users.values.firstOrNull { it.email.equals(e, true) || it.phone == e }
            if (u == null || u.password != c.b.s("password")) throw Fail(401, "Invalid email or password")
            login(u)
        },
        r("POST", "auth/logout") { c -> sessions.values.removeIf { it.first == c.b.s("refresh_token") }; OK },
        r("GET", "auth/signup-config", true) {
            mapOf("doctorSignupEnabled" to settings.doctorSignupEnabled, "doctorSignupCodeRequired" to settings.doctorSignupCodeRequired)
        },
        r("POST", "auth/register-doctor", true, ::register),
        r("PUT", "me/language") { c -> c.me.language = c.b.need("language"); OK },
        r("GET", "doctor/appointments") { c ->
            val range = LocalDate.parse(c.q("from"))..LocalDate.parse(c.q("to"))
            val mine = appts.filter { it.doctor_id == c.me.id && dateOf(it) in range }
            mapOf("appointments" to mine.sortedWith(byTime).map(::dto))
        },
        r("GET", "doctor/office") { office },
        r("PUT", "doctor/office") { c -> gson.fromJson(c.b, Office::class.java).also { c.b.need("address"); office = it } },
        r("GET", "doctor/patients") { c ->
            mapOf("patients" to users.values.filter { u ->
                u.role == "patient" && c.query.all { (k, v) ->
                    when (k) {
                        "name" -> u.full_name.contains(v, true)
                        "phone" -> u.phone?.contains(v) == true
                        "email" -> u.email.contains(v, true)
                        "address" -> u.address?.contains(v, true) == true
                        "birth_date" -> u.birth_date == v
                        else -> true
                    }
                }
            }.map(::patientDto))
        },
        r("GET", "doctor/patients/(\\d+)") { c -> patientDto(patient(c.id(0))) },
        r("GET", "doctor/patients/(\\d+)/appointments") { c ->
            val id = patient(c.id(0)).id
            mapOf("appointments" to appts.filter { it.patient_id == id }.sortedWith(byTime.reversed()).map(::dto))
        },
        r("GET", "doctor/patients/(\\d+)/documents") { c ->
            val id = patient(c.id(0)).id
            docs.filter { it.patient_id == id }.map { mapOf("id" to it.id, "mime_type" to it.mime_type, "original_name" to it.original_name) }
        },
        r("GET", "documents/(\\d+)/download") { c ->
            val d = docs.firstOrNull { it.id == c.id(0) } ?: throw Fail(404, "Document not found")
            Raw(d.mime_type, Base64.getDecoder().decode(d.base64))
        },
        r("GET", "doctor/schedule") { mapOf("schedule" to schedule) },
        r("PUT", "doctor/schedule") { c ->
            val list = gson.fromJson(c.b["schedule"], Array<Tpl>::class.java).toList()
            list.forEach { require(LocalTime.parse(it.start) < LocalTime.parse(it.end)) { "Invalid schedule entry" } }
            schedule = list
            mapOf("schedule" to schedule)
        },
        r("GET", "doctor/days") { c ->
            val to = LocalDate.parse(c.q("to"))
            val all = generateSequence(LocalDate.parse(c.q("from"))) { it.plusDays(1) }.takeWhile { it <= to }
            mapOf("days" to all.filter { day(it).status == "open" }.map { mapOf("date" to "$it") }.toList())
        },
        r("GET", "doctor/days/([^/]+)") { c -> dayView(c.me, LocalDate.parse(c.p[0])) },
        r("PUT", "doctor/days/([^/]+)") { c ->
            val d = LocalDate.parse(c.p[0])
            val cur = day(d)
            val b = c.b
            val n = Day(
                b.s("start") ?: cur.start, b.s("end") ?: cur.end, b.s("status") ?: cur.status,
                b.i("capacityTotal") ?: cur.capacityTotal, b.i("walkinReserved") ?: cur.walkinReserved, b.s("blockedFrom"),
            )
            require(n.status == "open" || n.status == "closed") { "status must be open or closed" }
            n.blockedFrom?.let(LocalTime::parse)
            val ok = LocalTime.parse(n.start) < LocalTime.parse(n.end) && n.capacityTotal > 0 && n.walkinReserved in 0..n.capacityTotal
            require(ok) { "Invalid day settings" }
            overrides[d] = n
            dayView(c.me, d)
        },
        r("POST", "doctor/days/([^/]+)/cancel-after") { c ->
            val d = LocalDate.parse(c.p[0])
            val t = LocalTime.parse(c.b.need("time"))
            val hit = dayAppts(c.me, d).filter { LocalTime.parse(it.slot_start) >= t }
            hit.forEach { it.status = "cancelled" }
            mapOf("cancelled" to hit.size)
        },
        r("PUT", "appointments/(\\d+)/status") { c -> setStatus(c.id(0), c.b.need("status")) },
        r("POST", "appointments/(\\d+)/confirm") { c -> setStatus(c.id(0), "confirmed") },
        r("POST", "appointments/(\\d+)/cancel") { c -> setStatus(c.id(0), "cancelled") },
        r("GET", "conversations") { c ->
            val me = c.me.id
            val byOther = msgs.filter { it.sender_id == me || it.receiver_id == me }
                .groupBy { if (it.sender_id == me) it.receiver_id else it.sender_id }.filterKeys { (me to it) !in archived }
            mapOf("conversations" to byOther.entries.sortedByDescending { it.value.last().id }.map { (o, ms) ->
                mapOf(
                    "other" to mapOf("id" to o, "name" to users[o]?.full_name, "role" to users[o]?.role),
                    "last_message" to msgDto(ms.last()),
                    "unread" to ms.count { it.sender_id == o && !it.read },
                )
            })
        },
        r("GET", "conversations/(\\d+)/messages") { c ->
            val (me, o) = c.me.id to c.id(0)
            val thread = msgs.filter { it.sender_id == me && it.receiver_id == o || it.sender_id == o && it.receiver_id == me }
            thread.forEach { if (it.sender_id == o) it.read = true }
            mapOf("messages" to thread.map(::msgDto))
        },
        r("POST", "conversations/(\\d+)/archive") { c -> archived += c.me.id to c.id(0); OK },
        r("POST", "messages") { c ->
            val to = c.b["receiver_id"]?.asLong ?: throw Fail(400, "receiver_id is required")
            if (to !in users) throw Fail(404, "Receiver not found")
            val m = Msg(msgs.size + 1L, c.me.id, to, c.b.need("body"), LocalDateTime.now().format(STAMP), false)
            msgs += m
            archived -= c.me.id to to
            archived -= to to c.me.id
            val event = "event: message\ndata: ${gson.toJson(msgDto(m))}\n\n".toByteArray()
            clients.removeIf { runCatching { it.write(event); it.flush() }.isFailure }
            msgDto(m)
        },
        r("GET", "messages/stream") { STREAM },
    )

    private fun handle(ex: HttpExchange) {
        val (code, out) = try {
            synchronized(this) { 200 to dispatch(ex) }
        } catch (f: Fail) {
            f.code to mapOf("error" to f.message)
        } catch (e: Exception) {
            400 to mapOf("error" to (e.message ?: "Bad request"))
        }
        try {
            when (out) {
                STREAM -> {
                    ex.responseHeaders.add("Content-Type", "text/event-stream")
                    ex.responseHeaders.add("Cache-Control", "no-cache")
                    ex.sendResponseHeaders(200, 0)
                    ex.responseBody.flush()
                    synchronized(this) { clients += ex.responseBody }
                }
                is Raw -> send(ex, code, out.type, out.bytes)
                else -> send(ex, code, "application/json; charset=utf-8", gson.toJson(out).toByteArray())
            }
        } catch (e: IOException) {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange): Any {
        val path = ex.requestURI.path.trim('/')
        var match: MatchResult? = null
        val route = routes.firstOrNull { it.method == ex.requestMethod && it.path.matchEntire(path)?.also { match = it } != null }
            ?: throw Fail(404, "Not found")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val user = token?.let { sessions[it] }?.let { users[it.second] }
        if (!route.open && user == null) throw Fail(401, "Not authenticated")
        val dec = { s: String -> URLDecoder.decode(s, Charsets.UTF_8) }
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { dec(it.substringBefore("=")) to dec(it.substringAfter("=", "")) }
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else runCatching { JsonParser.parseString(text).asJsonObject }
            .getOrElse { throw Fail(400, "Invalid JSON body") }
        return route.fn(Call(user, match!!.groupValues.drop(1), query, body))
    }

    private fun login(u: User): Any {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        sessions[access] = refresh to u.id
        return mapOf("access_token" to access, "refresh_token" to refresh, "user_id" to u.id, "role" to u.role)
    }

    private fun register(c: Call): Any {
        if (!settings.doctorSignupEnabled) throw Fail(403, "Doctor signup is disabled")
        if (settings.doctorSignupCodeRequired && c.b.s("practiceCode") != settings.practiceCode) {
            throw Fail(400, "Practice code is missing or wrong")
        }
        val email = c.b.need("email")
        val phone = c.b.need("phone")
        if (users.values.any { it.email.equals(email, true) || it.phone == phone }) throw Fail(409, "Email or phone already in use")
        val name = "${c.b.need("firstName")} ${c.b.need("lastName")}"
        val u = User(users.keys.max() + 1, "doctor", name, email, phone, c.b.need("password"), null, null, c.b.s("gender"))
        users[u.id] = u
        return login(u)
    }

    private fun dateOf(a: Appt) = today.plusDays(a.day)

    private fun patient(id: Long) = users[id]?.takeIf { it.role == "patient" } ?: throw Fail(404, "Patient not found")

    private fun patientDto(u: User) = mapOf(
        "id" to u.id, "full_name" to u.full_name, "email" to u.email, "phone" to u.phone,
        "address" to u.address, "birth_date" to u.birth_date, "gender" to u.gender,
    )

    private fun dto(a: Appt) = mapOf(
        "id" to a.id, "patient_id" to a.patient_id, "patient_name" to users[a.patient_id]?.full_name,
        "patient_phone" to users[a.patient_id]?.phone, "date" to "${dateOf(a)}", "slot_start" to a.slot_start,
        "slot_end" to a.slot_end, "status" to a.status,
    )

    private fun msgDto(m: Msg) = mapOf("id" to m.id, "sender_id" to m.sender_id, "body" to m.body, "created_at" to m.created_at)

    private fun setStatus(id: Long, status: String): Any {
        if (status !in STATUSES) throw Fail(400, "Unknown status: $status")
        val a = appts.firstOrNull { it.id == id } ?: throw Fail(404, "Appointment not found")
        a.status = status
        return dto(a)
    }

    private fun day(d: LocalDate): Day {
        val t = schedule.firstOrNull { it.weekday == d.dayOfWeek.value } ?: Tpl(0, "08:00", "12:00", false)
        val status = if (t.enabled) "open" else "closed"
        return overrides[d] ?: Day(t.start, t.end, status, settings.defaultCapacity, settings.defaultWalkinReserved, null)
    }

    private fun dayAppts(me: User, d: LocalDate) = appts.filter { it.doctor_id == me.id && dateOf(it) == d && it.status != "cancelled" }

    private fun dayView(me: User, d: LocalDate): Any {
        val day = day(d)
        val start = LocalTime.parse(day.start)
        val len = ChronoUnit.MINUTES.between(start, LocalTime.parse(day.end))
        val cap = day.capacityTotal
        val block = day.blockedFrom?.let(LocalTime::parse)
        val booked = dayAppts(me, d)
        var online = 0
        var walkin = 0
        val slots = if (day.status != "open") emptyList() else (0 until cap).map { i ->
            val a = start.plusMinutes(len * i / cap)
            val e = start.plusMinutes(len * (i + 1) / cap)
            val isWalkin = i >= cap - day.walkinReserved
            val here = booked.filter { LocalTime.parse(it.slot_start).let { t -> t >= a && t < e } }
            val n = here.count { it.status in CONFIRMED }
            if (isWalkin) walkin += n else online += n
            val refs = here.map {
                val u = users[it.patient_id]
                mapOf("id" to it.patient_id, "name" to u?.full_name, "phone" to u?.phone, "status" to it.status, "appointmentId" to it.id)
            }
            val status = when {
                refs.isNotEmpty() -> "booked"
                block != null && a >= block -> "blocked"
                isWalkin -> "walkin"
                else -> "free"
            }
            mapOf(
                "start" to "$a", "end" to "$e", "status" to status, "bookedCount" to refs.size,
                "patient" to refs.firstOrNull(), "patients" to refs,
            )
        }
        return mapOf(
            "date" to "$d", "start" to day.start, "end" to day.end, "status" to day.status, "capacityTotal" to cap,
            "walkinReserved" to day.walkinReserved, "blockedFrom" to day.blockedFrom, "onlineCapacity" to cap - day.walkinReserved,
            "confirmedOnline" to online, "confirmedWalkin" to walkin, "slots" to slots,
        )
    }
}
