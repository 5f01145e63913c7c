/*
 * Robolectric tests of the Java calls the engine relies on: text images, the date string, ending
 * the app, store pages, ad and privacy calls, storage paths, zip extraction and density
 * conversion. setUp starts a full MahjongSolitaire activity first, so onCreate has initialized the
 * library and the ad manager before each test.
 */
package com.cytara.mahjongsolitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Process;

import com.eltavan.libraryInterface.UnzipUtil;
import com.eltavan.libraryInterface.hdNativeInterface;
import com.eltavan.libraryInterface.hdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    private MahjongSolitaire activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MahjongSolitaire.class);
    }

    /**
     * 0xffffffff is opaque white in ARGB, so this tells whether any text was drawn.
     */
    private static boolean hasWhite(ImageInfo image) {
        for (int pixel : image.m_arrPixels) {
            if (pixel == 0xffffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textImageDrawsOneLineAtItsMeasuredWidth() {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.getTextBounds("Score", 0, 5, bounds);

        // For 20-point text the image must be the measured bounds plus 4 pixels wide and 24 rows
        // high, with one int per pixel.
        ImageInfo image = TextImage.createImage("Score", 20, "", 0, 0, 0, 0);

        assertEquals(bounds.width() + 4, image.m_nWidth);
        assertEquals(24, image.m_nHeight);
        assertEquals(image.m_nWidth * image.m_nHeight, image.m_arrPixels.length);
        assertTrue(hasWhite(image));
    }

    @Test
    public void textImageFitsTextToItsWidth() {
        String text = "WWWWWWWWWW";
        Paint paint = new Paint();
        paint.setTextSize(20);
        // breakText gives how many characters fit in 60 pixels; the cases below are built from
        // that count.
        int nPos = paint.breakText(text, true, 60, null);

        // With 2 as the fifth argument the text is cut, so the pixels must equal an image of just
        // the characters that fit.
        ImageInfo cut = TextImage.createImage(text, 20, "", 1, 2, 60, 0);
        assertArrayEquals(TextImage.createImage(text.substring(0, nPos), 20, "", 1, 2, 60, 0).m_arrPixels, cut.m_arrPixels);
        assertTrue(hasWhite(cut));

        // With 0 there, the rest wraps onto a second line, so the heights add up and the width is
        // the 60-pixel limit plus 4.
        ImageInfo split = TextImage.createImage(text, 20, "", 1, 0, 60, 0);
        ImageInfo secondLine = TextImage.createImage(text.substring(nPos), 20, "", 1, 0, 1000, 0);
        assertEquals(cut.m_nHeight + secondLine.m_nHeight, split.m_nHeight);
        assertEquals(64, split.m_nWidth);

        // With 4 there, the cut text loses one more character and ends in three dots, matching an
        // image of that string drawn with room to spare.
        ImageInfo dots = TextImage.createImage(text, 20, "", 1, 4, 60, 0);
        ImageInfo expected = TextImage.createImage(text.substring(0, nPos - 1) + "...", 20, "", 1, 0, 1000, 0);
        assertEquals(expected.m_nWidth, dots.m_nWidth);
        assertArrayEquals(expected.m_arrPixels, dots.m_arrPixels);
    }

    @Test
    public void textImageKeepsDescendersInside() {
        for (int nWidthType : new int[] {0, 1}) {
            // A 1000-pixel limit keeps the line whole; the bottom row must stay transparent for
            // both width types, so no descender touches the edge.
            ImageInfo image = TextImage.createImage("gjpqy", 40, "", nWidthType, 0, 1000, 0);
            int nLastRow = (image.m_nHeight - 1) * image.m_nWidth;
            for (int x = 0; x < image.m_nWidth; x++) {
                assertEquals(0, image.m_arrPixels[nLastRow + x]);
            }
        }
    }

    @Test
    public void dateIsTodayAsYearMonthDay() {
        // GetDate must give today as a two-digit year, month and day joined by hyphens.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), Natives.GetDate());
    }

    @Test
    public void gameDestroyEndsTheApp() {
        // Ending the game must finish the activity and kill this process.
        Natives.OnGameDestroy();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void storePagesOpenTheirMarketAddresses() {
        // Each store call must start a view intent for a market details page whose id is
        // com.cytara plus the matching name.
        Runnable[] calls = {Natives::OnConnectReviewPage, Natives::OnConnectFreeCell, Natives::OnConnectGlassBreaker};
        String[] ids = {"mahjongsolitaire", "freecell", "glassbreaker"};

        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.cytara." + ids[i], intent.getDataString());
        }
    }

    @Test
    public void bannerAdsAndPrivacyFormReachTheAdManager() {
        // The banner flag on the ad manager follows show and hide; the privacy form only logs one
        // line here, and no privacy options are required.
        Natives.OnShowBarAD();
        assertTrue(GBAdManager.instance.m_bBannerShown);
        Natives.OnHideBarAD();
        assertFalse(GBAdManager.instance.m_bBannerShown);

        Natives.OnShowPrivacyOptionsForm();
        assertEquals(1, ShadowLog.getLogsForTag("GBAdManager").size());
        assertEquals(0, Natives.IsPrivacyOptionsRequired());
    }

    @Test
    public void pathsComeFromTheStart() {
        // The engine's two paths must be exactly the values onCreate gave InitializeLibrary.
        assertEquals(hdUtil.GetExtractPath(activity, "MahjongSolitaire"), hdNativeInterface.GetSdcardPath());
        assertEquals(activity.getFilesDir().getAbsolutePath(), hdNativeInterface.GetFilePath());
    }

    @Test
    public void extractPathFallsBackWhenStorageIsNotMounted() {
        // A mounted state yields a created folder named after the library under external storage;
        // an unmounted one falls back to the app's internal files path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = hdUtil.GetExtractPath(activity, "MahjongSolitaire");
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MahjongSolitaire/", path);
        assertTrue(new File(path).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("/data/data/com.cytara.mahjongsolitaire/files/", hdUtil.GetExtractPath(activity, "MahjongSolitaire"));
    }

    @Test
    public void libraryIsExtractedFromTheZip() throws IOException {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "app.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lib/x86/libnative-lib.so"));
            out.write(new byte[] {1, 2, 3});
        }

        // The copy must match the entry's bytes; asking for an absent entry throws before the
        // output file is opened, so no file appears.
        UnzipUtil.extractFile(zip.getPath(), "lib/x86/libnative-lib.so", dir.getPath(), "libnative-lib1.so");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "libnative-lib1.so").toPath()));

        assertThrows(IOException.class,
                () -> UnzipUtil.extractFile(zip.getPath(), "lib/arm64-v8a/libnative-lib.so", dir.getPath(), "libnative-lib2.so"));
        assertFalse(new File(dir, "libnative-lib2.so").exists());
    }

    @Test
    public void screenUnitsFollowTheDensity() {
        // xxhdpi is 480 dpi, a scale of 3.
        RuntimeEnvironment.setQualifiers("xxhdpi");

        assertEquals(30, hdUtil.PixelFromDP(10, RuntimeEnvironment.getApplication()));
        assertEquals(10, hdUtil.DPFromPixel(31, RuntimeEnvironment.getApplication()));
    }
}
