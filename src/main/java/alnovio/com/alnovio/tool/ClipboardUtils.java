/*
 * Copies plain text to the system clipboard and reads the primary clip back as text.
 */
package alnovio.com.alnovio.tool;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 * 
 */
public class ClipboardUtils
{


	/**
	 * 
	 * 实现文本复制功能
	 * 
	 */
	public static void clipCopy(String text, Context context) {

		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		
		ClipData clip = ClipData.newPlainText(null, text);
		cm.setPrimaryClip(clip);

	}

	public static String getText(Context context)

	{
		
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		
		ClipData clip = cm.getPrimaryClip();
		// Only the first item is read, coerced to text, and an empty clipboard gives an empty
		// string.
		return clip == null ? "" : clip.getItemAt(0).coerceToText(context).toString();

	}
}
