package com.sytetro.clinic.common.session

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The language the user picked ("en" or "ar"), applied to the activity's resources. */
object AppLocale {
    private const val PREFS = "clinic_locale"

    fun current(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("tag", null) ?: "en"

    fun set(context: Context, tag: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("tag", tag).apply()
        apply(context.applicationContext)
    }

    /** Applies the chosen language to the application's resources, which the view model reads. */
    @Suppress("DEPRECATION")
    fun apply(app: Context) {
        app.resources.updateConfiguration(wrap(app).resources.configuration, app.resources.displayMetrics)
    }

    /** A context whose resources use the chosen language. */
    fun wrap(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale.forLanguageTag(current(context)))
        return context.createConfigurationContext(config)
    }

    fun string(context: Context, resId: Int): String = wrap(context).getString(resId)
}
