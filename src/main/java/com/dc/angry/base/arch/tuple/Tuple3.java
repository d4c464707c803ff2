/*
 * Extends Tuple2 with a third final item, so it also passes as a Tuple2.
 */
package com.dc.angry.base.arch.tuple;

public class Tuple3<T1, T2, T3> extends Tuple2<T1, T2> {
    private final T3 item3;

    public Tuple3(T1 item1, T2 item2, T3 item3) {
        super(item1, item2);
        this.item3 = item3;
    }

    public T3 getItem3() {
        return item3;
    }
}
