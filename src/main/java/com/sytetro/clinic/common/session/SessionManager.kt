package com.sytetro.clinic.common.session

import android.content.Context

data class Session(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val userId: Long? = null,
) {
    fun isLoggedIn() = !accessToken.isNullOrEmpty()
}

/** The logged-in session, kept in SharedPreferences so that a restart stays logged in. */
object SessionManager {
    private const val PREFS = "clinic_session"

    var current = Session()
        private set

    fun load(context: Context) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        current = Session(
            p.getString("access_token", null),
            p.getString("refresh_token", null),
            p.getLong("user_id", -1).takeIf { it >= 0 },
        )
    }

    fun save(context: Context, session: Session) {
        current = session
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("access_token", session.accessToken)
            .putString("refresh_token", session.refreshToken)
            .putLong("user_id", session.userId ?: -1)
            .apply()
    }

    fun clear(context: Context) {
        current = Session()
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
