package com.sytetro.clinic.common.network

// JSON bodies of the clinic server; field names are the JSON keys.

data class LoginRequest(val email: String, val password: String)

data class LogoutRequest(val refresh_token: String)

data class LanguageRequest(val language: String)

data class AuthResponse(
    val access_token: String,
    val refresh_token: String,
    val user_id: Long,
)

data class SignupConfig(val doctorSignupEnabled: Boolean, val doctorSignupCodeRequired: Boolean)

data class RegisterDoctorRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val password: String,
    val gender: String,
    val specialty: String?,
    val practiceCode: String?,
)

data class AppointmentDto(
    val id: Long,
    val patient_id: Long,
    val patient_name: String?,
    val patient_phone: String?,
    val date: String,
    val slot_start: String,
    val slot_end: String,
    val status: String,
)

data class AppointmentsResponse(val appointments: List<AppointmentDto>)

data class PatientRef(
    val id: Long,
    val name: String?,
    val phone: String?,
    val status: String? = null,
    val appointmentId: Long? = null,
)

data class PatientDto(
    val id: Long,
    val full_name: String,
    val email: String,
    val phone: String?,
    val address: String?,
    val birth_date: String?,
    val gender: String?,
)

data class PatientsResponse(val patients: List<PatientDto>)

data class DocumentDto(val id: Long, val mime_type: String, val original_name: String)

data class OfficeLocation(val address: String, val latitude: Double?, val longitude: Double?)

data class ScheduleTemplateEntry(val weekday: Int, val start: String, val end: String, val enabled: Boolean)

data class ScheduleResponse(val schedule: List<ScheduleTemplateEntry>)

data class DaySummary(val date: String)

data class DaysResponse(val days: List<DaySummary>)

data class DaySlot(
    val start: String,
    val end: String,
    val status: String,
    val bookedCount: Int,
    val patient: PatientRef?,
    val patients: List<PatientRef>,
)

data class DaySlotsResponse(
    val date: String,
    val start: String,
    val end: String,
    val status: String,
    val capacityTotal: Int,
    val walkinReserved: Int,
    val blockedFrom: String?,
    val onlineCapacity: Int,
    val confirmedOnline: Int,
    val confirmedWalkin: Int,
    val slots: List<DaySlot>,
)

data class DayUpdateRequest(
    val start: String?,
    val end: String?,
    val capacityTotal: Int?,
    val walkinReserved: Int?,
    val blockedFrom: String?,
    val status: String,
)

data class CancelAfterRequest(val time: String)

data class CancelAfterResponse(val cancelled: Int)

data class StatusRequest(val status: String)

data class MessageDto(val id: Long, val sender_id: Long, val body: String, val created_at: String)

data class MessagesResponse(val messages: List<MessageDto>)

data class SendMessageRequest(val receiver_id: Long, val body: String)

data class ConversationPartnerDto(val id: Long, val name: String?, val role: String)

data class ConversationDto(val other: ConversationPartnerDto, val last_message: MessageDto?, val unread: Int)

data class ConversationsResponse(val conversations: List<ConversationDto>)
