/*
 * Holds a custom permission name as a string constant, so code can refer to it by field.
 */
package alnovio.com.alnovio;

public final class Manifest
{
	public static final class permission
	{
		/**
		 * definition for permission "alnovio.com.alnovio.permission.JPUSH_MESSAGE"
		 */
		public static final String JPUSH_MESSAGE = "alnovio.com.alnovio.permission.JPUSH_MESSAGE";
	}
}
