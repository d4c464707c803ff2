/*
 * Sends translation requests through the gateway service rather than calling a translation
 * endpoint directly, and returns the gateway's asynchronous task to the caller. The translator
 * instance and the gateway service are both created lazily on first use and then reused.
 */
package com.dc.angry.plugin_t_translate.translator.biying;

import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.plugin_t_translate.service.TranslatorService;

import org.json.JSONException;
import org.json.JSONObject;

public class BiyingTranslator implements TranslatorService {
    public static BiyingTranslator instance;

    public static BiyingTranslator getInstance() {
        if (instance == null) {
            instance = new BiyingTranslator();
        }
        return instance;
    }

    public IGatewayService gatewayService;

    public IGatewayService getGatewayService() {
        if (gatewayService == null) {
            gatewayService = ServiceFinderProxy.findService(IGatewayService.class);
        }
        return gatewayService;
    }

    @Override
    public String translate(String text, String fromLang, String toLang) {
        return null;
    }

    /**
     * Packs the target language, text and source language into a JSON body, addresses it to the
     * translation service path and hands it to the gateway; a JSONException while filling the body
     * is only printed, so the request still goes out with whatever fields were set.
     */
    public ITask<IBaseGatewayService.GatewayRespondInfo> requestTranslation(String text, String fromLang, String toLang) {
        JSONObject json = new JSONObject();
        try {
            json.put("language", toLang);
            json.put("content", text);
            json.put("srclang", fromLang);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IBaseGatewayService.GatewayRequestInfo info = new IBaseGatewayService.GatewayRequestInfo();
        info.httpPath = "translation/ProxyTrans";
        info.servicePath = "translation";
        info.setBody(json.toString());
        return instance.getGatewayService().distribute(info);
    }
}
