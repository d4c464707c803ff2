/*
 * Carries a map to and from the script as {"data": {...}}.
 */
package com.dc.angry.cross.cocos2;

public class Cocos2MapWrapper<T> {
    public T data;

    public Cocos2MapWrapper() {
    }

    public Cocos2MapWrapper(T data) {
        this.data = data;
    }
}
