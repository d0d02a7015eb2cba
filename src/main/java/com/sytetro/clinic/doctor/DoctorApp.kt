package com.sytetro.clinic.doctor

import android.app.Application
import com.sytetro.clinic.common.network.ApiClient
import com.sytetro.clinic.common.session.AppLocale
import com.sytetro.clinic.common.session.SessionManager
import com.sytetro.clinic.common.util.ActivityTracker

class DoctorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ApiClient.init(this)
        SessionManager.load(this)
        AppLocale.apply(this)
        registerActivityLifecycleCallbacks(ActivityTracker)
    }
}
