/*
 * Log levels of ILogger: debug, error, info, verbose, warn.
 */
package com.dc.angry.utils.log

enum class P { d, e, i, v, w }
