/*
 * Stand-in for the Cocos engine's com.cocos.lib.CocosJavascriptJavaBridge (served by no registry).
 * There is no script engine here: evalString prints each script it is given, one a line, so the
 * calls Java makes into the game's script can be read.
 */
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println("evalString: " + value);
        return 0;
    }
}
