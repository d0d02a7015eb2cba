/*
 * Builds clinic documents as HTML strings and hands them to the Android print framework. Each
 * public print method first resolves an Activity and its PrintManager, reporting a localized error
 * through onError if either is missing. It then builds the page text on the calling thread. Next
 * it posts to the main looper to load the page into a new WebView. Only when that page finishes
 * loading does it create the print adapter and start the job. Both methods share the single
 * activeWebView field, so a later print replaces the reference held for an earlier one.
 */
package com.sytetro.clinic.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.util.Log
import com.sytetro.clinic.common.R
import com.sytetro.clinic.common.network.DaySlotsResponse
import com.sytetro.clinic.common.session.AppLocale

/** Prints clinic documents through the system print UI. */
object ClinicPdfPrinter {
    /**
     * Log tag used by every error path in both print methods.
     */
    private const val TAG = "ClinicPdfPrinter"
    /**
     * Keeps the most recent print WebView reachable after the posted block that created it has
     * returned. It is written and cleared only on the main thread, and each new print overwrites
     * it.
     */
    private var activeWebView: android.webkit.WebView? = null

    /**
     * Resolves an Activity for PrintManager and WebView creation. It returns the context itself if
     * it is an Activity, otherwise it walks the ContextWrapper chain through baseContext. If
     * neither finds one, it falls back to ActivityTracker.currentActivity, which may be null and
     * is then treated by callers as "print unavailable".
     */
    private fun findActivity(context: Context): Activity? {
        if (context is Activity) return context
        var current: Context? = context
        // Stops when a baseContext is not a ContextWrapper. A plain base Context ends the walk
        // without an Activity.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        // Reached for non-wrapper contexts such as an application context that is not an Activity.
        return ActivityTracker.currentActivity
    }

    // Escapes user-supplied text before it is placed into the printed HTML
    private fun escapeHtml(value: Any?): String = TextUtils.htmlEncode(value.toString())

    /**
     * Prints a table of the day's booked slots. The steps are: resolve the Activity and
     * PrintManager, read labels, build one row per patient or occupied slot, wrap the rows in a
     * full page, then load and print it on the main thread. Errors at any stage end in a single
     * onError call with the print_service_unavailable string, and nothing is thrown to the caller.
     */
    fun printDaySheet(context: Context, day: DaySlotsResponse, onError: ((String) -> Unit)? = null) {
        // Catches Throwable, so resource lookups and HTML building can fail without crashing the
        // caller. Code inside the later posted block runs after this try has exited and needs its
        // own handlers.
        try {
            val activity = findActivity(context)
            if (activity == null) {
                onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                return
            }

            // A missing or wrongly typed service yields null through the safe cast rather than an
            // exception.
            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            if (printManager == null) {
                onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                return
            }

            // Column and header labels come from the context's resources, while error messages go
            // through AppLocale.string.
            val title = context.getString(R.string.sheet_clinic_name)
            val heading = context.getString(R.string.sheet_title)
            val patientLabel = context.getString(R.string.sheet_patient_col)
            val timeLabel = context.getString(R.string.sheet_time_col)
            val phoneLabel = context.getString(R.string.sheet_phone_col)
            val statusLabel = context.getString(R.string.sheet_status_col)
            val onlineLabel = context.getString(R.string.common_online)
            val walkinLabel = context.getString(R.string.common_walkin)

            // Format the HTML list of booked appointments
            val appointmentsHtml = StringBuilder()
            // Row counter shared by both branches below, so numbering stays continuous across
            // multi-patient slots and single-booking slots. For example, a slot with two patients
            // followed by a blocked slot gives rows 1, 2, 3.
            var index = 1
            // Slots with an empty patients list, a null patient, a bookedCount of zero and a
            // status other than "blocked" add no row and do not advance index.
            for (slot in day.slots) {
                // A slot with a patients list emits one row per patient and ignores its single
                // patient field. The status column shows each patient's own status, not the
                // slot's.
                if (slot.patients.isNotEmpty()) {
                    for (ref in slot.patients) {
                        appointmentsHtml.append("""
                            <tr>
                                <td style="text-align: center; font-weight: bold;">${index++}</td>
                                <td style="text-align: center;">${slot.start} - ${slot.end}</td>
                                <td style="font-weight: 500;">${escapeHtml(ref.name)}</td>
                                <td>${escapeHtml(ref.phone ?: "-")}</td>
                                <td style="text-align: center;">${ref.status}</td>
                            </tr>
                        """.trimIndent())
                    }
                } else if (slot.patient != null || slot.bookedCount > 0 || slot.status == "blocked") {
                    // Name fallback order is the patient's name, then the localized blocked label
                    // for a blocked slot, then "-". A slot with bookedCount 3 but no patient
                    // object therefore shows "-".
                    val patientName = slot.patient?.name ?: if (slot.status == "blocked") context.getString(R.string.slot_blocked) else "-"
                    val patientPhone = slot.patient?.phone ?: "-"
                    appointmentsHtml.append("""
                        <tr>
                            <td style="text-align: center; font-weight: bold;">${index++}</td>
                            <td style="text-align: center;">${slot.start} - ${slot.end}</td>
                            <td style="font-weight: 500;">${escapeHtml(patientName)}</td>
                            <td>${escapeHtml(patientPhone)}</td>
                            <td style="text-align: center;">${slot.status}</td>
                        </tr>
                    """.trimIndent())
                }
            }

            // Keeps the table from being empty when no slot qualified. The single cell spans all
            // five header columns.
            if (appointmentsHtml.isEmpty()) {
                appointmentsHtml.append("""
                    <tr>
                        <td colspan="5" style="text-align: center; padding: 20px; color: #666;">
                            ${context.getString(R.string.common_no_appointments_today)}
                        </td>
                    </tr>
                """.trimIndent())
            }

            // Clinic name, heading, date, shift, counts and the rows are inserted as-is; only the
            // patient name and phone cells were passed through escapeHtml. The Total figure adds
            // the two confirmed counts, so 7 online and 3 walk-in shows 10.
            val html = """
                <!DOCTYPE html>
                <html dir="auto">
                <head>
                    <meta charset="utf-8">
                    <style>
                        body {
                            font-family: system-ui, -apple-system, sans-serif;
                            margin: 24px;
                            color: #1a1a1a;
                        }
                        .header {
                            border-bottom: 2px solid #005a9c;
                            padding-bottom: 12px;
                            margin-bottom: 20px;
                            display: flex;
                            justify-content: space-between;
                            align-items: center;
                        }
                        .clinic-title {
                            font-size: 22px;
                            font-weight: bold;
                            color: #005a9c;
                        }
                        .doc-title {
                            font-size: 16px;
                            color: #555;
                            margin-top: 4px;
                        }
                        .meta {
                            font-size: 14px;
                            color: #333;
                        }
                        .stats {
                            background: #f0f4f8;
                            border-radius: 6px;
                            padding: 10px 16px;
                            margin-bottom: 20px;
                            font-size: 14px;
                            display: flex;
                            gap: 20px;
                        }
                        table {
                            width: 100%;
                            border-collapse: collapse;
                            margin-top: 10px;
                        }
                        th {
                            background: #005a9c;
                            color: #ffffff;
                            padding: 10px 8px;
                            font-size: 13px;
                            text-align: left;
                        }
                        td {
                            border-bottom: 1px solid #ddd;
                            padding: 10px 8px;
                            font-size: 13px;
                        }
                        tr:nth-child(even) {
                            background: #fafafa;
                        }
                        @media print {
                            body { margin: 0; }
                        }
                    </style>
                </head>
                <body>
                    <div class="header">
                        <div>
                            <div class="clinic-title">${title}</div>
                            <div class="doc-title">${heading}</div>
                        </div>
                        <div class="meta" style="text-align: right;">
                            <div><strong>Date:</strong> ${day.date}</div>
                            <div><strong>Shift:</strong> ${day.start} - ${day.end}</div>
                        </div>
                    </div>

                    <div class="stats">
                        <div><strong>${onlineLabel}:</strong> ${day.confirmedOnline} / ${day.onlineCapacity}</div>
                        <div><strong>${walkinLabel}:</strong> ${day.confirmedWalkin} / ${day.walkinReserved}</div>
                        <div><strong>Total:</strong> ${day.confirmedOnline + day.confirmedWalkin}</div>
                    </div>

                    <table>
                        <thead>
                            <tr>
                                <th style="width: 40px; text-align: center;">#</th>
                                <th style="width: 110px; text-align: center;">${timeLabel}</th>
                                <th>${patientLabel}</th>
                                <th style="width: 130px;">${phoneLabel}</th>
                                <th style="width: 100px; text-align: center;">${statusLabel}</th>
                            </tr>
                        </thead>
                        <tbody>
                            ${appointmentsHtml}
                        </tbody>
                    </table>
                </body>
                </html>
            """.trimIndent()

            // WebView must be created and driven on the main thread, so page loading and printing
            // are posted to the main looper even when this method is called from another thread.
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                try {
                    // The WebView is built from the Activity, not the passed context, so it uses
                    // the same Activity that supplied the PrintManager.
                    val webView = android.webkit.WebView(activity)
                    activeWebView = webView
                    // The print adapter is created only in onPageFinished. Starting the job before
                    // the HTML has loaded would give the adapter an unrendered page.
                    webView.webViewClient = object : android.webkit.WebViewClient() {
                        override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                            try {
                                // The job name includes the day's date, so separate days get
                                // separate names in the print queue.
                                val jobName = "Appointments-${day.date}"
                                val printAdapter = webView.createPrintDocumentAdapter(jobName)
                                printManager.print(
                                    jobName,
                                    printAdapter,
                                    PrintAttributes.Builder().build()
                                )
                            } catch (e: Exception) {
                                Log.e(TAG, "Error initiating print job", e)
                                onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                            } finally {
                                // Clears the held WebView 30000 ms after the job is started,
                                // whether or not starting it failed. The identity check leaves the
                                // field alone if a newer print has already replaced it.
                                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                                    if (activeWebView == webView) {
                                        activeWebView = null
                                    }
                                }, 30000)
                            }
                        }
                    }
                    // Loads the page with a null base URL, so it has no origin of its own to
                    // resolve relative links against.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                } catch (e: Exception) {
                    // Covers failures creating the WebView or starting the load. These happen
                    // after printDaySheet has returned, so the outer catch cannot see them.
                    Log.e(TAG, "Failed to create or load WebView for printing", e)
                    onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                }
            }
        } catch (e: Throwable) {
            // Only failures before the main-thread post reach this handler.
            Log.e(TAG, "Print sheet failed", e)
            onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
        }
    }

    /** Prints a single appointment ticket. */
    fun printAppointmentTicket(
        context: Context,
        appointmentId: Long?,
        patientName: String,
        patientPhone: String?,
        date: String,
        slotStart: String,
        slotEnd: String,
        arrivalLeadMinutes: Int = 30,
        onError: ((String) -> Unit)? = null
    ) {
        // Builds a single-appointment ticket in Arabic when AppLocale.current returns "ar",
        // otherwise in French. It prints the ticket through the same resolve, post, load and
        // print-on-finish sequence as printDaySheet.
        try {
            val activity = findActivity(context)
            if (activity == null) {
                onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                return
            }

            val printManager = activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            if (printManager == null) {
                onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                return
            }

            val title = context.getString(R.string.sheet_clinic_name)
            // Any language code other than exactly "ar" selects the French labels and
            // left-to-right layout.
            val lang = AppLocale.current(context)
            val isArabic = lang == "ar"
            val htmlDir = if (isArabic) "rtl" else "ltr"

            // Passes the lead time negated, so the default of 30 becomes -30 applied to slotStart.
            // The result is shown as the recommended arrival time.
            val arrivalLabel = ClinicTimes.shift(slotStart, -arrivalLeadMinutes)
            // The lead minutes are shown as a plain number in both languages, for example 30 in
            // "30 min".
            val countdownText = if (isArabic) "يرجى الحضور $arrivalLeadMinutes دقيقة قبل الموعد" else "Présentez-vous $arrivalLeadMinutes min avant l'horaire"

            val strTitle = if (isArabic) "تذكرة موعد طبي" else "Récépissé de Rendez-vous"
            val strPatient = if (isArabic) "اسم المريض" else "Nom du patient"
            val strPhone = if (isArabic) "رقم الهاتف" else "Téléphone"
            val strDate = if (isArabic) "تاريخ الموعد" else "Date du RDV"
            val strNumber = if (isArabic) "رقم الحجز" else "N° Rendez-vous"
            val strSlot = if (isArabic) "التوقيت المحدد" else "Créneau horaire"
            val strArrival = if (isArabic) "ساعة الحضور إلى العيادة" else "Heure d'arrivée recommandée"

            // An existing id is shown as "#" plus its value, so 42 becomes "#42". Without an id, a
            // random number from 1000 to 9999 inclusive is used; it is not stored, so printing the
            // same ticket again gives a different number.
            val ticketId = if (appointmentId != null) "#$appointmentId" else "#${(1000..9999).random()}"

            // The lang attribute calls AppLocale.current again instead of reusing lang. Only the
            // patient name and phone are escaped, while date and slot times are inserted directly.
            val html = """
                <!DOCTYPE html>
                <html dir="$htmlDir" lang="${AppLocale.current(context)}">
                <head>
                    <meta charset="utf-8">
                    <title>$strTitle</title>
                    <style>
                        body { font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, "Helvetica Neue", Arial, sans-serif; margin: 30px; color: #1e293b; background: #fff; }
                        .ticket-card { max-width: 520px; margin: 0 auto; border: 2px solid #0284c7; border-radius: 16px; padding: 24px; box-shadow: 0 4px 12px rgba(0,0,0,0.06); }
                        .header { text-align: center; border-bottom: 2px dashed #cbd5e1; padding-bottom: 16px; margin-bottom: 20px; }
                        .clinic-title { font-size: 20px; font-weight: bold; color: #0284c7; margin: 0; }
                        .clinic-sub { font-size: 13px; color: #64748b; margin-top: 4px; }
                        .ticket-badge { display: inline-block; background: #e0f2fe; color: #0369a1; font-weight: bold; padding: 6px 16px; border-radius: 20px; font-size: 14px; margin-top: 10px; }
                        .info-grid { display: flex; flex-direction: column; gap: 12px; margin-bottom: 20px; }
                        .row { display: flex; justify-content: space-between; border-bottom: 1px solid #f1f5f9; padding-bottom: 8px; font-size: 14px; }
                        .row-label { color: #64748b; font-weight: 500; }
                        .row-value { font-weight: bold; color: #0f172a; }
                        .highlight-box { background: #fef3c7; border: 1px solid #fde047; border-radius: 10px; padding: 12px; text-align: center; font-weight: bold; color: #92400e; font-size: 15px; margin: 16px 0; }
                        .footer { font-size: 11px; text-align: center; color: #94a3b8; border-top: 1px solid #f1f5f9; padding-top: 12px; margin-top: 12px; }
                    </style>
                </head>
                <body>
                    <div class="ticket-card">
                        <div class="header">
                            <h1 class="clinic-title">${title}</h1>
                            <div class="clinic-sub">أمراض القلب و الشرايين - د. كريم.س</div>
                            <div class="ticket-badge">${strTitle} ${ticketId}</div>
                        </div>
                        <div class="info-grid">
                            <div class="row"><span class="row-label">${strPatient}</span><span class="row-value">${escapeHtml(patientName)}</span></div>
                            ${if (!patientPhone.isNullOrBlank()) """<div class="row"><span class="row-label">${strPhone}</span><span class="row-value">${escapeHtml(patientPhone)}</span></div>""" else ""}
                            <div class="row"><span class="row-label">${strDate}</span><span class="row-value">${date}</span></div>
                            <div class="row"><span class="row-label">${strSlot}</span><span class="row-value">${slotStart} - ${slotEnd}</span></div>
                            <div class="row"><span class="row-label">${strNumber}</span><span class="row-value">${ticketId}</span></div>
                        </div>
                        <div class="highlight-box">
                            <div>${strArrival}: <strong>${arrivalLabel}</strong></div>
                            <div style="font-size: 12px; font-weight: normal; margin-top: 4px;">${countdownText}</div>
                        </div>
                        <div class="footer">
                            حي الأمل، شارع الورود رقم 12 - المدينة الجديدة
                        </div>
                    </div>
                </body>
                </html>
            """.trimIndent()

            // Same main-thread hand-off as in printDaySheet, for the same reason.
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                try {
                    val webView = android.webkit.WebView(activity)
                    // Replaces any WebView still held from an earlier day-sheet or ticket print.
                    activeWebView = webView
                    webView.webViewClient = object : android.webkit.WebViewClient() {
                        override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                            try {
                                // The job name combines the date and slot start, so two tickets
                                // for different slots on the same day get distinct names.
                                val jobName = "Ticket-${date}-${slotStart}"
                                val printAdapter = webView.createPrintDocumentAdapter(jobName)
                                printManager.print(
                                    jobName,
                                    printAdapter,
                                    PrintAttributes.Builder().build()
                                )
                            } catch (e: Exception) {
                                Log.e(TAG, "Error initiating ticket print job", e)
                                onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                            } finally {
                                // Same delayed release as the day sheet. This ticket's WebView is
                                // cleared only if no later print has taken the field.
                                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                                    if (activeWebView == webView) {
                                        activeWebView = null
                                    }
                                }, 30000)
                            }
                        }
                    }
                    // Starts loading the ticket page; onPageFinished above then starts the print
                    // job.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
                } catch (e: Exception) {
                    // Reports creation or load failures that occur after printAppointmentTicket
                    // has already returned.
                    Log.e(TAG, "Failed to create or load WebView for ticket printing", e)
                    onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
                }
            }
        } catch (e: Throwable) {
            // Covers failures while resolving the Activity, reading resources, computing the
            // arrival time or building the HTML.
            Log.e(TAG, "Print ticket failed", e)
            onError?.invoke(AppLocale.string(context, R.string.print_service_unavailable))
        }
    }
}
