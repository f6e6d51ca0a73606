// Stand-in for the share SDK's Config: the Sina callback address the app sets.
package com.umeng.socialize;

public class Config
{
    public static String REDIRECT_URL = "";
}
