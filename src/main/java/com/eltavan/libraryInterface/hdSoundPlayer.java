/*
 * Plays asset sounds for the engine through one shared instance, which CreateInstance must make
 * before GetInstance returns anything but null. Every method is synchronized on that instance, so
 * engine calls and completion callbacks never change the maps at the same time. Streamed handles
 * come from a counter, so the first is 1 and none repeats. Buffered sounds are loaded once per
 * filename and then played by sound id.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the app's asset sounds for hdNativeInterface. Streamed sounds each get a MediaPlayer under
 * a handle of their own. Buffered sounds share one SoundPool, and their handle is its stream id.
 */
public class hdSoundPlayer
{
    private final static String TAG = "hdSoundPlayer";
    private final static int MAX_BUFFERED_STREAMS = 8;

    private static hdSoundPlayer m_instance = null;

    private Context m_context;
    private int m_nLastHandle = 0;
    /**
     * Holds only players that started; a handle leaves it on StopSound or on completion.
     */
    private HashMap<Integer, MediaPlayer> m_mapPlayer = new HashMap<Integer, MediaPlayer>();
    private SoundPool m_soundPool = new SoundPool.Builder().setMaxStreams(MAX_BUFFERED_STREAMS).build();
    /**
     * Maps a filename to the sound id that SoundPool.load returned; a file that failed to open
     * gets no entry.
     */
    private HashMap<String, Integer> m_mapBufferedSound = new HashMap<String, Integer>();

    private hdSoundPlayer(Context context)
    {
        m_context = context;
    }

    public static void CreateInstance(Context context)
    {
        m_instance = new hdSoundPlayer(context);
    }

    public static hdSoundPlayer GetInstance()
    {
        return m_instance;
    }

    /**
     * A file that can't be opened plays nothing, and its handle gets no sound.
     */
    public synchronized int PlaySound(String filename, boolean loop, float volume)
    {
        // The number is taken before the file is opened, so a failed play still returns a fresh
        // handle. That handle maps to no player, and later calls on it do nothing.
        final int handle = ++m_nLastHandle;
        MediaPlayer player = new MediaPlayer();

        try (AssetFileDescriptor afd = m_context.getAssets().openFd(filename))
        {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop);
            player.setVolume(volume, volume);
            // The lambda keeps this handle, so completion reports the right sound; a looping
            // player doesn't complete and stays until StopSound.
            player.setOnCompletionListener(mp -> OnSoundComplete(handle));
            player.prepare();
            player.start();
            // Stored only once start succeeds, so an exception above leaves the map unchanged.
            m_mapPlayer.put(handle, player);
        }
        catch (IOException e)
        {
            Log.e(TAG, "PlaySound " + filename, e);
            player.release();
        }

        return handle;
    }

    private synchronized void OnSoundComplete(int handle)
    {
        // Releasing first means the handle is gone from the map by the time the engine hears of
        // it.
        StopSound(handle);
        hdNativeInterface.OnPlaySoundComplete(handle, m_context.getAssets());
    }

    public synchronized void StopSound(int handle)
    {
        // remove makes a second StopSound on the same handle a no-op.
        MediaPlayer player = m_mapPlayer.remove(handle);
        if (player != null)
        {
            player.stop();
            player.release();
        }
    }

    public synchronized void PauseSound(int handle)
    {
        MediaPlayer player = m_mapPlayer.get(handle);
        if (player != null)
        {
            player.pause();
        }
    }

    public synchronized void ResumeSound(int handle)
    {
        MediaPlayer player = m_mapPlayer.get(handle);
        if (player != null)
        {
            player.start();
        }
    }

    public synchronized void SetVolume(int handle, float volume)
    {
        MediaPlayer player = m_mapPlayer.get(handle);
        if (player != null)
        {
            player.setVolume(volume, volume);
        }
    }

    public synchronized void LoadBufferedSoundFile(String filename)
    {
        if (m_mapBufferedSound.containsKey(filename))
        {
            return;
        }

        try (AssetFileDescriptor afd = m_context.getAssets().openFd(filename))
        {
            m_mapBufferedSound.put(filename, m_soundPool.load(afd, 1));
        }
        catch (IOException e)
        {
            Log.e(TAG, "LoadBufferedSoundFile " + filename, e);
        }
    }

    /**
     * Returns the SoundPool stream id, or 0, which no stream gets, when the file can't be loaded.
     */
    public synchronized int PlayBufferedSound(String filename, boolean loop, float volume)
    {
        // A file that failed to load has no entry, so it is tried again on every play and returns
        // 0 each time.
        LoadBufferedSoundFile(filename);

        Integer soundID = m_mapBufferedSound.get(filename);
        if (soundID == null)
        {
            return 0;
        }

        // Loop -1 repeats until stopped and 0 plays once; priority 1 and rate 1.0 are fixed.
        return m_soundPool.play(soundID, volume, volume, 1, loop ? -1 : 0, 1.0f);
    }

    public synchronized void StopBufferedSound(int handle)
    {
        // These take the stream id from PlayBufferedSound, not the sound id kept in
        // m_mapBufferedSound.
        m_soundPool.stop(handle);
    }

    public synchronized void PauseBufferedSound(int handle)
    {
        m_soundPool.pause(handle);
    }

    public synchronized void ResumeBufferedSound(int handle)
    {
        m_soundPool.resume(handle);
    }

    public synchronized void SetBufferedVolume(int handle, float volume)
    {
        m_soundPool.setVolume(handle, volume, volume);
    }
}
