/*
 * A failed query of the platform's unconsumed purchases; code is the platform's response code and
 * the message its text.
 */
package com.dc.angry.abstraction.impl.pay.exception

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException

class PayQueryException(response: Int, message: String?, e: Throwable?) : AbsBusinessCodeException(response, message, e)
