/*
 * Defines the string route names for navigation destinations as compile-time constants in one
 * shared object.
 */
package com.sytetro.clinic.doctor.navigation

object DoctorRoutes {
    const val HOME = "home"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val MESSAGES = "messages"
    const val DOCUMENTS = "documents"
    const val PATIENT_DETAIL = "patient"
}
