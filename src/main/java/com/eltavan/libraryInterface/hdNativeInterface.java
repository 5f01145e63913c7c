/*
 * Static entry points for the native side: InitializeLibrary stores two paths and creates the
 * sound player with the given context, and the getters return those paths. Each sound call
 * forwards to hdSoundPlayer.GetInstance(), turning the integer loop flag into a boolean.
 * OnPlaySoundComplete runs the other way, from Java into native code.
 */
package com.eltavan.libraryInterface;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class hdNativeInterface  
{       
    private final static String TAG = "hdNativeInterface";
    
    /**
     * Set by InitializeLibrary and returned by GetSdcardPath; it is null until InitializeLibrary
     * has run.
     */
    public static String m_resourcePath;
    public static String m_filePath;
    
    private hdNativeInterface() 
    { 
        
    }
    
    public static String GetSdcardPath(){
	return m_resourcePath;
    }
    
    public static String GetFilePath(){
	return m_filePath;
    }
      
    /**
     * Only loop == 1 becomes true, so 0, 2 or -1 all play once; the returned int is the handle
     * that StopSound, PauseSound, ResumeSound and SetVolume take.
     */
    public static int PlaySound(String filename, int loop, float volume)
    {
	return hdSoundPlayer.GetInstance().PlaySound(filename, loop == 1, volume);
    }
    public static void StopSound(int handle)
    {
	hdSoundPlayer.GetInstance().StopSound(handle);
    }
    public static void PauseSound(int handle)
    {
	hdSoundPlayer.GetInstance().PauseSound(handle);
    }
    public static void ResumeSound(int handle)
    {
	hdSoundPlayer.GetInstance().ResumeSound(handle);
    }
    public static void SetVolume(int handle, float volume)
    {
	hdSoundPlayer.GetInstance().SetVolume(handle, volume);
    }    
    /**
     * The buffered calls form a separate set, so handles from PlayBufferedSound go to the Buffered
     * variants below.
     */
    public static void LoadBufferedSoundFile(String filename)
    {
	hdSoundPlayer.GetInstance().LoadBufferedSoundFile(filename);
    }
    public static int PlayBufferedSound(String filename, int loop, float volume)
    {
	return hdSoundPlayer.GetInstance().PlayBufferedSound(filename, loop == 1, volume);
    }
    public static void StopBufferedSound(int handle)
    {
	hdSoundPlayer.GetInstance().StopBufferedSound(handle);
    }
    public static void PauseBufferedSound(int handle)
    {
	hdSoundPlayer.GetInstance().PauseBufferedSound(handle);
    }
    public static void ResumeBufferedSound(int handle)
    {
	hdSoundPlayer.GetInstance().ResumeBufferedSound(handle);
    }
    public static void SetBufferedVolume(int handle, float volume)
    {
	hdSoundPlayer.GetInstance().SetBufferedVolume(handle, volume);
    }
    
    /**
     * The paths are assigned before CreateInstance, so they stay set even if it throws; any
     * exception is only logged and never reaches the caller.
     */
    public static void InitializeLibrary(Context context, String resourcePath, String filePath){
      try
      {	
	m_resourcePath = resourcePath;
	m_filePath = filePath;
	
	hdSoundPlayer.CreateInstance(context);
      }
      catch(Exception e){
	Log.e(TAG, "InitializeLibrary", e);
      }
    }

    /**
     * The body lives in a native library, and calling this before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void OnPlaySoundComplete(int handle, AssetManager mgr);
}
