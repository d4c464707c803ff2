/*
 * Pairs a lookup path, a class and an extra string with a setter factory. It erases the setter's
 * element type so entries for different classes can be stored alike.
 */
package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;

public class ServiceFindingMetadata {

    private ServiceFindingMetadata(String path, Class<?> cls, String extra, Func1<Action1<Object>, Object> setter) {
        this.path = path;
        this.extra = extra;
        this.cls = cls;
        this.setter = setter;
    }

    public final Class<?> cls;
    public final String path;
    public final String extra;
    public final Func1<Action1<Object>, Object> setter;

    /**
     * Given a target, the wrapper gets the typed Action1 and returns an Action1<Object> that casts
     * each value to TT. The cast is unchecked here, so a mismatched value is not rejected at this
     * point.
     */
    public static <TT> ServiceFindingMetadata create(String path, Class<TT> cls, String extra, Func1<Action1<TT>, Object> setter) {
        return new ServiceFindingMetadata(path, cls, extra, (setterTarget) -> {
            Action1<TT> tmp = setter.call(setterTarget);
            return ((Action1<Object>) (immediate) -> tmp.call(((TT) immediate)));
        });
    }
}
