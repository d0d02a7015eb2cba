/*
 * Drives DoctorViewModel directly: loading and normalising the weekly template, and the patient
 * search filters.
 */
package com.sytetro.clinic.doctor

import com.sytetro.clinic.common.network.ScheduleTemplateEntry
import com.sytetro.clinic.common.repository.ClinicRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules of the view model that the screens do not reach. */
class RulesTest : ClinicUiTest() {
    @Test
    fun templateIsNormalisedToSevenWeekdays() {
        login()
        waitFor("Today")
        runBlocking {
            // Two entries for weekday 3 and one for a nonexistent weekday 9 are stored as given,
            // to see how loadTemplate copes with them.
            ClinicRepository().updateDoctorSchedule(listOf(
                ScheduleTemplateEntry(3, "09:00", "11:00", true),
                ScheduleTemplateEntry(3, "10:00", "11:00", true),
                ScheduleTemplateEntry(9, "09:00", "10:00", true),
            ))
        }
        vm.loadTemplate()
        // Index 2 holds weekday 3, and 09:00 there means the first of the two duplicates won.
        compose.waitUntil(10_000) { vm.template.value[2].start == "09:00" }
        assertEquals((1..7).toList(), vm.template.value.map { it.weekday })
        // A weekday with no entry is filled in as closed, 08:30 to 12:00.
        assertEquals(ScheduleTemplateEntry(1, "08:30", "12:00", false), vm.template.value[0])
    }

    @Test
    fun patientSearchFilters() {
        login()
        waitFor("Today")
        vm.patientBirthDateQuery = "12/04/1990"
        vm.searchPatients()
        // A birth date alone is refused at once, with no request and no wait.
        assertEquals("Type at least two characters", vm.patientSearchMessage)
        vm.clearPatientFilters()
        vm.searchPatients()
        // With no filters at all, the search returns all four patients.
        compose.waitUntil(10_000) { vm.patientResults.value.size == 4 }
        vm.patientQuery = "Amina"
        vm.patientEmailQuery = "yacine"
        vm.searchPatients()
        // Filters combine, and no patient is both named Amina and has "yacine" in the email.
        compose.waitUntil(10_000) { vm.patientSearchMessage == "No patients found" }
    }
}
