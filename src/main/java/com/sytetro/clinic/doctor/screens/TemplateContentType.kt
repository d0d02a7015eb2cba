/*
 * Turns a per-entry content-type function into an index lookup over the entry list; an
 * out-of-range index throws.
 */
package com.sytetro.clinic.doctor.screens

import com.sytetro.clinic.common.network.ScheduleTemplateEntry

internal class TemplateContentType(
    private val contentType: (ScheduleTemplateEntry?) -> Any?,
    private val items: List<ScheduleTemplateEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
