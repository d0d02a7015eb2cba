package com.sytetro.clinic.doctor.screens

// Maps a list index to the content type of the item at that index.
internal fun <T> DoctorThreadContentType(
    contentType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { index -> contentType.invoke(items[index]) }
