package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity, which no registry serves. The real one hosts the
 * game's GL view and its C++ runtime; this one is a plain Activity so that the platform layer runs.
 */
public abstract class Cocos2dxActivity extends Activity {
}
