/*
 * Static helpers around an Activity that end or restart the app process and set the fullscreen and
 * keep-screen-on window flags. They also read the navigation bar height and pick a writable
 * directory, preferring a folder under external storage and falling back to the app's internal
 * files directory. Two more convert between dp and pixels using the display density.
 */
package com.eltavan.libraryInterface;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Process;
import android.view.WindowManager;

import java.io.File;

public class hdUtil 
{
    private hdUtil() 
    {
    }
    
    public static void DestroyApplication(Activity activity) 	
    {
	// The task goes to the back and the activity finishes before the current process is killed.
	activity.moveTaskToBack(true);
	activity.finish();
	Process.killProcess(Process.myPid());
	ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
	am.restartPackage(activity.getPackageName());
    }

    /**
     * Starts the launcher activity again in a new task that clears the old one, then finishes the
     * activity and ends its own process, so that the new start initializes the engine afresh.
     */
    public static void RestartApp(Activity activity)
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * The framework's navigation_bar_height in pixels, or 0 when that dimension doesn't exist.
     */
    public static int GetNavigationBarHeight(Activity activity)
    {
        Resources resources = activity.getResources();
        // The dimension is looked up by name in the "android" package, and getIdentifier returns 0
        // when no such resource exists.
        int nId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (nId == 0)
        {
            return 0;
        }

        return resources.getDimensionPixelSize(nId);
    }

    public static void SetDefaultScreenMode(Activity activity) 
    {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }    

    /**
     * GetSdcardStoragePath returns null when storage isn't mounted or its folder can't be made,
     * and then the internal path is used; both results end with a separator.
     */
    public static String GetExtractPath(Activity activity, String library_dir_name)
    {
        String path = hdUtil.GetSdcardStoragePath(library_dir_name);
        if (path == null)
        {
            path = hdUtil.GetSystemStoragePath(activity);
        }
        
        return path;
    }

    public static String GetSystemStoragePath(Activity activity)
    {
        String packageName = activity.getPackageName();
        // The path is built from a fixed prefix, so for package com.example.game it is
        // "/data/data/com.example.game/files/".
        String path = "/data/data/" + packageName+ File.separator + "files" + File.separator;
        
        return path;
    }
        
    /**
     * Returns the external storage root plus library_dir_name plus a separator, or null when the
     * state isn't MEDIA_MOUNTED or the folder is missing and mkdir fails.
     */
    public static String GetSdcardStoragePath(String library_dir_name)
    {
	String path = null;
	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	if (sdCardExist)
        {
	    path = Environment.getExternalStorageDirectory().getAbsolutePath();  

            if (path != null)
            { 
                path = path + File.separator + library_dir_name + File.separator;
            }
            else 
            {            
                return path;
            }

            File file = new File(path);

            if (!file.exists())
            {
                // mkdir creates only the last level, so a library_dir_name whose parent folders
                // don't exist fails here and yields null.
                boolean success = file.mkdir();
                if (!success)
                {
                    path = null;
                }
            }
	}
        
        return path;
    }
    
    public static int PixelFromDP(int DP, Context context) 
    {
        // densityDpi/160 is the scale, so at 480 dpi 10 dp gives 30 px, while at 420 dpi 10 dp
        // gives 26.25, which the cast truncates to 26.
        return (int)(DP*(context.getResources().getDisplayMetrics().densityDpi/160f));
    }    

    public static int DPFromPixel(int pixel, Context context) 
    {
        // This is the inverse scale, so 30 px at 480 dpi gives 10 dp, and 25 px at 420 dpi gives
        // 9.52, truncated to 9.
        return (int)(pixel/(context.getResources().getDisplayMetrics().densityDpi/160f));
    }    
}
