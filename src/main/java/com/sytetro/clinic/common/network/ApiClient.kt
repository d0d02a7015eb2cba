package com.sytetro.clinic.common.network

import android.content.Context
import com.google.gson.JsonParser
import com.sytetro.clinic.common.session.AppLocale
import com.sytetro.clinic.common.session.Session
import com.sytetro.clinic.common.session.SessionManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

fun AuthResponse.toSession() = Session(access_token, refresh_token, user_id)

/** Builds the clinic server's API for the saved server address, with the session's token. */
object ApiClient {
    private const val PREFS = "clinic_settings"
    private lateinit var context: Context
    private var cached: Pair<String, ClinicApi>? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    var baseUrl: String
        get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("server_url", null) ?: "http://127.0.0.1:8080/"
        set(value) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("server_url", if (value.endsWith("/")) value else "$value/").apply()
        }

    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = SessionManager.current.accessToken
            val request = chain.request().newBuilder()
                .apply { if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token") }
                .build()
            val response = chain.proceed(request)
            if (!response.isSuccessful) {
                val text = response.body?.string().orEmpty()
                response.close()
                throw ApiException(
                    runCatching { JsonParser.parseString(text).asJsonObject.get("error").asString }.getOrNull()
                )
            }
            response
        }
        .build()

    val api: ClinicApi
        get() {
            val url = baseUrl
            cached?.let { if (it.first == url) return it.second }
            val created = Retrofit.Builder()
                .baseUrl(url)
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ClinicApi::class.java)
            cached = url to created
            return created
        }

    suspend fun syncLanguage() {
        api.language(LanguageRequest(AppLocale.current(context)))
    }
}
