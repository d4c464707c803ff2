/*
 * Compresses and decompresses byte payloads by picking a handler for each gateway CompressType,
 * and reports the compression and encryption types held in a DataHandle config. onServiceStart
 * builds the handlers from the "net" service group, so compress and decompress must run only after
 * it. Any failure in either direction, including a missing handler, reaches the caller as an
 * SDKCodeException.
 */
package com.dc.angry.inner.service.internal

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.exception.SDKCodeException
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IDataProcessorService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.inner.bean.DataHandle
import com.dc.angry.sdk_client.GatewayProtobuf

@ServiceProvider(IDataProcessorService::class)
internal class DataProcessorServiceImpl : IDataProcessorService,IServiceLifecycle<JSONObject>{

    /**
     * Stays empty until onServiceStart runs, so lookups made before then return null.
     */
    private val compressHandlerMap = HashMap<GatewayProtobuf.CompressType, ICompressHandler>()

    private var mDistributeConfig = DataHandle()
    private val dataProcessConfig
        get() = mDistributeConfig

    override fun compress(type: GatewayProtobuf.CompressType, data: ByteArray): ByteArray {
        return try {
            // A missing handler or a null result throws NullPointerException here, and the catch
            // below wraps it like any other handler error.
            getCompressHandler(type)!!.compress(data)!!
        } catch (e : Exception){
            throw SDKCodeException.compressError(e.message, e)
        }
    }

    override fun decompress(type: GatewayProtobuf.CompressType, data: ByteArray): ByteArray {
        return  try {
            getCompressHandler(type)!!.decompress(data)!!
        } catch (e : Exception){
            throw SDKCodeException.decompressError(e.message, e)
        }
    }

    override fun getCompressHandler(type: GatewayProtobuf.CompressType): ICompressHandler?
            = compressHandlerMap[type]

    /**
     * Converts the numeric code stored in the config into the protobuf enum.
     */
    override fun getCompressType(): GatewayProtobuf.CompressType
            = GatewayProtobuf.CompressType.forNumber(dataProcessConfig.compressType)

    override fun getEncryptType(): GatewayProtobuf.EncryptionType
            = GatewayProtobuf.EncryptionType.forNumber(dataProcessConfig.encryptType)

    override fun onServiceLoad(data: JSONObject?) {
        // Without a config node the DataHandle defaults (0 = none for both) stay.
        data?.let { mDistributeConfig = it.toJavaObject(DataHandle::class.java) }
    }

    @SuppressWarnings("unchecked")
    override fun onServiceStart() {
        ServiceFinderProxy.getServiceDispatcher()
            .getServiceContainerWithGroup("net")
            .from(ICompressHandler::class.java)!!
            .forEach {
                // Each key must be the exact name of a CompressType constant or valueOf throws;
                // each value is a factory called once here to build the handler.
                compressHandlerMap[GatewayProtobuf.CompressType.valueOf(it.key)] = (it.value as Func0<ICompressHandler>).call()
            }
    }

    override fun onServiceUnload() {

    }
}
