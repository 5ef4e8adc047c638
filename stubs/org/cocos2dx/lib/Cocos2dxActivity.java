/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here):
 * a plain Activity for musicguess to extend.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
