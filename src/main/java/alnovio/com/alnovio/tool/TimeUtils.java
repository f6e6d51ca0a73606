/*
 * Converts a UTC timestamp in ISO form into a "yyyy-MM-dd HH:mm:ss" string shifted to UTC+8.
 */
package alnovio.com.alnovio.tool;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils
{
    public static String parseTime(String utcTime)
    {
        String result="";
        try
        {
			if(TextUtils.isEmpty(utcTime))
				return "";

            // Replacing the T separator with a space and dropping the Z lets the pattern below
            // parse the text; fractional seconds or offsets are not removed.
            utcTime = utcTime.replace("T"," ").replace("t"," ").replace("Z","").replace("z","");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = sdf.parse(utcTime);
            long utc_long = date.getTime();
            // UTC+8, in milliseconds
            long local_long = utc_long + 8 * 3600 * 1000L;
            result = sdf.format(local_long);
        }
        catch (ParseException ex)
        {
        }

        // Unparseable input leaves the result empty.
        return result;
    }
}
