/*
 * A request or reply as the client's users see it: service and HTTP path, plain body bytes,
 * whether it is one-way, and its headers.
 */
package com.dc.angry.sdk_client.adapter

class Message(
    val servicePath: String,
    val httpPath: String,
    val body: ByteArray,
    val isOneWay: Boolean,
    val header: Map<String, String> = HashMap()
)
