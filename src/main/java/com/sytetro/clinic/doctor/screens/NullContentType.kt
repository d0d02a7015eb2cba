package com.sytetro.clinic.doctor.screens

// Default content type: every item maps to null.
private object NullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?) = null
}
