/*
 * Stand-in for the Cocos engine's com.cocos.lib.CocosActivity (served by no registry), the base of
 * the game's AppActivity. The real one hosts the engine's surface; here it is a plain Activity.
 */
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
