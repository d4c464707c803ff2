/*
 * Time formatting for gateway logs.
 */
package com.dc.angry.abstraction.gateway.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The current time in ISO 8601 with milliseconds and zone offset, e.g. 2024-05-01T08:30:00.123+0800.
 */
fun timeInMillisTo8601(): String {
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
}
