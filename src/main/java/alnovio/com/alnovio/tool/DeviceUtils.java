/*
 * Reports whether external storage is currently mounted for reading and writing.
 */
package alnovio.com.alnovio.tool;

import android.os.Environment;

public class DeviceUtils
{
    public static boolean hasSDCard()
    {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
