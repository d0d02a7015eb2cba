/*
 * Holds all screen state for the doctor side of the clinic app: sign-in and doctor registration,
 * the weekly schedule template, a 14-day day list with a per-day slot editor, appointment actions,
 * patient search and detail, patient documents, office location and patient messaging. Each action
 * is a method that checks its inputs, then launches a coroutine in viewModelScope that calls
 * ClinicRepository. Results are written into MutableStateFlow fields or Compose mutableStateOf
 * fields, and the UI observes both. Failures are turned into text by failure and stored in notice,
 * authError or patientSearchMessage. Many actions end by calling loaders such as selectDate,
 * loadDays or loadDashboard, so every view that depends on the change is fetched again.
 */
package com.sytetro.clinic.doctor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sytetro.clinic.common.R
import com.sytetro.clinic.common.network.ApiClient
import com.sytetro.clinic.common.network.ApiException
import com.sytetro.clinic.common.network.AppointmentDto
import com.sytetro.clinic.common.network.ConversationDto
import com.sytetro.clinic.common.network.ConversationPartnerDto
import com.sytetro.clinic.common.network.DaySlotsResponse
import com.sytetro.clinic.common.network.DaySummary
import com.sytetro.clinic.common.network.DayUpdateRequest
import com.sytetro.clinic.common.network.DocumentDto
import com.sytetro.clinic.common.network.MessageDto
import com.sytetro.clinic.common.network.PatientDto
import com.sytetro.clinic.common.network.PatientRef
import com.sytetro.clinic.common.network.RegisterDoctorRequest
import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.common.network.SseClient
import com.sytetro.clinic.common.network.toSession
import com.sytetro.clinic.common.repository.ClinicRepository
import com.sytetro.clinic.common.session.SessionManager
import com.sytetro.clinic.common.util.ClinicDates
import com.sytetro.clinic.common.util.ClinicMaps
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class DoctorViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * One repository per view model instance; it is internal, so code elsewhere in the module that
     * works with this view model can use it.
     */
    internal val repo = ClinicRepository()
    /**
     * This is the Application passed to the constructor, so string lookups and session saves never
     * hold on to an Activity.
     */
    internal val context = app

    init {
        // Listens for live message events while logged in, refreshing
        // conversations and the open thread; retries every 5 seconds.
        viewModelScope.launch {
            // The login check runs on every pass, so after logout no listener is opened, and the
            // loop just wakes every 5 seconds until a session exists again.
            while (isActive) {
                if (SessionManager.current.isLoggedIn()) {
                    SseClient.listenMessages {
                        loadConversations()
                        // The open thread is refetched only while one is shown; the conversation
                        // list is refreshed on every event.
                        if (activeThread != null) loadThread()
                    }
                }
                delay(5000)
            }
        }
    }

    // ── Auth ────────────────────────────────────────────────────────────
    var loginEmail by mutableStateOf("")
    var loginPassword by mutableStateOf("")
    var authLoading by mutableStateOf(false)
    /**
     * Error slot shared by login and registration; both clear it when a request starts and set it
     * from failure.
     */
    var authError by mutableStateOf<String?>(null)

    var regLastName by mutableStateOf("SAMPLE")
    var regFirstName by mutableStateOf("Dr.")
    var regEmail by mutableStateOf("")
    var regPhone by mutableStateOf("")
    var regSpecialty by mutableStateOf("")
    var regPassword by mutableStateOf("")
    var regPasswordConfirm by mutableStateOf("")
    var regPracticeCode by mutableStateOf("")
    var regGender by mutableStateOf("male")
    var doctorSignupEnabled by mutableStateOf(false)
    var doctorSignupCodeRequired by mutableStateOf(false)

    /**
     * Picks the text for an error: an ApiException gives its own message, or the generic
     * request-failed string if that is null; any other exception, such as an IO error or a
     * timeout, gives the cannot-reach-server string. Some callers ignore the text and show a fixed
     * string instead.
     */
    internal fun failure(e: Exception, onMessage: (String) -> Unit) {
        onMessage(
            if (e is ApiException) e.message ?: context.getString(R.string.err_request_failed)
            else context.getString(R.string.err_cannot_reach_server)
        )
    }

    fun login(onSuccess: () -> Unit) {
        // The trimmed email is sent, but the password is sent exactly as typed.
        val u = loginEmail.trim()
        if (u.isBlank()) { authError = context.getString(R.string.register_phone_required); return }
        if (loginPassword.isBlank()) { authError = context.getString(R.string.common_password); return }
        viewModelScope.launch {
            authLoading = true; authError = null
            try {
                // The 15-second limit covers the login call, saving the session, syncing the
                // language and the success callback. On timeout, withTimeout throws
                // TimeoutCancellationException. That exception is an Exception but not an
                // ApiException, so the catch below reports it as cannot-reach-server.
                withTimeout(15_000) {
                    SessionManager.save(context, repo.login(u, loginPassword).toSession())
                    ApiClient.syncLanguage()
                    // The password is cleared only after the session is saved, so a failed attempt
                    // keeps it for a retry. loadAll runs after onSuccess, once the session exists.
                    loginPassword = ""; onSuccess(); loadAll()
                }
            } catch (e: Exception) {
                failure(e) { authError = it }
            } finally { authLoading = false }
        }
    }

    fun logout() {
        // The refresh token is read before the coroutine starts, so it is the token of the session
        // being ended.
        val token = SessionManager.current.refreshToken
        viewModelScope.launch {
            // runCatching swallows any failure of the server call, so the local session is always
            // cleared even when offline. A missing or empty token skips the server call.
            runCatching { if (!token.isNullOrEmpty()) repo.logout(token) }
            SessionManager.clear(context)
        }
    }

    fun loadDoctorSignupConfig() {
        viewModelScope.launch {
            runCatching { repo.signupConfig() }
                .onSuccess {
                    doctorSignupEnabled = it.doctorSignupEnabled
                    doctorSignupCodeRequired = it.doctorSignupCodeRequired
                }
                .onFailure { doctorSignupEnabled = false }
        }
    }

    fun registerDoctor(onSuccess: () -> Unit) {
        // The checks run in order and stop at the first failure. For example, a last name of "A"
        // is rejected here before the phone is checked, while "Al" passes. The phone needs at
        // least 6 characters after trimming.
        if (regLastName.trim().length < 2) { authError = context.getString(R.string.register_last_name_required); return }
        if (regFirstName.trim().length < 2) { authError = context.getString(R.string.register_first_name_required); return }
        if (regPhone.trim().length < 6) { authError = context.getString(R.string.register_phone_required); return }
        // Only equality is checked, so two identical entries are accepted whatever their length.
        if (regPassword != regPasswordConfirm) { authError = context.getString(R.string.register_password_mismatch); return }
        viewModelScope.launch {
            authLoading = true; authError = null
            try {
                val response = repo.registerDoctor(
                    RegisterDoctorRequest(
                        firstName = regFirstName.trim(),
                        lastName = regLastName.trim(),
                        email = regEmail.trim(),
                        phone = regPhone.trim(),
                        password = regPassword,
                        gender = regGender,
                        specialty = regSpecialty.trim().ifBlank { null },
                        practiceCode = regPracticeCode.trim().ifBlank { null }
                    )
                )
                // Registration logs the doctor in with the returned session, the same way login
                // does, but without a timeout.
                SessionManager.save(context, response.toSession())
                ApiClient.syncLanguage()
                // Both password fields are cleared only on success.
                regPassword = ""; regPasswordConfirm = ""
                onSuccess()
                loadAll()
            } catch (e: Exception) {
                failure(e) { authError = it }
            } finally { authLoading = false }
        }
    }

    // ── Weekly template ──────────────────────────────────────────────────
    private val _template = MutableStateFlow((1..7).map {
        ScheduleTemplateEntry(it, "08:30", "12:00", false)
    })
    val template = _template.asStateFlow()

    private val _days = MutableStateFlow<List<DaySummary>>(emptyList())
    val days = _days.asStateFlow()

    // ── Day editor ───────────────────────────────────────────────────────
    var selectedDate by mutableStateOf<String?>(null)
    /**
     * Slot data for the date in selectedDate; selectDate and saveDay replace it.
     */
    private val _day = MutableStateFlow<DaySlotsResponse?>(null)
    val day = _day.asStateFlow()

    /**
     * Text fields of the day editor; selectDate overwrites them from the server response each time
     * a date is loaded.
     */
    var startTimeInput by mutableStateOf("08:30")
    var endTimeInput by mutableStateOf("13:00")
    var customDateInput by mutableStateOf("")
    var capacityInput by mutableStateOf("")
    var walkinInput by mutableStateOf("")
    var blockInput by mutableStateOf("")
    var cancelAfterInput by mutableStateOf("")
    var blockEnabled by mutableStateOf(true)
    var dayClosed by mutableStateOf(false)

    /**
     * One busy flag is shared by saveTemplate, saveDay and both cancel actions; whichever finishes
     * first clears it.
     */
    var busy by mutableStateOf(false)
    /**
     * Single message slot for most actions; the last writer wins until dismissNotice clears it.
     */
    var notice by mutableStateOf<String?>(null)

    private val _todayAppointments = MutableStateFlow<List<AppointmentDto>>(emptyList())
    val todayAppointments = _todayAppointments.asStateFlow()

    var patientQuery by mutableStateOf("")
    var patientPhoneQuery by mutableStateOf("")
    var patientEmailQuery by mutableStateOf("")
    var patientAddressQuery by mutableStateOf("")
    var patientBirthDateQuery by mutableStateOf("")
    var patientSearchBusy by mutableStateOf(false)
    var patientSearchMessage by mutableStateOf<String?>(null)
    private val _patientResults = MutableStateFlow<List<PatientDto>>(emptyList())
    val patientResults = _patientResults.asStateFlow()
    private val _patientDetail = MutableStateFlow<PatientDto?>(null)
    val patientDetail = _patientDetail.asStateFlow()
    private val _patientHistory = MutableStateFlow<List<AppointmentDto>>(emptyList())
    val patientHistory = _patientHistory.asStateFlow()
    var patientDetailLoading by mutableStateOf(false)

    // patient reports review
    private val _patientDocuments = MutableStateFlow<List<DocumentDto>>(emptyList())
    val patientDocuments = _patientDocuments.asStateFlow()
    var activePatientDocs by mutableStateOf<PatientRef?>(null)
    var previewImage by mutableStateOf<Bitmap?>(null)
    var previewName by mutableStateOf<String?>(null)

    // office location
    var officeAddress by mutableStateOf("12 شارع الأمثلة، المدينة النموذجية")
    var officeLatitude by mutableStateOf("")
    var officeLongitude by mutableStateOf("")
    var officeBusy by mutableStateOf(false)

    fun loadAll() {
        // Starts four independent requests that run in parallel; loadDays in turn selects a date,
        // which loads that day's slots.
        loadTemplate(); loadDays(); loadDashboard(); loadOffice()
    }

    fun loadDashboard() {
        val today = ClinicDates.today()
        viewModelScope.launch {
            try {
                // Start and end are both today, so only today's appointments are fetched.
                _todayAppointments.value = repo.myAppointments(today, today).appointments
            } catch (e: Exception) {
                // The server's message is discarded here in favour of a fixed notice.
                failure(e) { notice = context.getString(R.string.err_failed_appointments_today) }
            }
        }
    }

    fun loadOffice() {
        viewModelScope.launch {
            try {
                val office = repo.officeLocation()
                // A blank address from the server keeps the current text. Null coordinates leave
                // the current fields unchanged.
                if (office.address.isNotBlank()) officeAddress = office.address
                office.latitude?.let { officeLatitude = it.toString() }
                office.longitude?.let { officeLongitude = it.toString() }
            } catch (e: Exception) {
                failure(e) { notice = context.getString(R.string.err_failed_office) }
            }
        }
    }

    fun pickClinicInMaps() {
        // openSearch reports whether a maps app could be opened; false gives a notice.
        val opened = ClinicMaps.openSearch(context, officeAddress.trim())
        if (!opened) notice = context.getString(R.string.itinerary_not_available)
    }

    fun saveOffice() {
        // Both coordinates must parse as Double before anything is sent. For example, "36.8"
        // parses, while "36,8" or an empty field gives null and shows the invalid-coordinates
        // notice.
        val lat = officeLatitude.trim().toDoubleOrNull()
        val lng = officeLongitude.trim().toDoubleOrNull()
        if (lat == null || lng == null) {
            notice = context.getString(R.string.office_coords_invalid)
            return
        }
        viewModelScope.launch {
            officeBusy = true
            try {
                repo.updateOfficeLocation(officeAddress.trim(), lat, lng)
                notice = context.getString(R.string.office_saved)
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { officeBusy = false }
        }
    }

    fun searchPatients() {
        val name = patientQuery.trim()
        val phone = patientPhoneQuery.trim()
        val email = patientEmailQuery.trim()
        val address = patientAddressQuery.trim()
        val birthDate = patientBirthDateQuery.trim()
        // If every filter is empty after trimming, the full patient list is fetched. An empty
        // result here shows no message, unlike the filtered search below.
        if (name.isEmpty() && phone.isEmpty() && email.isEmpty() && address.isEmpty() && birthDate.isEmpty()) {
            // No filter: list every registered patient.
            viewModelScope.launch {
                patientSearchBusy = true
                patientSearchMessage = null
                try {
                    _patientResults.value = repo.searchPatients().patients
                } catch (e: Exception) {
                    failure(e) { patientSearchMessage = it }
                } finally { patientSearchBusy = false }
            }
            return
        }
        // A one-character name, phone, email or address blocks the search and clears the results.
        // Empty fields pass this check.
        if (listOf(name, phone, email, address).any { it.length == 1 }) {
            patientSearchMessage = context.getString(R.string.sec_type_more_chars)
            _patientResults.value = emptyList()
            return
        }
        // Only the shape is checked: "1990-05-07" passes, while "7/5/1990" is rejected with the
        // same message as a short field.
        if (birthDate.isNotEmpty() && !Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(birthDate)) {
            patientSearchMessage = context.getString(R.string.sec_type_more_chars)
            _patientResults.value = emptyList()
            return
        }
        viewModelScope.launch {
            patientSearchBusy = true
            patientSearchMessage = null
            try {
                // Blank filters are sent as null, so only the filled fields narrow the search.
                val result = repo.searchPatients(
                    name.ifBlank { null },
                    phone.ifBlank { null },
                    email.ifBlank { null },
                    address.ifBlank { null },
                    birthDate.ifBlank { null }
                )
                _patientResults.value = result.patients
                if (result.patients.isEmpty()) patientSearchMessage = context.getString(R.string.no_patients_found)
            } catch (e: Exception) {
                failure(e) { patientSearchMessage = it }
            } finally { patientSearchBusy = false }
        }
    }

    fun clearPatientFilters() {
        patientQuery = ""
        patientPhoneQuery = ""
        patientEmailQuery = ""
        patientAddressQuery = ""
        patientBirthDateQuery = ""
        _patientResults.value = emptyList()
        patientSearchMessage = null
    }

    fun openPatient(patient: PatientRef) {
        // Documents load in a separate coroutine, in parallel with the detail request below.
        activePatientDocs = patient
        loadPatientDocuments()
        viewModelScope.launch {
            patientDetailLoading = true
            try {
                // The history is fetched only after the patient succeeds; if either call fails,
                // the old detail or history stays in place.
                _patientDetail.value = repo.patient(patient.id)
                _patientHistory.value = repo.patientAppointments(patient.id).appointments
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { patientDetailLoading = false }
        }
    }

    fun closePatient() {
        _patientDetail.value = null
        _patientHistory.value = emptyList()
        closePatientDocuments()
    }

    fun loadTemplate() {
        viewModelScope.launch {
            try {
                val response = repo.doctorSchedule()
                // Always rebuilds seven entries in weekday order. A weekday missing from the
                // response gets the default entry, and if a weekday appears twice the first one is
                // used.
                _template.value = (1..7).map { wd ->
                    response.schedule.firstOrNull { it.weekday == wd }
                        ?: ScheduleTemplateEntry(wd, "08:30", "12:00", false)
                }
            } catch (e: Exception) {
                failure(e) { notice = context.getString(R.string.err_failed_weekly) }
            }
        }
    }

    fun saveTemplate() {
        viewModelScope.launch {
            busy = true
            try {
                // Sends the local template as it stands, including any edits from
                // updateTemplateEntry. Days are reloaded afterwards because the template can
                // change the days in the list.
                repo.updateDoctorSchedule(_template.value)
                notice = context.getString(R.string.weekly_saved_notice)
                loadDays()
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { busy = false }
        }
    }

    fun updateTemplateEntry(weekday: Int, entry: ScheduleTemplateEntry) {
        // Changes only local state; nothing reaches the server until saveTemplate. A weekday with
        // no match leaves the list unchanged.
        _template.value = _template.value.map { if (it.weekday == weekday) entry else it }
    }

    fun loadDays() {
        viewModelScope.launch {
            try {
                val today = ClinicDates.today()
                // The window runs from today to today plus 14 days.
                val response = repo.days(today, ClinicDates.addDays(today, 14))
                _days.value = response.days
                val pick = selectedDate
                // Keeps the current date if it is still in the window; otherwise the first day is
                // chosen. An empty list passes null, which selectDate ignores.
                if (pick != null && response.days.any { it.date == pick }) {
                    selectDate(pick)
                } else {
                    selectDate(response.days.firstOrNull()?.date)
                }
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun reload() {
        loadAll()
        // loadDays also reselects a date, so the current day may be fetched twice. The success
        // notice is set at once, without waiting for any request.
        selectedDate?.let { selectDate(it) }
        notice = context.getString(R.string.refresh_success)
    }

    fun selectDate(date: String?) {
        if (date == null) return
        // The selection and date field change at once; the editor fields change only when the
        // slots arrive.
        selectedDate = date
        customDateInput = date
        viewModelScope.launch {
            try {
                val response = repo.daySlots(date)
                _day.value = response
                startTimeInput = response.start
                endTimeInput = response.end
                capacityInput = response.capacityTotal.toString()
                walkinInput = response.walkinReserved.toString()
                // A day with no block time shows an empty block field.
                blockInput = response.blockedFrom ?: ""
                // Any status other than "closed" counts as open in the editor.
                dayClosed = response.status == "closed"
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun saveDay() {
        val date = selectedDate ?: return
        viewModelScope.launch {
            busy = true
            try {
                val response = repo.updateDay(date, DayUpdateRequest(
                    start = startTimeInput.trim().ifBlank { null },
                    end = endTimeInput.trim().ifBlank { null },
                    capacityTotal = capacityInput.toIntOrNull(),
                    walkinReserved = walkinInput.toIntOrNull(),
                    blockedFrom = if (blockEnabled && blockInput.isNotBlank()) blockInput else null,
                    status = if (dayClosed) "closed" else "open"
                ))
                _day.value = response
                notice = context.getString(R.string.day_updated_notice)
                loadDays()
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { busy = false }
        }
    }

    fun cancelAfterAll() {
        val date = selectedDate ?: return
        val time = cancelAfterInput.trim()
        if (time.isBlank()) {
            notice = context.getString(R.string.enter_time_hint)
            return
        }
        viewModelScope.launch {
            busy = true
            try {
                // The server returns the number of cancelled appointments, which is shown in the
                // notice. The day, the day list and today's dashboard are then reloaded.
                val count = repo.cancelAfter(date, time)
                notice = context.getString(R.string.cancelled_shift_fmt, count)
                selectDate(date)
                loadDays()
                loadDashboard()
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { busy = false }
        }
    }

    fun cancelWholeDay() {
        val date = selectedDate ?: return
        // Reuses cancelAfter with the day's start time as the cutoff, which covers the whole day.
        // Nothing happens until the day's slots have been loaded.
        val dayStart = _day.value?.start ?: return
        viewModelScope.launch {
            busy = true
            try {
                val count = repo.cancelAfter(date, dayStart)
                notice = context.getString(R.string.cancelled_shift_date_fmt, count, date)
                selectDate(date)
                loadDays()
                loadDashboard()
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { busy = false }
        }
    }

    fun setStatus(appointmentId: Long, status: String) {
        viewModelScope.launch {
            try {
                repo.setStatus(appointmentId, status)
                // The selected day and the dashboard are reloaded so both show the new status.
                selectedDate?.let { selectDate(it) }
                loadDashboard()
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun cancelAppointment(appointmentId: Long) {
        viewModelScope.launch {
            try {
                repo.cancel(appointmentId)
                notice = context.getString(R.string.appt_cancelled_notice)
                selectedDate?.let { selectDate(it) }
                loadDashboard()
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun openPatientDocuments(patient: PatientRef) {
        activePatientDocs = patient
        // The target patient is set first because loadPatientDocuments reads its id from
        // activePatientDocs.
        loadPatientDocuments()
    }

    fun closePatientDocuments() {
        activePatientDocs = null
        // Also clears any open preview so it does not carry over to the next patient.
        _patientDocuments.value = emptyList()
        previewImage = null
        previewName = null
    }

    fun loadPatientDocuments() {
        // Does nothing when no patient is active.
        val pid = activePatientDocs?.id ?: return
        viewModelScope.launch {
            try {
                _patientDocuments.value = repo.listDocuments(pid)
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun viewPatientDocument(document: DocumentDto) {
        // The preview work runs in viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch { previewPatientDocument(document) }
    }

    fun clearPreview() {
        previewImage = null
        previewName = null
    }

    fun confirmAppointment(appointmentId: Long) {
        viewModelScope.launch {
            try {
                repo.confirmAppointment(appointmentId)
                notice = context.getString(R.string.appt_confirmed_notice)
                selectedDate?.let { selectDate(it) }
                loadDashboard()
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    // ── Doctor ↔ patient messaging ───────────────────────────────────────
    private val _conversations = MutableStateFlow<List<ConversationDto>>(emptyList())
    val conversations = _conversations.asStateFlow()
    private val _thread = MutableStateFlow<List<MessageDto>>(emptyList())
    val thread = _thread.asStateFlow()

    var activeThread by mutableStateOf<ConversationDto?>(null)
    var draft by mutableStateOf("")
    var sending by mutableStateOf(false)

    fun openMessages() { loadConversations() }

    fun loadConversations() {
        viewModelScope.launch {
            try {
                _conversations.value = repo.conversations().conversations
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun openThread(conversation: ConversationDto) {
        activeThread = conversation
        loadThread()
    }

    fun openThreadWithPatient(patient: PatientDto) {
        // Builds a conversation entry locally from the patient's id and name with the role
        // "patient", so a thread can be opened before any conversation exists on the server.
        openThread(ConversationDto(
            ConversationPartnerDto(patient.id, patient.full_name, "patient"), null, 0
        ))
    }

    fun openThreadWithPatient(patient: PatientRef) {
        openThread(ConversationDto(
            ConversationPartnerDto(patient.id, patient.name, "patient"), null, 0
        ))
    }

    fun closeThread() {
        activeThread = null
        _thread.value = emptyList()
        // The list is reloaded so it reflects any activity from the thread that was just closed.
        loadConversations()
    }

    fun loadThread() {
        // The partner is read when the call is made; if the thread changes while the request is in
        // flight, the old partner's messages still replace _thread.
        val other = activeThread?.other ?: return
        viewModelScope.launch {
            try {
                _thread.value = repo.messageThread(other.id).messages
                // The conversation list is refreshed after every thread fetch, so it stays in step
                // with the messages just loaded.
                loadConversations()
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun archive(otherId: Long) {
        viewModelScope.launch {
            try {
                repo.archiveConversation(otherId)
                // On success the open thread is closed, which clears it and reloads the list
                // without the archived conversation.
                closeThread()
            } catch (e: Exception) {
                failure(e) { notice = it }
            }
        }
    }

    fun sendDraft() {
        val other = activeThread?.other ?: return
        val text = draft.trim()
        // Blank drafts and any send while one is in flight are dropped.
        if (text.isEmpty() || sending) return
        // The flag is set before the coroutine starts, so a second tap arriving before it runs is
        // already blocked.
        sending = true
        viewModelScope.launch {
            try {
                repo.sendMessage(other.id, text)
                // The draft is cleared only after a successful send, so failed text stays in the
                // field for a retry.
                draft = ""
                loadThread()
            } catch (e: Exception) {
                failure(e) { notice = it }
            } finally { sending = false }
        }
    }

    fun dismissNotice() { notice = null }
}
