package com.sytetro.clinic.doctor.screens

// Default content type for list items: every item yields null.
internal fun DoctorThreadNoKey(): (Any?) -> Any? = { null }
