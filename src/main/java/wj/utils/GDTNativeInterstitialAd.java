/*
 * Shows a native ad as a full-screen interstitial window laid over the activity. The constructor
 * sizes the ad from the screen width and prepares the views and window parameters. create()
 * assembles the view tree and starts the first load through GDTNativeAd, and showAd() adds the
 * window once an ad can be shown. The object also acts as the ad's callback: a success reveals the
 * logo, a failure schedules a delayed reload chosen by error code, and a close reloads the next
 * ad. A Boolean tag on the root view tracks whether the window is attached. The expected call
 * order is constructor, then create(), then showAd().
 */
package wj.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.ScreenUtils;
import com.qq.e.comm.util.AdError;

import wj.utils.gdt.R;

/**
 * <br>功能简述: 插屏广告实现类
 * <br>功能详述:
 */

public class GDTNativeInterstitialAd implements GDTNativeAd.AdCallBack {

    /**
     * Retry delays in milliseconds. retryCacheITAd picks one of them according to the error code.
     */
    private static final long RETRY_DELAY_MILLS_INTERNAL_ERROR = 60000L;
    private static final long RETRY_DELAY_MILLS_NETWORK_ERROR = 10000L;
    private static final long RETRY_DELAY_MILLS_AD_SERVER_ERROR = 10000L;
    private static final long RETRY_DELAY_MILLS_AD_NOT_FULL = 5000;

    private static final String TAG = GDTNativeInterstitialAd.class.getSimpleName();
    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static final String CLOSE_TEXT_FORMAT = "（%s）";
    private static final String CLOSE_TEXT = " 关闭 ";
    private int mNativeAdWidth; // 未使用
    /**
     * Set when a retry is posted and cleared when it runs, so at most one retry is pending at a
     * time.
     */
    private boolean mRetryTaskRunning;

    /**
     * 插屏宽度
     */
    private int mNativeW;

    /**
     * 插屏高度
     */
    private int mNativeH;

    /**
     * 广点通广告appid
     */
    private String mAdAppId;
    /**
     * 广点通广告id
     */
    private String mUnitId;

    /**
     * 广告对象
     */
    private GDTNativeAd mNativeAd;

    /**
     * 当前activity
     */
    private Activity mActivity;

    /**
     * 广告容器
     */
    private ViewGroup mNtContainer;

    /**
     * The view added to the window manager. Its tag records whether it is currently attached.
     */
    private ViewGroup mRootContainer;

    /**
     * White panel, centred in the root, that holds the ad container, the close button and the
     * logo.
     */
    private ViewGroup mSecondContainer;

    private WindowManager mWindowManager;

    private WindowManager.LayoutParams mWindowParams;

    private FrameLayout.LayoutParams mNtContainerParams, mSkipParams, mAdLogoParams;

    private CountDownTextView mSkipText;

    private TextView mAdLogo;

    /**
     * When true, showAd starts a countdown on the close button lasting mCountDownMaxTime ms (3000
     * by default).
     */
    private boolean mSptCountDown;

    private int mCountDownMaxTime = 3000;

    public void setSptCountDown(boolean sptCountDown) {
        mSptCountDown = sptCountDown;
    }

    public void setCountDownMaxTime(int countDownMaxTime) {
        mCountDownMaxTime = countDownMaxTime;
    }

    /**
     * 构造函数
     * <br>功能简述: 创建插屏对象
     * <br>功能详述: 无
     * <br>注意: 宽高由屏幕宽度计算，w、h 参数不使用
     *
     * @param activity
     * @param w
     * @param h
     * @param appid
     * @param posid
     */
    public GDTNativeInterstitialAd(Activity activity, int w, int h, String appid, String posid) {
        mActivity = activity;
        Point p = ScreenUtils.getScreenMetrics(mActivity);
        // The width is 69% of the screen width and the height keeps a 1.78 ratio. A 1920-pixel
        // screen gives 1324 by 743.
        mNativeW = (int)(p.x * 0.69);
        mNativeH = (int)(mNativeW / 1.78);
        mAdAppId = appid;
        mUnitId = posid;

        mRootContainer = new FrameLayout(activity);
        mSecondContainer = new FrameLayout(activity);

        mWindowManager = activity.getWindowManager();
        mWindowParams = new WindowManager.LayoutParams();

        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The window matches the parent, runs full screen and is centred, with a custom animation
        // style.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mWindowParams.format = PixelFormat.RGBA_8888;
        mWindowParams.gravity = Gravity.CENTER;
        mWindowParams.windowAnimations = R.style.ad_window_anim;

        mNtContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mNtContainerParams.gravity = Gravity.CENTER;

        // The close button is a 20 dp square at the top end, with 10-pixel margins, since
        // setMargins takes pixels.
        mSkipParams = new FrameLayout.LayoutParams(ConvertUtils.dip2px(20f), ConvertUtils.dip2px(20f));
        mSkipParams.gravity = Gravity.TOP | Gravity.END;
        mSkipParams.setMargins(0, 10, 10, 0);

        // The logo is 65 by 22 dp at the bottom end.
        mAdLogoParams = new FrameLayout.LayoutParams(ConvertUtils.dip2px(65f), ConvertUtils.dip2px(22f));
        mAdLogoParams.gravity = Gravity.BOTTOM | Gravity.END;

        mSkipText = new CountDownTextView(activity);
        mSkipText.setBackground(activity.getResources().getDrawable(R.drawable.x));
        // Tapping the close button removes the window through closeAd.
        mSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        mAdLogo = new TextView(activity);
        mAdLogo.setBackground(activity.getResources().getDrawable(R.drawable.gdt_logo));
    }

    /**
     * 构造函数
     * <br>功能简述: 创建插屏对象
     * <br>功能详述: 无
     * <br>注意: 无
     *
     * @param activity
     * @param appid
     * @param posid
     */
    public GDTNativeInterstitialAd(Activity activity, String appid, String posid) {
        this(activity, 0, 0, appid, posid);
    }

    /**
     * 创建广告
     * <br>功能简述: 创建广告 参数在构造函数中创建
     * <br>功能详述: 无
     * <br>注意: 无
     */
    public void create() {
        // Call this only once per instance. The close button and logo belong to mSecondContainer
        // after the first call, and Android throws when a view that already has a parent is added
        // again.
        mNtContainer = new FrameLayout(mActivity);

        mSecondContainer.addView(mNtContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSecondContainer.addView(mSkipText, mSkipParams);
        mSecondContainer.setBackgroundColor(Color.WHITE);
        mRootContainer.addView(mSecondContainer, mNtContainerParams);
        // The ad logo stays hidden until onSuccess and is hidden again on close.
        mSecondContainer.addView(mAdLogo, mAdLogoParams);
        mAdLogo.setVisibility(View.GONE);

        // GDTNativeAd renders into mNtContainer at the computed size and reports its results back
        // to this object.
        mNativeAd = new GDTNativeAd(mNtContainer, mNativeW, mNativeH, mAdAppId, mUnitId, this);
        mNativeAd.creatNativeAd(mActivity);

        mNativeAd.setRefreshAfterClicking(true); //设置当广告被点击时，自动拉去下一条广告
        mNativeAd.loadNativeAdData();
    }

    /**
     * 展示广告
     * <br>功能简述: 展示广告 需在广告回调中进行展示操作
     * <br>功能详述: 无
     * <br>注意: 无
     */
    public void showAd() {
        if (mNativeAd != null) {
            // The window is added when showNativeAd() returns true; otherwise a reload is requested.
            if (mNativeAd.showNativeAd()) {
                mWindowManager.addView(mRootContainer, mWindowParams);
                // Marks the window as attached; closeAd reads this tag.
                mRootContainer.setTag(true);

                if (mSptCountDown && mSkipText != null) {
                    mSkipText.startCountTimer(mCountDownMaxTime);
                }
            } else {
                mNativeAd.loadNativeAdData();
            }
        }
    }

    private void closeAd() {
        try {
            // The window is removed only while the tag is true, so a second close does nothing.
            // onClosed then starts the next load. Any exception here, including the tag cast
            // before showAd has ever set the tag, is printed and swallowed.
            if (mWindowManager != null && mRootContainer != null && (boolean) mRootContainer.getTag()) {
                mWindowManager.removeView(mRootContainer);
                onClosed();
                mRootContainer.setTag(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void retryCacheITAd(AdError error) {

        // A retry is already pending, so this failure adds none.
        if (mRetryTaskRunning) {
            return;
        }

        long delayTimeInMills;

        // 按错误码选择重试延时，未列出的错误码不重试
        switch (error.getErrorCode()) {
            case 2002:
                delayTimeInMills = RETRY_DELAY_MILLS_INTERNAL_ERROR;
                break;
            case 3001:
            case 3003:
                delayTimeInMills = RETRY_DELAY_MILLS_NETWORK_ERROR;
                break;
            case 5001:
            case 5002:
            case 5003:
            case 6000:
                delayTimeInMills = RETRY_DELAY_MILLS_AD_SERVER_ERROR;
                break;
            case 5004:
            case 5007:
            case 5008:
                delayTimeInMills = RETRY_DELAY_MILLS_AD_NOT_FULL;
                break;
            case 5009:
                // 61 * 60 * 1000 = 3,660,000 ms, which is 61 minutes.
                delayTimeInMills = 61 * 60 * 1000L;
                break;
            default:
                return;
        }
        Log.d(TAG, "retry cache ad after" + delayTimeInMills + " millis.");

        // When offline, no task is posted and the flag stays false, so a later failure retries.
        if (WJUtils.isInternetConnected()) {
            mRetryTaskRunning = true;
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared after the reload call, so a failure reported during this
                    // run is skipped because the flag is still set.
                    if (mNativeAd != null) {
                        mNativeAd.loadNativeAdData();
                    }
                    mRetryTaskRunning = false;
                }
            }, delayTimeInMills);
        }
    }

    @Override
    public void onSuccess(boolean isfirst) {
        if (mAdLogo != null) {
            // The logo becomes visible once an ad has loaded.
            mAdLogo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailed(AdError error) {
        Log.e(TAG, "onFailed: " + error.getErrorCode() + "|" + error.getErrorMsg());
        // Errors are logged first, then passed on for a delayed reload by code.
        retryCacheITAd(error);
    }

    @Override
    public void onClosed() {
        // Runs after closeAd removes the window, and also whenever it is called as a callback. It
        // queues the next ad and hides the logo.
        if (mNativeAd != null) {
            mNativeAd.loadNativeAdData();
        }
        mAdLogo.setVisibility(View.GONE);
    }
}
