/*
 * Wraps the task returned by an intercepted method so that its success or its failure is logged
 * with a message built from the annotation's extra text. handleAfter attaches a map step and a
 * doOnError step to that task, and each step calls handleFormat. handleFormat finds every
 * {name(args)} placeholder, parses it with getMethodNameAndParamsStr and replaces it with the
 * output of the function of that name in the shared static formatters map. Before the call the
 * handler does nothing.
 */
package com.dc.angry.inner.aop.handler;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogAsyncHandler implements IInvokeHandler {
    /**
     * Placeholder functions keyed by name; each gets the argument keys written in the placeholder
     * plus a map of values keyed obj, 0 and 1 to n, and returns the replacement text. It is static
     * and public, so entries added anywhere apply to every instance.
     */
    public static Map<String, Func2<String, String[], Map<String, Object>>> formatters = new HashMap<>();

    static {
        // Only the first argument key is read, so toJson(1) serialises the first call parameter
        // and toJson(obj) the success result or the error.
        formatters.put("toJson", (key, dict) -> JSON.toJSONString(dict.get(key[0])));
    }

    @Override
    public boolean handleBefore(Aop aopAno, InvokeContext context) {
        return false;
    }

    /**
     * Group 1 is the leading name and group 2 the text inside the parentheses, made of word
     * characters, commas and '|'. Group 2 is split on commas and each key trimmed, so 'toJson( 1,2
     * )' yields (toJson, [1, 2]). Content that does not match throws a RuntimeException.
     */
    private Tuple2<String, List<String>> getMethodNameAndParamsStr(String content) {
        String patternStr = "(\\w+)\\s*[(]\\s*([\\w|[,]]+)\\s*[)]";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find() && matcher.groupCount() == 2) {
            String methodName = matcher.group(1);
            String paramsStr = matcher.group(2);
            List<String> result = new ArrayList<String>();
            for (String key : paramsStr.split(",")) {
                result.add(key.trim());
            }
            return new Tuple2<>(methodName, result);
        } else {
            throw new RuntimeException("!!!!!!!!!!!!!!!");
        }
    }

    private String handleFormat(String template, InvokeContext context, Object obj) {
        String patternStr = "\\{([\\w|(|)|\\s]+)\\}";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(template);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            Tuple2<String, List<String>> methodNameAndParams = getMethodNameAndParamsStr(
                    matcher.group().replace('{', ' ').replace('}', ' ').trim()
            );
            // The placeholder name must be a key of formatters. Example: extra 'ok {toJson(1)}'
            // with params ["a"] resolves key 1 to "a" and becomes 'ok "a"'. Key 0 holds the task's
            // result (or its error), like obj.
            String replacement = formatters.get(methodNameAndParams.getItem1())
                    .call(methodNameAndParams.getItem2().toArray(new String[0]), new HashMap() {
                        {
                            put("obj", obj);
                            Object[] objects = context.params;
                            put("0", obj);
                            int length = objects.length;
                            for (int i = 0; i < length; i++) {
                                put(String.valueOf(i + 1), objects[i]);
                            }
                        }
                    });
            // the formatted value is inserted literally, '$' and '\' included
            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    @Override
    public void handleAfter(Aop aopAno, InvokeContext context) {
        // The cast requires the intercepted method to return an ITask; the original task is
        // replaced so callers receive the logging chain.
        context.returnValue = Tasker.from((ITask<Object>) context.returnValue)
                .map(it -> {
                    Agl.d("onSuccess " + handleFormat(aopAno.extra(), context, it));
                    return it;
                })
                .doOnError((it) -> {
                    Agl.e("onError " + handleFormat(aopAno.extra(), context, it));
                    // The error is re-raised after logging, so the caller still sees the failure.
                    return Tasker.error(it);
                }).toTask();
    }
}
