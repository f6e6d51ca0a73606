// Stand-in for the meeting SDK's MeetingOptions: the switches the app passes on join and start.
package us.zoom.sdk;

public class MeetingOptions
{
    public boolean no_dial_in_via_phone = false;
    public boolean no_dial_out_to_phone = false;
    public boolean no_driving_mode = false;
}
