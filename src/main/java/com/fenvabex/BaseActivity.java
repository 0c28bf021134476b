/*
 * Hosts the Cocos2d-x game activity and hands most of its work to a WJUtils helper that the
 * subclass supplies through getWJUtilsInstance. onCreate builds and starts the helper, then runs
 * the subclass ad and purchase hooks, then the splash, in that order. Each lifecycle callback is
 * forwarded to the helper, and the Umeng analytics agent is told about resume and pause. Messages
 * offered through onBeforeHandleMessage with codes 45 to 48 are handled here by starting or
 * stopping LBTalking recording and playback. The recording events are reported back to native code
 * through WJUtils.call_cpp_back.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import com.fenvabex.libbyunicorn.R;
import com.libiitech.LBTalking;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * BaseActivity
 * Lib Activity基类封装， 除App包名及一些app相关设置上，如activity名，应用icon名等
 * 需要手动操作之外，各Activity的生命周期管理及常用接口调用均在此处进行实现
 * 导出工程时，Android APP 的MainActivity只需要保证继承自本类，就不需要实现其他代码类型
 * Cocos可直接调用的静态接口即可使用对应的广告，支付等相关功能
 */
public abstract class BaseActivity<T extends WJUtils> extends Cocos2dxActivity implements WJUtilsInterface {
    /**
     * Set once in onCreate. The lifecycle forwards below use it without a null check, so they rely
     * on onCreate having run first.
     */
    private T wjutils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist and be started with this activity as its interface before the
        // subclass hooks and the splash use it.
        wjutils = getWJUtilsInstance();
        wjutils.start(this);
        initAD(wjutils);
        initIap(wjutils);
        startSplash(wjutils);
    }

    /**
     * The game code is passed only when its resource switch is on; otherwise null is passed. The
     * calls go through the field, which onCreate set to the same object it passes in.
     */
    protected void startSplash(T wjUtils) {
        final boolean showHealthNotice = getResources().getBoolean(R.bool.fenvabex_health_notice_switch);
        final String gameCode = getResources().getString(R.string.fenvabex_game_code);
        final boolean showGameCode = getResources().getBoolean(R.bool.fenvabex_game_code_switch);

        wjutils.playFenvabexSound();
        wjutils.showSplashView(0, showHealthNotice, showGameCode ? gameCode : null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wjutils.onStart();
        // 30 * 1000 = 30,000 ms is the interval Umeng uses to decide whether a return to the app
        // continues the previous session.
        MobclickAgent.setSessionContinueMillis(30 * 1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wjutils.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Teardown runs in the reverse order of onResume: the helper pauses before super, where on
        // resume it resumed after super.
        wjutils.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        wjutils.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Purchases are unregistered before the helper is destroyed. The process is then killed,
        // so no static or helper state outlives this activity.
        wjutils.unRegisterIap();
        wjutils.onDestroy();
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to the helper; super is not called.
        wjutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (wjutils != null) {
            // A result of "1" means the helper consumed the key. Any other value, including null,
            // falls through to the default back behaviour.
            String result = wjutils.onBackKeyPressed();
            if ("1".equals(result))
                return;
        }
        super.onBackPressed();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public RelativeLayout getLayout() {
        return wjutils.getAbsLayout();
    }

    protected abstract void initAD(T wjutils);

    protected abstract void initIap(T wjutils);

    protected abstract T getWJUtilsInstance();

    @Override
    public boolean onShowARCameraDialog(Uri uri, String arg) {
        return false;
    }

    @Override
    public boolean onBeforeShowARDialogPrompt(String arg) {
        return false;
    }

    @Override
    public boolean onARCameraComplete(String filePath) {
        return false;
    }

    @Override
    public void iapSuccess(String pid) {

    }

    @Override
    public void moregameDialogOpened() {

    }

    @Override
    public void moregameAppClicked(String id) {

    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        // Returns true only for message codes 45 to 48, which are handled here; every other code
        // returns false.
        return handleMessageForTalking(msg);
    }

    @Override
    public String onBeforeHandleRetStringMessage(int what, String param) {
        return null;
    }

    @Override
    public boolean isUnity() {
        return false;
    }

    @Override
    public void unityCallback(final int what, final String param, final int retFlag) {

    }

    private boolean handleMessageForTalking(Message msg) {
        boolean ret = false;
        // The argument is read from the message bundle under the key "param" and may be absent.
        final String param = msg.getData().getString("param");
        switch (msg.what) {
            case 45:
                talkingStartRecord(param);
                ret = true;
                break;
            case 46:
                LBTalking.getInstance().stopRecord();
                ret = true;
                break;
            case 47:
                talkingStartPlayLast(param);
                ret = true;
                break;
            case 48:
                // Playback stops with true unless the param is exactly "0".
                LBTalking.getInstance().stopPlaying(!param.equals("0"));
                ret = true;
                break;
            default:
                break;
        }

        return ret;
    }

    void talkingStartRecord(String param) {
        // A new callback replaces the old one on each record start. Its three events reach native
        // code as the fixed strings "started", "stoped" and "haveSound".
        LBTalking.getInstance().setCallback(new LBTalking.Callback() {
            @Override
            public void onTalkingPlayingStarted() {
                WJUtils.call_cpp_back("started");
            }

            @Override
            public void onTalkingPlayingStoped() {
                WJUtils.call_cpp_back("stoped");
            }

            @Override
            public void onTalkingPlayingBlowed() {
                WJUtils.call_cpp_back("haveSound");
            }
        });

        // For a package name containing this substring, blow-check recording runs and param is
        // ignored.
        if (getPackageName().contains("com.fenvabex.candycarnival")) {
            LBTalking.getInstance().startRecordForBlowCheck();
            return;
        }

        // param: tempo,rate,pitch,autoStopAndPlay,autoPlayVolume
        String[] argsArr = param.split(",");
        // With fewer than five fields nothing starts, and a non-numeric field throws
        // NumberFormatException. For example, "1.0,1.0,1.5,1,0.8" gives tempo 1.0, rate 1.0, pitch
        // 1.5, auto on and volume 0.8.
        if (argsArr != null && argsArr.length >= 5) {
            float tempo = Float.parseFloat(argsArr[0]);
            float rate = Float.parseFloat(argsArr[1]);
            float pitch = Float.parseFloat(argsArr[2]);
            boolean auto = argsArr[3].equals("1");
            float autoPlayVolume = Float.parseFloat(argsArr[4]);
            LBTalking.getInstance().startRecord(tempo, rate, pitch, auto, autoPlayVolume);
        }
    }

    void talkingStartPlayLast(String param) {
        // The whole param is the volume, so "0.5" plays the last record at 0.5.
        float volume = Float.parseFloat(param);
        LBTalking.getInstance().playLastRecord(volume);
    }
}
