package com.cytara.mahjongsolitaire;

import android.app.Activity;
import android.util.Log;

import com.eltavan.libraryInterface.hdUtil;

/**
 * Stand-in for the game's ad manager: ads are not part of this project. It only keeps whether the
 * banner is shown and the room that a standard 50 dp banner takes.
 */
public class GBAdManager {
    private static final String TAG = "GBAdManager";

    static public GBAdManager instance = null;

    public boolean m_bBannerShown = false;
    private Activity m_activity;

    public GBAdManager(Activity activity)
    {
        m_activity = activity;
        instance = this;
    }

    public void ShowBannerAds()
    {
        m_bBannerShown = true;
    }

    public void HideBannerAds()
    {
        m_bBannerShown = false;
    }

    public int GetBannerHeight()
    {
        return hdUtil.PixelFromDP(50, m_activity);
    }

    public void ShowPrivacyOptionsForm()
    {
        Log.i(TAG, "ShowPrivacyOptionsForm: no privacy options form to show");
    }
}
