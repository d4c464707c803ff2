/*
 * Declares the data shapes exchanged with the gateway and the gateway's error set.
 * GatewayRequestInfo stores its body as bytes, filled from a String through setBody, which
 * fastjson also uses for the "body" key. GatewayExFactory pairs each error kind with a numeric
 * code and message, and all of its create overloads end in the three-argument form. isGame is the
 * only operation implementors must supply.
 */
package com.dc.angry.api.gateway;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 给网关用的API
 */
public interface IBaseGatewayService {

    class GatewayRespondInfo {
        public String body;
        public Map<String, String> header = new HashMap<>();
        /**
         * false unless the code that builds the response sets it.
         */
        public boolean isIPPriority = false;
    }


    class RequesterInfo {
        /**
         * 发起请求的IP端口
         */
        public String host;
        public String port;
        /**
         * 请求方类型
         */
        public String requestType = "";

        /**
         * Left at 0 by both constructors.
         */
        public int requestHashCode;

        /**
         * The no-argument form fills host and port with "". The two-argument form stores them
         * exactly as given, including null.
         */
        public RequesterInfo() {
            host = "";
            port = "";
        }

        public RequesterInfo(String host, String port) {
            this.host = host;
            this.port = port;
        }
    }

    class RegionInfo {
        public final String regionName;
        public final int regionId;

        /**
         * Lets fastjson build this immutable object through the constructor, matching the JSON
         * keys regionName and regionId.
         */
        @JSONCreator
        public RegionInfo(@JSONField(name = "regionName") String regionName, @JSONField(name = "regionId") int regionId) {
            this.regionName = regionName;
            this.regionId = regionId;
        }
    }

    class GatewayRequestInfoWrapper {
        public final GatewayRequestInfo info;
        public final String requesterType;

        public GatewayRequestInfoWrapper(GatewayRequestInfo requestInfo, String requesterType) {
            this.requesterType = requesterType;
            info = requestInfo;
        }
    }

    class GatewayRequestInfo {
        public String servicePath = "";
        public String httpPath = "";
        public boolean isOneWay = false;
        public Map<String, String> header = new HashMap<>();

        /**
         * Starts as an empty array, so getBodyByte never returns null before setBody is called.
         */
        private byte[] bodyByte = new byte[0];

        public boolean isTraefikAndHttpRequest = false;

        public boolean isGame = false;

        /**
         * Excluded from JSON in both directions. The body enters through setBody and is read only
         * as bytes.
         */
        @JSONField(serialize = false, deserialize = false)
        public byte[] getBodyByte() {
            return bodyByte;
        }

        @JSONField(name = "body")
        public void setBody(String value) {
            // Uses the platform default charset. A null value throws NullPointerException.
            bodyByte = value.getBytes();
        }
    }


    /**
     * Every overload builds through the three-argument create. For example,
     * GATEWAY_CONNECT_FAILED.create(5) yields a GatewayEx with code 904002, subCode 5, no cause
     * and no detail.
     */
    enum GatewayExFactory implements IExFactory<GatewayEx> {
        GATEWAY_PARAM_ERROR(904001, "客户端调用接口时，传参存在问题"),
        GATEWAY_CONNECT_FAILED(904002, "SDK连接网关失败了"),
        GATEWAY_REQUEST_FAILED(904003, "网关请求失败了。可能是由于用户网络波动或者当前使用线路异常等原因造成的"),
        GATEWAY_RESPOND_ERROR(904004, "SDK请求网关时，网关返回了错误信息"),
        GATEWAY_SDK_ERROR(904005, "请求网关时，SDK内部代码出现了异常"),
        GATEWAY_TRAFIK_ERROR(904006, "trafik网关时，此API不可用"),
        /**
         * The only constant outside the 9040xx code range used by the other gateway errors.
         */
        COMMON_TRYING_TOO_OFTEN_ERROR(999003, "同一Ip请求操作过于频繁"),
        GATEWAY_UNKNOWN(904999, "SDK发生了未知异常");
        GatewayExFactory(int code, String message) {
            this.code = code;
            this.message = message;
        }

        private final int code;
        private final String message;


        @Override
        public GatewayEx create() {
            // The cast is needed because create(null) would be ambiguous among the Integer, String
            // and Throwable overloads. Callers passing a bare null must cast in the same way.
            return create((Throwable) null);
        }

        public GatewayEx create(Integer subCode) {
            return create(null, subCode, null);
        }

        public GatewayEx create(String detail) {
            return create(null, null, detail);
        }

        @Override
        public GatewayEx create(Throwable t) {
            // The detail is taken from the throwable through DcEx.extractSubMessage, while
            // create(Integer) and create(String) skip that step.
            return create(t, null, DcEx.extractSubMessage(t));
        }

        @Override
        public GatewayEx create(Throwable t, Integer subCode, String detail) {
            return new GatewayEx(message, code, t, subCode, detail);
        }
    }


    class GatewayEx extends DcEx {
        /**
         * Private, so only code inside IBaseGatewayService, which in practice means
         * GatewayExFactory, can construct a GatewayEx.
         */
        private GatewayEx(String message, int code, Throwable e, Integer subCode, String detail) {
            super(message, code, e, subCode, detail);
        }
    }

    /**
     * 是否为游戏内
     *
     * @return bool
     */
    boolean isGame();
}
