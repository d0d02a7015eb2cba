package com.sytetro.clinic.doctor

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import com.sytetro.clinic.common.session.AppLocale
import com.sytetro.clinic.common.session.SessionManager
import com.sytetro.clinic.doctor.navigation.DoctorNavHost
import com.sytetro.clinic.doctor.viewmodel.DoctorViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: DoctorViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface {
                    DoctorNavHost(viewModel, SessionManager.current.isLoggedIn())
                }
            }
        }
    }
}
