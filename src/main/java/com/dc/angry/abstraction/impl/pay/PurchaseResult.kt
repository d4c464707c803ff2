/*
 * The fields of one platform purchase that the pay delegates read: the developer payload (the pay
 * center's order id, or JSON for old orders), the pay id, and the signature and receipt sent to the
 * pay center for verification.
 */
package com.dc.angry.abstraction.impl.pay

class PurchaseResult(
    val payId: String,
    val developerPayload: String?,
    val signature: String?,
    val receipt: String?
)
