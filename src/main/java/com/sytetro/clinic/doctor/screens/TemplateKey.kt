/*
 * Maps a list index to the key function's result for the entry at that position.
 */
package com.sytetro.clinic.doctor.screens

import com.sytetro.clinic.common.network.ScheduleTemplateEntry

internal class TemplateKey(
    private val key: (ScheduleTemplateEntry) -> Any,
    private val items: List<ScheduleTemplateEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
