/*
 * Builds the meeting server's join-page URL for a meeting code and returns the base URL of its
 * REST services.
 */
package alnovio.com.alnovio.tool;

public class StringUtils {

	public static String makeJoinUrl(String mettingCode) {
		// The code is appended exactly as given, without URL encoding.
		return "http://meet.example:8080/VideoMeeting/index.jsp?id=" + mettingCode;
	}
	public static String makeRequestUrl(){
		return "http://meet.example:8080/VideoMeeting/services/rest/";
	}
}
