package com.sytetro.clinic.common.network

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The clinic server's HTTP endpoints, relative to the base URL of ApiClient. */
interface ClinicApi {
    @POST("auth/login") suspend fun login(@Body body: LoginRequest): AuthResponse
    @POST("auth/logout") suspend fun logout(@Body body: LogoutRequest): ResponseBody
    @GET("auth/signup-config") suspend fun signupConfig(): SignupConfig
    @POST("auth/register-doctor") suspend fun registerDoctor(@Body body: RegisterDoctorRequest): AuthResponse
    @PUT("me/language") suspend fun language(@Body body: LanguageRequest): ResponseBody

    @GET("doctor/appointments")
    suspend fun myAppointments(@Query("from") from: String, @Query("to") to: String): AppointmentsResponse
    @GET("doctor/office") suspend fun officeLocation(): OfficeLocation
    @PUT("doctor/office") suspend fun updateOfficeLocation(@Body body: OfficeLocation): OfficeLocation

    @GET("doctor/patients")
    suspend fun searchPatients(
        @Query("name") name: String?,
        @Query("phone") phone: String?,
        @Query("email") email: String?,
        @Query("address") address: String?,
        @Query("birth_date") birthDate: String?,
    ): PatientsResponse
    @GET("doctor/patients/{id}") suspend fun patient(@Path("id") id: Long): PatientDto
    @GET("doctor/patients/{id}/appointments") suspend fun patientAppointments(@Path("id") id: Long): AppointmentsResponse
    @GET("doctor/patients/{id}/documents") suspend fun listDocuments(@Path("id") id: Long): List<DocumentDto>
    @GET("documents/{id}/download") suspend fun downloadDocument(@Path("id") id: Long): ResponseBody

    @GET("doctor/schedule") suspend fun doctorSchedule(): ScheduleResponse
    @PUT("doctor/schedule") suspend fun updateDoctorSchedule(@Body body: ScheduleResponse): ScheduleResponse
    @GET("doctor/days") suspend fun days(@Query("from") from: String, @Query("to") to: String): DaysResponse
    @GET("doctor/days/{date}") suspend fun daySlots(@Path("date") date: String): DaySlotsResponse
    @PUT("doctor/days/{date}") suspend fun updateDay(@Path("date") date: String, @Body body: DayUpdateRequest): DaySlotsResponse
    @POST("doctor/days/{date}/cancel-after")
    suspend fun cancelAfter(@Path("date") date: String, @Body body: CancelAfterRequest): CancelAfterResponse

    @PUT("appointments/{id}/status") suspend fun setStatus(@Path("id") id: Long, @Body body: StatusRequest): AppointmentDto
    @POST("appointments/{id}/cancel") suspend fun cancel(@Path("id") id: Long): AppointmentDto
    @POST("appointments/{id}/confirm") suspend fun confirm(@Path("id") id: Long): AppointmentDto

    @GET("conversations") suspend fun conversations(): ConversationsResponse
    @GET("conversations/{otherId}/messages") suspend fun messageThread(@Path("otherId") otherId: Long): MessagesResponse
    @POST("conversations/{otherId}/archive") suspend fun archive(@Path("otherId") otherId: Long): ResponseBody
    @POST("messages") suspend fun sendMessage(@Body body: SendMessageRequest): MessageDto
}
