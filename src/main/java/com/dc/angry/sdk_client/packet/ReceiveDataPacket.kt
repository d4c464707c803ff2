/*
 * Checks a received frame against its length header and strips the header off. The constructor
 * skips an optional one-byte delimiter, reads a four-byte big-endian length, and records whether
 * the remaining bytes exactly match it. info and isDataValid report that result, and
 * toDisassembledData returns the bytes after the header.
 */
package com.dc.angry.sdk_client.packet

import com.dc.angry.sdk_client.utils.BitOperate

class ReceiveDataPacket(private val data: ByteArray, private val containsDelimiter: Boolean) : DataPacket() {

    private val placeHolderSize = 4
    private val delimiterSize = 1

    private var message: String = ""

    private var isDataReachEnd: Boolean = false

    init {
        // example
        // with delimiter: delimiter | 0x0 | 0x0 | 0x0 | 0x9 | message_data
        // without delimiter: 0x0 | 0x0 | 0x0 | 0x9 | message_data

        val placeHolderIndex = if (containsDelimiter) delimiterSize else 0
        val totalPlaceHolderSize = placeHolderIndex + placeHolderSize

        if (data.size < totalPlaceHolderSize) {
            message = "data size small than place holder size, data size is ${data.size}"
        } else {
            val expectMessageSize = BitOperate.byteArray2Int(
                data.copyOfRange(placeHolderIndex, data.size),
                placeHolderSize
            )
            // With a delimiter and 14 bytes whose length field reads 9, 14 - 5 == 9, so the frame
            // is valid; extra or missing bytes both fail.
            isDataReachEnd = data.size - totalPlaceHolderSize == expectMessageSize
            if (!isDataReachEnd) {
                message = "expect data length is $expectMessageSize, but data size is ${data.size}"
            }
        }
    }

    fun info(): String = message

    fun isDataValid(): Boolean {
        return isDataReachEnd
    }

    fun toDisassembledData(): ByteArray {
        val index = if (containsDelimiter) placeHolderSize + delimiterSize else placeHolderSize
        val realPayload = ByteArray(data.size - index)
        System.arraycopy(data, index, realPayload, 0, realPayload.size)
        return realPayload
    }
}
