/*
 * Static helpers that turn gateway failures into IBaseGatewayService.GatewayEx values and describe
 * errors for logs. asGatewayRespondError builds an error from response header values, and
 * mapToGatewayException classifies any Throwable by type. fillWithSuppressedErrors flattens an
 * error and its suppressed errors into one list, and formatErrorMessage renders a one-line
 * description.
 */
package com.dc.angry.abstraction.gateway.manager;

import android.util.Log;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.abs.exception.SDKCodeException;
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.base.ex.IExDescriber;
import com.dc.angry.utils.common.ConvertUtils;

import java.util.List;
import java.util.Map;

public class GatewayErrorMapperManager {

    public static IBaseGatewayService.GatewayEx asGatewayRespondError(Map<String, String> map) {
        GatewayAuxiliaryFunction function = GatewayAuxiliaryFunction.INSTANCE;
        // Header names are read ignoring case, so the map may carry any casing of these keys.
        String gwCode = function.readValueFromMapIgnoreCase(map, "Gw-Code");
        String traceId = function.readValueFromMapIgnoreCase(map, "Trace-Id");
        String gwInfo = function.readValueFromMapIgnoreCase(map, "Gw-Info");
        // Example: a Trace-Id of "abc" and a Gw-Info of "busy" give "[abc]busy".
        String userMessage = "[" + traceId + "]" + gwInfo;
        IBaseGatewayService.GatewayExFactory creator = IBaseGatewayService.GatewayExFactory.GATEWAY_RESPOND_ERROR;
        // Only code "104" selects the trying-too-often factory; every other code keeps the generic
        // respond-error factory.
        if ("104".equals(gwCode)) {
            creator = IBaseGatewayService.GatewayExFactory.COMMON_TRYING_TOO_OFTEN_ERROR;
        }
        // The cause is null because the error comes from header values, not from a caught
        // exception; the code string is turned into an int by ConvertUtils.s2i.
        return creator.create(null, ConvertUtils.s2i(gwCode), userMessage);
    }

    public static void fillWithSuppressedErrors(List<Throwable> accumulator, Throwable item) {
        // List.contains uses equals, so an item already present is skipped along with its
        // suppressed errors, which keeps a repeated report from adding duplicates.
        if (accumulator.contains(item)) {
            return;
        }
        if (item instanceof AbsBusinessCodeException) {
            // Suppressed errors are added before the item. Example: an empty list and an item E
            // carrying [A, B] give [A, B, E].
            List<Throwable> suppressedErrors = ((AbsBusinessCodeException) item).takeSuppressedErrors();
            if (suppressedErrors != null) {
                for (Throwable suppressed : suppressedErrors) {
                    fillWithSuppressedErrors(accumulator, suppressed);
                }
            }
        }
        accumulator.add(item);
    }

    public static String formatErrorMessage(Throwable e) {
        // AbsBusinessCodeException is tested first, so a throwable matching both branches is shown
        // with its user message rather than getMessage.
        if (e instanceof AbsBusinessCodeException) {
            return new StringBuilder()
                    .append(e.getClass().getName())
                    .append("[")
                    .append("code:").append(((AbsBusinessCodeException) e).getCode()).append(", ")
                    .append("info: ").append(((AbsBusinessCodeException) e).getUserMessage()).append("]")
                    .toString();
        } else if (e instanceof DcEx) {
            return new StringBuilder()
                    .append(e.getClass().getName())
                    .append("[")
                    .append("code:").append(((DcEx) e).getCode()).append(", ")
                    .append("info: ").append(e.getMessage())
                    .append("]")
                    .toString();
        }
        // Example: an IOException with message "timeout" becomes "IOException[timeout]".
        String message = e.getClass().getSimpleName() + "[" + e.getMessage() + "]";
        // For this one exact message, the full stack trace is returned instead of the short form,
        // so the call site shows up in the log.
        if ("UnsupportedOperationException[Compression method not defined: null]".equals(message)) {
            return Log.getStackTraceString(e);
        }
        return message;
    }

    public static IBaseGatewayService.GatewayEx mapToGatewayException(Throwable throwable) {
        // The checks run in order and the first match wins: a GatewayEx is returned unchanged, so
        // mapping twice gives the same object, and the concrete exception classes are tested
        // before the broader interfaces.
        if (throwable instanceof IBaseGatewayService.GatewayEx) {
            return ((IBaseGatewayService.GatewayEx) throwable);
        } else if (throwable instanceof GatewayConnectException) {
            AbsBusinessCodeException e = (GatewayConnectException) throwable;
            return IBaseGatewayService.GatewayExFactory.GATEWAY_CONNECT_FAILED.create(throwable, e.getCode(), e.getUserMessage());
        } else if (throwable instanceof SDKCodeException) {
            AbsBusinessCodeException e = (SDKCodeException) throwable;
            return IBaseGatewayService.GatewayExFactory.GATEWAY_SDK_ERROR.create(throwable, e.getCode(), e.getUserMessage());
        } else if (throwable instanceof IBusinessCodeException) {
            IBusinessCodeException e = ((IBusinessCodeException) throwable);
            return IBaseGatewayService.GatewayExFactory.GATEWAY_REQUEST_FAILED.create(throwable, e.getCode(), e.getUserMessage());
        } else if (throwable instanceof IExDescriber) {
            IExDescriber e = ((IExDescriber) throwable);
            return IBaseGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(throwable, e.getCode(), e.getDescriber());
        }
        // Fallback for any other throwable: it is wrapped without a code or message.
        return IBaseGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(throwable);
    }

    public static void printErrorChain(Throwable throwable) {
    }
}
