/*
 * Writes debug text to standard output only after enable(true); until then, or after
 * enable(false), every print call returns without output.
 */
package com.dc.angry.sdk_client.utils

object NPrinter {
    private val isDebuggable: Boolean
        get() = -1 != loggableFlag && loggableFlag == 1

    private var loggableFlag = -1
    fun enable(enable: Boolean) {
        loggableFlag = if (enable) 1 else 0
    }

    fun print(str: String) {
        if (!isDebuggable) return
        System.out.print(str)
    }

    fun print(str: String, vararg any: Any?) {
        if (!isDebuggable) return
        print(String.format(str, *any))
    }

    fun printByte(b: Byte) {
        printByte(byteArrayOf(b))
    }

    private val hex = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "F")
    /**
     * Prints each byte as two hex digits taken from its high and low nibbles, so -1 becomes 0xFF;
     * print performs the debug check.
     */
    fun printByte(br: ByteArray) {
        print("[")
        for (i in br.indices) {
            val rb = br[i].toInt()
            val high = rb shr 4 and 15
            val low = rb and 15
            print("0x" + hex[high] + hex[low])
            if (i < br.size - 1) {
                print(",")
            }
        }
        print("]\n")
    }

    fun println(any: Any) {
        if (!isDebuggable) return
        System.out.println(any)
    }

    fun println(str: String) {
        if (!isDebuggable) return
        println(str as Any)
    }

    fun println(str: String, vararg any: Any?) {
        if (!isDebuggable) return
        println(String.format(str, *any))
    }
}
