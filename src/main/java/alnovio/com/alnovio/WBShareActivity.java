/*
 * Subclasses the Umeng share callback activity without adding members or overriding behaviour.
 */
package alnovio.com.alnovio;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
