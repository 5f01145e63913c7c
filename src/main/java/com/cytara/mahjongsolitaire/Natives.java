/*
 * Loads the native game library and acts as the bridge between Java and it. It declares the native
 * entry points that the renderer calls, and the static callbacks (ads, store pages, teardown) that
 * work through the MahjongSolitaire and GBAdManager singletons. The message codes form a
 * contiguous block starting at Native_OnGameBack. The renderer calls InitializeLibrary on its
 * first surface creation, before any native method is used.
 */
package com.cytara.mahjongsolitaire;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eltavan.libraryInterface.UnzipUtil;
import com.eltavan.libraryInterface.hdUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Natives {
    static public final String TAG = "Natives";

    static public final String ApplicationLibraryName = "native-lib";
    static public final int Native_OnGameBack = 10000;

    /**
     * Seq is a counter read only during static initialization, so each constant below takes the
     * next value in declaration order. Native_GC_LogInCompleted is 10001 and Native_Resume is
     * 10009. Inserting or reordering a constant shifts every later value.
     */
    static private int Seq = Native_OnGameBack + 1;
    static public final int Native_GC_LogInCompleted = Seq++;
    static public final int Native_GC_LogInFailed = Seq++;
    static public final int Native_GC_LogOutCompleted = Seq++;
    static public final int Native_GC_LogOutFailed = Seq++;

    static public final int Native_RewardAds_PlayFail = Seq++;
    static public final int Native_RewardAds_UserCancel = Seq++;
    static public final int Native_RewardAds_PlayCompleted = Seq++;

    static public final int Native_Pause = Seq++;
    static public final int Native_Resume = Seq++;

    /**
     * The private constructor keeps the class static-only.
     */
    private Natives() {}

    /**
     * Calendar.MONTH is zero-based, so 1 is added. The year is reduced modulo 100, and the "00"
     * pattern pads each part to two digits, so a month index of 0 prints as 01.
     */
    static public String GetDate()
    {
        DecimalFormat form = new DecimalFormat("00");
        Calendar instance = Calendar.getInstance();
        int nYear = instance.get(Calendar.YEAR) % 100;
        int nMon = instance.get(Calendar.MONTH) + 1;
        int nDay = instance.get(Calendar.DAY_OF_MONTH);

        return form.format(nYear) + "-" + form.format(nMon) + "-" + form.format(nDay);
    }

    /**
     * Tries three loading routes in order and returns on the first success: loadLibrary by name,
     * then load from nativeLibraryDir, then extraction from the APK. nRoutine counts the failed
     * routes, so the log shows 0, 1 or 2 for the route that worked.
     */
    static public void InitializeLibrary()
    {
        int nRoutine = 0;

        try
        {
            System.loadLibrary(ApplicationLibraryName);
            Log.i("MahjongSolitaire", "Load Native Library Routine " + nRoutine++);
            return;
        }
        catch(UnsatisfiedLinkError e)
        {
            nRoutine++;
        }

        try
        {
            String strBasePath = MahjongSolitaire.instance.getApplicationInfo().nativeLibraryDir;
            System.load(strBasePath + "/lib" + ApplicationLibraryName + ".so");
            Log.i("MahjongSolitaire", "Load Native Library Routine " + nRoutine++ + "  " + strBasePath + "/lib" + ApplicationLibraryName + ".so");
            return;
        }
        catch(UnsatisfiedLinkError e)
        {
            nRoutine++;
        }

        // Fall back to extracting the library from the APK into the files directory
        ApplicationInfo applicationInfo = MahjongSolitaire.instance.getApplicationInfo();
        // If the package lookup below fails, both names stay the plain unversioned file name.
        String strPrevLib = "lib" + ApplicationLibraryName + ".so";
        String strDirSave = MahjongSolitaire.instance.getFilesDir().toString();
        String strLibName = "lib"+ ApplicationLibraryName + ".so";
        try {
            PackageManager p = MahjongSolitaire.instance.getPackageManager();
            PackageInfo pInfo = p.getPackageInfo(MahjongSolitaire.instance.getPackageName(), 0);
            // The version code goes into the extracted file name, so a new install extracts a
            // fresh copy. For example, versionCode 12 targets libnative-lib12.so and deletes
            // libnative-lib11.so.
            strLibName = "lib"+ ApplicationLibraryName + pInfo.versionCode + ".so";
            strPrevLib = "lib"+ ApplicationLibraryName + (pInfo.versionCode - 1) + ".so";
        }
        catch(PackageManager.NameNotFoundException e) {
        }
        File file = new File(strDirSave + File.separator + strPrevLib);
        // Only the copy from the immediately previous version code is removed. The boolean result
        // of delete is ignored, so a missing file is not an error.
        file.delete();
        String strLibPath = strDirSave + File.separator + strLibName;

        boolean bExist = (new File(strLibPath)).exists();

        // Entry path inside the APK zip, chosen by the primary ABI reported in Build.CPU_ABI.
        String strIndex = "lib/" + Build.CPU_ABI + "/lib"+ ApplicationLibraryName + ".so";

        try {
            // Extraction happens only when the versioned copy is absent. An IOException is logged,
            // skips the load and leaves the library unloaded. An UnsatisfiedLinkError from
            // System.load is not caught and reaches the caller.
            if(bExist == false) {
                UnzipUtil.extractFile(applicationInfo.sourceDir, strIndex, strDirSave, strLibName);
            }
            System.load(strLibPath);
            Log.i("BlockPuzzleShift", "Load Native Library Routine " + nRoutine + "  " + strIndex);
        } catch (IOException e) {
            Log.e(TAG, "Load Native Library Routine " + nRoutine + "  " + strIndex, e);
        }
    }

    static public native void OnGameInitialize(Context context, int nWidth, int nHeight, int nBaseY, int nInsufficientAvailMem, AssetManager asset);
    static public native void OnReloadOpenglObjects(AssetManager asset);
    static public native void OnGameUpdate(AssetManager asset);
    static public native void OnGameTouchEvent(int nTouchID, int nMode, float fX, float fY, AssetManager asset);
    static public native void OnSurfaceChanged(final int nWidth, final int nHeight, final int nBaseY, AssetManager asset);
    static public native void OnGameMessage(final int nMsg, int nParam0, int nParam1, AssetManager asset);
    static public void OnGameDestroy()
    {
        hdUtil.DestroyApplication(MahjongSolitaire.instance);
    }

    /**
     * Has an empty body, so the call has no effect.
     */
    static public void OnShowDashBoard()
    {
    }

    /**
     * Opens a store listing through an ACTION_VIEW intent. Any exception, such as
     * ActivityNotFoundException when nothing handles the market scheme, is swallowed, so the call
     * then does nothing.
     */
    static public void OnConnectReviewPage() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cytara.mahjongsolitaire"));
            MahjongSolitaire.instance.startActivity(intent);
        } catch(Exception e) {
        }
    }

    /**
     * Follows the same pattern as OnConnectReviewPage, for a different listing.
     */
    static public void OnConnectFreeCell() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cytara.freecell"));
            MahjongSolitaire.instance.startActivity(intent);
        } catch(Exception e) {
        }
    }

    static public void OnConnectGlassBreaker() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cytara.glassbreaker"));
            MahjongSolitaire.instance.startActivity(intent);
        } catch(Exception e) {
        }
    }

    /**
     * GBAdManager.instance must already be set when native code calls any of these ad methods.
     */
    static public void OnShowBarAD()
    {
        GBAdManager.instance.ShowBannerAds();
    }

    static public void OnHideBarAD()
    {
        GBAdManager.instance.HideBannerAds();
    }

    static public void OnShowPrivacyOptionsForm() {
        GBAdManager.instance.ShowPrivacyOptionsForm();
    }

    /**
     * Returns 0 unconditionally.
     */
    static public int IsPrivacyOptionsRequired() {
        return 0;
    }
}
