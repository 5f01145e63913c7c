/*
 * Hosts the game: onCreate publishes the activity in the static instance, sets the screen mode,
 * initializes the native library with the extract folder and the files directory, creates the ad
 * manager and shows an hdSurfaceView. Back, pause and resume don't reach the engine at once; they
 * set a flag or queue a message that the view's next frame delivers.
 */
package com.cytara.mahjongsolitaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.eltavan.libraryInterface.hdNativeInterface;
import com.eltavan.libraryInterface.hdUtil;

public class MahjongSolitaire extends Activity {

    static public MahjongSolitaire instance = null;

    /**
     * Set by the back key and consumed by the next frame, which tells the engine. The engine
     * decides what back means.
     */
    public boolean m_bBackKeyPressed = false;

    private hdSurfaceView m_view;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        instance = this;
        hdUtil.SetDefaultScreenMode(this);
        hdNativeInterface.InitializeLibrary(this, hdUtil.GetExtractPath(this, "MahjongSolitaire"), getFilesDir().getAbsolutePath());
        new GBAdManager(this);

        m_view = new hdSurfaceView(this);
        setContentView(m_view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            m_bBackKeyPressed = true;
            // Consuming the key keeps the default back action from finishing the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_view.onPause();
        m_view.PushMessage(Natives.Native_Pause, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_view.onResume();
        m_view.PushMessage(Natives.Native_Resume, 0, 0);
    }
}
