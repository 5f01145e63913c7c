/*
 * Checks that starting the activity puts an hdSurfaceView in the content, and that the renderer's
 * first created, changed and drawn frame initializes the engine.
 */
package com.cytara.mahjongsolitaire;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MahjongSolitaireTest {

    @Before
    public void setUp() {
        // The flag is static and survives between tests, so it is cleared to see this test set it.
        hdSurfaceView.m_bInitialized = false;
    }

    @Test
    public void startLaunchesTheGameAndInitializesTheEngine() {
        MahjongSolitaire activity = Robolectric.setupActivity(MahjongSolitaire.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(hdSurfaceView.instance, content.getChildAt(0));

        // The renderer is read from the view's private field, and its callbacks are called
        // directly in the order a GL surface would see them.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(hdSurfaceView.instance, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 0, 0);
        renderer.onDrawFrame(null);

        assertTrue(hdSurfaceView.m_bInitialized);
    }
}
