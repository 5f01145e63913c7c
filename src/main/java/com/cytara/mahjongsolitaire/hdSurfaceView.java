/*
 * An OpenGL ES 2.0 view that drives the native game. The UI thread queues touches and messages
 * into synchronized lists. The renderer thread drains both lists at the start of each frame, then
 * calls OnGameUpdate. The first onSurfaceCreated loads the library and initializes the game with
 * the view size, a bottom offset (navigation bar plus banner height) and a low-memory flag; later
 * creations only reload GL objects. onSurfaceChanged passes new sizes on, but restarts the app
 * when the navigation bar height has changed.
 */
package com.cytara.mahjongsolitaire;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Insets;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.eltavan.libraryInterface.hdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class hdSurfaceView extends GLSurfaceView {

    private static String TAG = "GL2JNIView";
    public Context mContext;

    /**
     * Set by each constructor call, so it points at the most recently created view.
     */
    static public hdSurfaceView instance = null;
    private class Renderer implements GLSurfaceView.Renderer {

        /**
         * Falls back in order: the view's width once it has been laid out, then (on API levels
         * above Q) the decor width minus the left and right system-bar insets, then the display's
         * pixel width.
         */
        private int GetViewWidth() {
            int nWidth;

            nWidth = hdSurfaceView.this.getWidth();
            if (nWidth > 0) {
                return nWidth;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                View v = MahjongSolitaire.instance.getWindow().getDecorView();
                WindowInsets windowInset = v.getRootWindowInsets();

                if (windowInset != null) {
                    Insets insets = windowInset.getInsets(WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars());

                    return v.getWidth() - insets.left - insets.right;
                }
            }

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) MahjongSolitaire.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            nWidth = metrics.widthPixels;

            return nWidth;
        }

        /**
         * Follows the same chain as GetViewWidth. Here the navigation bar's bottom inset and the
         * status bar's top inset are subtracted, so a decor height of 2400 with insets of 48 and
         * 24 gives 2328.
         */
        private int GetViewHeight()
        {
            int nHeight;

            nHeight = hdSurfaceView.this.getHeight();

            if (nHeight > 0)
            {
                return nHeight;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            {
                View v = MahjongSolitaire.instance.getWindow().getDecorView();
                WindowInsets windowInset = v.getRootWindowInsets();

                if (windowInset != null)
                {
                    Insets insets = windowInset.getInsets(WindowInsets.Type.navigationBars());
                    Insets insets1 = windowInset.getInsets(WindowInsets.Type.statusBars());

                    return v.getHeight() - insets.bottom - insets1.top;
                }

            }

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) MahjongSolitaire.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            nHeight = metrics.heightPixels;

            return nHeight;
        }

        public void onDrawFrame(GL10 gl) {

            // Locking the list's own mutex blocks add() from the UI thread until clear(), so no
            // entry arriving mid-drain is lost. Messages go to native code before touches, each in
            // arrival order.
            synchronized(mSyncArrMsg) {
                for (int i = 0; i < mSyncArrMsg.size(); i++) {
                    MsgInfo info = mSyncArrMsg.get(i);
                    if (info == null) { continue; }
                    Natives.OnGameMessage(info.mMsgID, info.mParam0, info.mParam1, MahjongSolitaire.instance.getApplicationContext().getAssets());
                }
                mSyncArrMsg.clear();
            }

            synchronized(mSyncArrTouch)
            {
                for(int i = 0; i < mSyncArrTouch.size(); i++)
                {
                    TouchInfo info = mSyncArrTouch.get(i);
                    if(info == null) { continue; }
                    Natives.OnGameTouchEvent(info.m_nTouchID, info.m_nTouchMode, info.m_nX, info.m_nY, MahjongSolitaire.instance.getApplicationContext().getAssets());
                }
                mSyncArrTouch.clear();
            }

            // The back flag is consumed once per frame, however often back was pressed. It is
            // cleared before the call, so a press during the call is kept for the next frame.
            if (MahjongSolitaire.instance.m_bBackKeyPressed) {
                MahjongSolitaire.instance.m_bBackKeyPressed = false;
                Natives.OnGameMessage(Natives.Native_OnGameBack, 0, 0, MahjongSolitaire.instance.getApplicationContext().getAssets());
            }

            // Runs once per frame, after all queued input has been delivered.
            Natives.OnGameUpdate(MahjongSolitaire.instance.getApplicationContext().getAssets());
        }

        /**
         * The guard stops resize calls from reaching native code before OnGameInitialize has
         * completed.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if  (m_bInitialized == false)
            {return;}

            int nNavigationBarHeight = hdUtil.GetNavigationBarHeight(MahjongSolitaire.instance);
            Log.i("onSurfaceChanged", "Prev:" + m_nPrevNavigationBarHeight + " Curr:" + nNavigationBarHeight);

            // A changed navigation bar height requires a full restart
            if  (m_nPrevNavigationBarHeight != -1)
            {
                // -1 means no height has been recorded yet. After one is recorded, a different
                // height restarts the app, and no size is sent to native code.
                if  (m_nPrevNavigationBarHeight != nNavigationBarHeight)
                {
                    Log.i("onSurfaceChanged", "Request Restart App");
                    hdUtil.RestartApp(MahjongSolitaire.instance);

                    return;
                }
            }

            m_nPrevNavigationBarHeight = nNavigationBarHeight;

            // Uses the framework's size when both values are positive; otherwise it recomputes
            // from the view or window. The third argument is the same bottom offset that
            // initialization uses.
            if (width > 0 && height > 0) {
                Log.i("onSurfaceChanged", "[With Params] width:" + width + ", height:" + height);

                Natives.OnSurfaceChanged(width, height, m_nPrevNavigationBarHeight + GBAdManager.instance.GetBannerHeight(), MahjongSolitaire.instance.getApplicationContext().getAssets());
            } else {
                Log.i("onSurfaceChanged", "[Width Direct Calc] GetViewWidth:" + GetViewWidth() + ", GetViewHeight:" + GetViewHeight());

                Natives.OnSurfaceChanged(GetViewWidth(), GetViewHeight(), m_nPrevNavigationBarHeight + GBAdManager.instance.GetBannerHeight(), MahjongSolitaire.instance.getApplicationContext().getAssets());
            }
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if  (m_bInitialized == false) {
                Natives.InitializeLibrary();

                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) MahjongSolitaire.instance.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(info);
                int nInsufficientAvailMem = 0;
                // availMem is in bytes, so less than 200,000,000 available passes 1 as the
                // low-memory flag.
                if (info.availMem < 200000000) {
                    nInsufficientAvailMem = 1;
                }

                AssetManager asset = MahjongSolitaire.instance.getApplicationContext().getAssets();
                // Recorded here so that later onSurfaceChanged calls can compare against it.
                m_nPrevNavigationBarHeight = hdUtil.GetNavigationBarHeight(MahjongSolitaire.instance);
                Natives.OnGameInitialize(MahjongSolitaire.instance,
                        GetViewWidth(),
                        GetViewHeight(),
                        m_nPrevNavigationBarHeight + GBAdManager.instance.GetBannerHeight(),
                        nInsufficientAvailMem, asset);

                // Set last, so an exception during initialization leaves the flag false and the
                // next surface creation retries.
                m_bInitialized = true;
            } else {
                Natives.OnReloadOpenglObjects(MahjongSolitaire.instance.getApplicationContext().getAssets());
            }
        }
    }

    /**
     * Static, so the flag outlives any single view within the process, and a newly constructed
     * view takes the reload path.
     */
    static public boolean m_bInitialized = false;
    static private int m_nPrevNavigationBarHeight = -1;

    /**
     * Both lists are filled on the UI thread and drained and cleared on the GL thread in
     * onDrawFrame.
     */
    public List<TouchInfo> mSyncArrTouch = Collections.synchronizedList(new ArrayList<TouchInfo>());
    public List<MsgInfo> mSyncArrMsg = Collections.synchronizedList(new ArrayList<MsgInfo>());

    public hdSurfaceView(Context context) {
        super(context);
        mContext = context;
        instance = this;

        setEGLContextClientVersion(2);
        // Preserving the context across pause can keep GL objects alive. When it is lost,
        // onSurfaceCreated runs again and reloads them.
        setPreserveEGLContextOnPause(true);
        setRenderer(new Renderer());
    }

    class MsgInfo
    {
        public int mMsgID;
        public int mParam0;
        public int mParam1;

        public MsgInfo(int nMsgID, int nParam0, int nParam1)
        {
            mMsgID = nMsgID;
            mParam0 = nParam0;
            mParam1 = nParam1;
        }
    }

    /**
     * Safe to call from any thread. The message reaches OnGameMessage at the start of the next
     * drawn frame.
     */
    public void PushMessage(int nMsgID, int nParam0, int nParam1)
    {
        MsgInfo info = new MsgInfo(nMsgID, nParam0, nParam1);
        mSyncArrMsg.add(info);
    }

    class TouchInfo
    {
        public int m_nTouchID;
        public int m_nTouchMode;
        public int m_nX;
        public int m_nY;

        public TouchInfo(int nTouchID, int nTouchMode, int nX, int nY)
        {
            m_nTouchID = nTouchID;
            m_nTouchMode = nTouchMode;
            m_nX = nX;
            m_nY = nY;
        }
    }

    /**
     * Mode codes passed to native code as nMode in OnGameTouchEvent.
     */
    public final int MEVENT_MOVE = 0;
    public final int MEVENT_DOWN = 1;
    public final int MEVENT_UP = 2;

    /**
     * Pointer IDs are shifted by 1, so the first finger is 1. Down and up report only the pointer
     * at getActionIndex, while a move reports every active pointer because one move event carries
     * them all. Cancel is sent as up so no press stays stuck. Returning true consumes every event,
     * so the view keeps receiving the whole gesture.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        int nIndex = event.getActionIndex();

        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                mSyncArrTouch.add(new TouchInfo(event.getPointerId(nIndex) + 1, MEVENT_DOWN, (int)(event.getX(nIndex)), (int)(event.getY(nIndex))));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                mSyncArrTouch.add(new TouchInfo(event.getPointerId(nIndex) + 1, MEVENT_UP, (int)(event.getX(nIndex)), (int)(event.getY(nIndex))));
                // Calling performClick on each release lets accessibility services see the gesture
                // as a click.
                performClick();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                for(int i = 0 ; i < event.getPointerCount() ; i++) {
                    mSyncArrTouch.add(new TouchInfo(event.getPointerId(i) + 1, MEVENT_MOVE, (int) (event.getX(i)), (int) (event.getY(i))));
                }

                break;
            }
        }

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
