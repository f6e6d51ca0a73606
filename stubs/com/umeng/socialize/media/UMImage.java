// Stand-in for the share SDK's UMImage: an image shared with the text, here a drawable id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage
{
    private int resId;

    public UMImage(Context context, int resId)
    {
        this.resId = resId;
    }

    public int getResId()
    {
        return resId;
    }
}
