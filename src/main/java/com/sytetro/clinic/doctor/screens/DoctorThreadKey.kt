package com.sytetro.clinic.doctor.screens

// Maps a list index to the key of the item at that index.
internal fun <T> DoctorThreadKey(
    key: (T) -> Any,
    items: List<T>,
): (Int) -> Any = { index -> key.invoke(items[index]) }
