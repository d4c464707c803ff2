/*
 * Base of the framed packets of the socket layer.
 */
package com.dc.angry.sdk_client.packet

abstract class DataPacket
