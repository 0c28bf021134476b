/*
 * Serves as the listener of one NativeExpressAD sized by the constructor's width and height.
 * creatNativeAd must run before loadNativeAdData, which asks for a single ad. onADLoaded keeps
 * that view and tells the AdCallBack, and showNativeAd puts the kept view into the container and
 * renders it. With refresh after clicking set, each click on the ad starts the next load.
 */
package wj.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/** Loads one GDT native express ad at a time and keeps it until it is shown. */
public class GDTNativeAd implements NativeExpressAD.NativeExpressADListener {

    public interface AdCallBack {
        void onSuccess(boolean isfirst);

        void onFailed(AdError error);

        void onClosed();
    }

    private ViewGroup mContainer;
    private int mWidth;
    private int mHeight;
    private String mAppId;
    private String mPosId;
    private AdCallBack mCallBack;

    private NativeExpressAD mNativeExpressAD;
    private NativeExpressADView mAdView;
    private boolean mRefreshAfterClicking;

    public GDTNativeAd(ViewGroup container, int w, int h, String appId, String posId, AdCallBack callback) {
        mContainer = container;
        mWidth = w;
        mHeight = h;
        mAppId = appId;
        mPosId = posId;
        mCallBack = callback;
    }

    public void creatNativeAd(Activity activity) {
        mNativeExpressAD = new NativeExpressAD(activity, new ADSize(mWidth, mHeight), mAppId, mPosId, this);
    }

    public void setRefreshAfterClicking(boolean refreshAfterClicking) {
        mRefreshAfterClicking = refreshAfterClicking;
    }

    public void loadNativeAdData() {
        // Throws a NullPointerException unless creatNativeAd has run.
        mNativeExpressAD.loadAD(1);
    }

    /** @return false when no ad has been loaded */
    public boolean showNativeAd() {
        if (mAdView == null) {
            return false;
        }
        // Only a view without a parent is added, because adding an attached view throws;
        // removeAllViews first clears the container, including an older ad.
        if (mAdView.getParent() == null) {
            mContainer.removeAllViews();
            mContainer.addView(mAdView);
        }
        mAdView.render();
        return true;
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // isFirst is true only for the first ad this object loads; each later load replaces the
        // kept view.
        boolean isFirst = mAdView == null;
        mAdView = list.get(0);
        mCallBack.onSuccess(isFirst);
    }

    @Override
    public void onNoAD(AdError error) {
        mCallBack.onFailed(error);
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        // The new ad replaces mAdView when it arrives, but the old view stays in the container
        // until showNativeAd swaps it in.
        if (mRefreshAfterClicking) {
            loadNativeAdData();
        }
    }
}
