package com.sytetro.clinic.common.network

import java.io.IOException

/** A request the server refused; the message is the server's error text. */
class ApiException(message: String?) : IOException(message)
