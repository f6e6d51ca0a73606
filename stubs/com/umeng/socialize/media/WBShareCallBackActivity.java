// Stand-in for the share SDK's WBShareCallBackActivity: the screen Sina returns to after a
// share; here a plain Activity with nothing to do.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity
{
}
