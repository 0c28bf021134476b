/*
 * Builds the app's GDT native interstitial during initAD from the app and position ids in string
 * resources, sets up no in-app purchase, and gives BaseActivity a new WJUtils.
 */
package com.fenvabex.libbyunicorn;

import com.fenvabex.BaseActivity;

import wj.utils.GDTNativeInterstitialAd;
import wj.utils.WJUtils;

public class MainActivity extends BaseActivity<WJUtils> {
    /**
     * Package-private; InterstitialAdTest reads the ad straight from this field.
     */
    GDTNativeInterstitialAd interstitialAd;

    @Override
    protected void initAD(WJUtils wjutils) {
        interstitialAd = new GDTNativeInterstitialAd(this, getString(R.string.gdt_app_id), getString(R.string.gdt_interstitial_pos_id));
        interstitialAd.setSptCountDown(true);
        interstitialAd.create();
    }

    @Override
    protected void initIap(WJUtils wjutils) {
        // store "none" (BuildConfig.FLAVOR_objective_store): no in-app purchase
    }

    @Override
    protected WJUtils getWJUtilsInstance() {
        return new WJUtils();
    }
}
