/*
 * The records the big-data monitor sends through AKLogger.doMonitor: a tagged custom record, the
 * app-open report and the device details that go into that report's reserve JSON. Each is a plain
 * bean whose properties fastjson writes out by name (Int flags are not named is…, which fastjson
 * would skip).
 */
package com.dc.angry.plugin_m_dc_refactor.api

interface IBigDataMonitor {

    /** One custom record: when, for which app and device, under which tag, with what values. */
    data class CustomInfo(
        val timestamp: Long,
        val appKey: String?,
        val dcDeviceId: String?,
        val msgTag: String,
        val extra: Map<String, Any?>
    )

    /** The app-open report, built by ClientOpenInfoBuilder in this argument order. */
    data class ClientOpenInfo(
        val ua: String?,
        val ip: String?,
        val uuid: String?,
        val afId: String?,
        val packageName: String?,
        val dcDeviceId: String?,
        val virtualRetailId: String?,
        val networkType: String?,
        val deviceOs: String?,
        val deviceLanguage: String?,
        val deviceType: String?,
        val osVersion: String?,
        val deviceIdType: String?,
        val androidId: String?,
        val model: String?,
        val sdkVersion: String?,
        val appKey: String?,
        val operatorCode: String?,
        val date: String?,
        val timestamp: Long,
        val timezone: String?,
        val clientVersion: String?,
        val emulator: Int,
        val rooted: Int,
        val screenMin: Int,
        val screenMax: Int,
        val availableMemory: Long,
        val totalMemory: Long,
        val storageTotal: Long,
        val storageUsed: Long,
        val isClientOpen: Boolean,
        val aaid: String?,
        val oaid: String?,
        val afPreInstalled: String?,
        val reserve: String?,
        val engineType: String?,
        val engineVersion: String?
    )

    /** Build fields and other ids, written as JSON text into ClientOpenInfo.reserve. */
    class AndroidReserveInfo(
        val product: String?,
        val supportedAbis: Array<String>?,
        val device: String?,
        val brand: String?,
        val board: String?,
        val manufacturer: String?,
        val user: String?,
        val hardware: String?,
        val host: String?,
        val sdkInt: Int,
        val bootloader: String?,
        val radioVersion: String?,
        val deviceId: String?,
        val gl: String?,
        val solarEngineId: String?,
        val channelId: String?,
        val adjustId: String?,
        val openTimes: Int,
        val androidOnPC: Int
    )
}
