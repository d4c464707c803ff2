/*
 * Converts between ints and big-endian byte arrays of a given width, four bytes by default.
 */
package com.dc.angry.sdk_client.utils

object BitOperate {
    fun byteArray2Int(origin: ByteArray, bIntLength: Int = 4): Int {
        var value = 0
        //由高位到低位
        for (i in 0 until bIntLength) {
            val shift = (bIntLength - 1 - i) * 8 // 往高位游动的位数 count move will right
            // Masking with 0xFF stops negative bytes from sign-extending; bytes 00 00 01 02 give
            // 258.
            value = value or ((origin[i].toInt() and 0x000000FF) shl shift) // 往高位游动
        }
        return value
    }

    fun int2ByteArray(origin: Int, bIntLength: Int = 4): ByteArray {
        val value = ByteArray(bIntLength)
        //count which byte has the moveRight length
        for (i in 0 until bIntLength) {
            val offset = (bIntLength - i - 1) * 8
            value[i] = (origin shr offset).toByte()
        }
        return value
    }
}
