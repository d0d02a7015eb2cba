package com.sytetro.clinic.common.repository

import com.sytetro.clinic.common.network.ApiClient
import com.sytetro.clinic.common.network.CancelAfterRequest
import com.sytetro.clinic.common.network.DayUpdateRequest
import com.sytetro.clinic.common.network.LoginRequest
import com.sytetro.clinic.common.network.LogoutRequest
import com.sytetro.clinic.common.network.OfficeLocation
import com.sytetro.clinic.common.network.RegisterDoctorRequest
import com.sytetro.clinic.common.network.ScheduleResponse
import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.common.network.SendMessageRequest
import com.sytetro.clinic.common.network.StatusRequest

/** The clinic server's calls, as main-safe suspend functions. */
class ClinicRepository {
    private val api get() = ApiClient.api

    suspend fun login(email: String, password: String) = api.login(LoginRequest(email, password))
    suspend fun logout(refreshToken: String) { api.logout(LogoutRequest(refreshToken)).close() }
    suspend fun signupConfig() = api.signupConfig()
    suspend fun registerDoctor(request: RegisterDoctorRequest) = api.registerDoctor(request)

    suspend fun myAppointments(from: String, to: String) = api.myAppointments(from, to)
    suspend fun officeLocation() = api.officeLocation()
    suspend fun updateOfficeLocation(address: String, latitude: Double, longitude: Double) =
        api.updateOfficeLocation(OfficeLocation(address, latitude, longitude))

    suspend fun searchPatients(
        name: String? = null,
        phone: String? = null,
        email: String? = null,
        address: String? = null,
        birthDate: String? = null,
    ) = api.searchPatients(name, phone, email, address, birthDate)
    suspend fun patient(id: Long) = api.patient(id)
    suspend fun patientAppointments(id: Long) = api.patientAppointments(id)
    suspend fun listDocuments(patientId: Long) = api.listDocuments(patientId)
    suspend fun downloadDocument(id: Long): ByteArray = api.downloadDocument(id).use { it.bytes() }

    suspend fun doctorSchedule() = api.doctorSchedule()
    suspend fun updateDoctorSchedule(schedule: List<ScheduleTemplateEntry>) =
        api.updateDoctorSchedule(ScheduleResponse(schedule))
    suspend fun days(from: String, to: String) = api.days(from, to)
    suspend fun daySlots(date: String) = api.daySlots(date)
    suspend fun updateDay(date: String, request: DayUpdateRequest) = api.updateDay(date, request)
    suspend fun cancelAfter(date: String, time: String): Int = api.cancelAfter(date, CancelAfterRequest(time)).cancelled

    suspend fun setStatus(appointmentId: Long, status: String) = api.setStatus(appointmentId, StatusRequest(status))
    suspend fun cancel(appointmentId: Long) = api.cancel(appointmentId)
    suspend fun confirmAppointment(appointmentId: Long) = api.confirm(appointmentId)

    suspend fun conversations() = api.conversations()
    suspend fun messageThread(otherId: Long) = api.messageThread(otherId)
    suspend fun sendMessage(receiverId: Long, body: String) = api.sendMessage(SendMessageRequest(receiverId, body))
    suspend fun archiveConversation(otherId: Long) { api.archive(otherId).close() }
}
