/*
 * Tests how hdSurfaceView passes surface, frame, touch, key and lifecycle events to the engine,
 * reading the lines the engine writes through the EngineLog rule. setUp clears the static init
 * flag, starts the activity and takes the renderer from the view, so tests can call its callbacks
 * directly.
 */
package com.cytara.mahjongsolitaire;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eltavan.libraryInterface.hdUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class hdSurfaceViewTest {

    @Rule
    public EngineLog engine = new EngineLog();

    private ActivityController<MahjongSolitaire> controller;
    private MahjongSolitaire activity;
    private hdSurfaceView view;
    private GLSurfaceView.Renderer renderer;

    @Before
    public void setUp() {
        hdSurfaceView.m_bInitialized = false;
        controller = Robolectric.buildActivity(MahjongSolitaire.class).setup();
        activity = controller.get();
        view = hdSurfaceView.instance;
        renderer = ReflectionHelpers.getField(view, "mRenderer");
    }

    /**
     * The engine's base y is the navigation bar height plus the banner height, as the expected
     * lines use it.
     */
    private int baseY() {
        return hdUtil.GetNavigationBarHeight(activity) + GBAdManager.instance.GetBannerHeight();
    }

    /**
     * Sets what ActivityManager reports as free memory, which decides the last number of
     * OnGameInitialize.
     */
    private void setAvailableMemory(long availMem) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availMem;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void surfaceCreatedInitializesTheEngineOnceThenOnlyReloads() throws Exception {
        // One byte below 200000000 is reported as 1; the second create only reloads GL objects and
        // doesn't initialize again.
        setAvailableMemory(199999999);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceCreated(null, null);

        assertTrue(hdSurfaceView.m_bInitialized);
        assertEquals(asList("OnGameInitialize " + view.getWidth() + " " + view.getHeight() + " " + baseY() + " 1",
                "OnReloadOpenglObjects"), engine.lines());
    }

    @Test
    public void enoughMemoryIsReportedAsZero() throws Exception {
        // Exactly 200000000 free bytes is not low, so the flag is 0.
        setAvailableMemory(200000000);
        renderer.onSurfaceCreated(null, null);

        assertTrue(engine.lines().get(0).endsWith(" 0"));
    }

    @Test
    public void surfaceChangedWaitsForInitializationThenPassesTheSize() throws Exception {
        renderer.onSurfaceChanged(null, 640, 480);
        assertTrue(engine.lines().isEmpty());

        renderer.onSurfaceCreated(null, null);
        engine.clear();
        renderer.onSurfaceChanged(null, 640, 480);
        // A zero height makes the view send its own width and height instead of the given size.
        renderer.onSurfaceChanged(null, 640, 0);

        assertEquals(asList("OnSurfaceChanged 640 480 " + baseY(),
                "OnSurfaceChanged " + view.getWidth() + " " + view.getHeight() + " " + baseY()), engine.lines());
    }

    @Test
    public void changedNavigationBarRestartsTheApp() throws Exception {
        renderer.onSurfaceCreated(null, null);
        // Switching to xxhdpi changes the navigation bar height from the one the engine started
        // with. The size change must then relaunch the app in a fresh task, end this one and tell
        // the engine nothing.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        engine.clear();
        renderer.onSurfaceChanged(null, 640, 480);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MahjongSolitaire.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(engine.lines().isEmpty());
    }

    @Test
    public void frameDeliversMessagesTouchesBackThenUpdate() throws Exception {
        // setUp's resume already queued a message, so the queue is emptied first.
        view.mSyncArrMsg.clear();
        view.PushMessage(Natives.Native_Pause, 1, 2);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        activity.m_bBackKeyPressed = true;
        renderer.onDrawFrame(null);

        // A frame sends queued messages, then touches, then the back flag as message 10000, then
        // the update. It leaves both queues empty and the flag cleared.
        assertEquals(asList("OnGameMessage 10008 1 2", "OnGameTouchEvent 1 1 10 20", "OnGameMessage 10000 0 0",
                "OnGameUpdate"), engine.lines());
        assertTrue(view.mSyncArrMsg.isEmpty());
        assertTrue(view.mSyncArrTouch.isEmpty());
        assertFalse(activity.m_bBackKeyPressed);
    }

    /**
     * Builds an event with pointer ids from 0 upward, with pointer i at (10(i+1), 20(i+1)).
     */
    private static MotionEvent event(int action, int nPointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[nPointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[nPointers];
        for (int i = 0; i < nPointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * (i + 1);
            coords[i].y = 20 * (i + 1);
        }
        return MotionEvent.obtain(0, 0, action, nPointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesAreQueuedByModeWithShiftedIds() {
        // Puts pointer index 1 into the action, so the pointer-down and pointer-up below act on
        // the second pointer.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 2));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2));
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | secondPointer, 2));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 1));
        view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 1));

        List<String> touches = new ArrayList<>();
        for (hdSurfaceView.TouchInfo info : view.mSyncArrTouch) {
            touches.add(info.m_nTouchID + " " + info.m_nTouchMode + " " + info.m_nX + " " + info.m_nY);
        }
        // Ids are the pointer id plus 1; mode is 1 for a down, 0 for a move and 2 for an up or
        // cancel. A move queues every pointer, while a pointer down or up queues only the one it
        // names, for example index 1 at (20, 40) as id 2.
        assertEquals(asList("1 1 10 20", "2 1 20 40", "1 0 10 20", "2 0 20 40", "2 2 20 40", "1 2 10 20", "1 2 10 20"),
                touches);
    }

    @Test
    public void backKeyIsSentToTheEngineOnceAndKeepsTheGameRunning() throws Exception {
        // Down and up set the flag once; one frame sends it and clears it, so the next frame only
        // updates, and the activity keeps running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.m_bBackKeyPressed);

        view.mSyncArrMsg.clear();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        assertEquals(asList("OnGameMessage 10000 0 0", "OnGameUpdate", "OnGameUpdate"), engine.lines());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeAreQueuedForTheEngine() {
        view.mSyncArrMsg.clear();
        // Pause then resume must queue exactly two messages, in that order, for the next frame.
        controller.pause().resume();

        assertEquals(2, view.mSyncArrMsg.size());
        assertEquals(Natives.Native_Pause, view.mSyncArrMsg.get(0).mMsgID);
        assertEquals(Natives.Native_Resume, view.mSyncArrMsg.get(1).mMsgID);
    }
}
