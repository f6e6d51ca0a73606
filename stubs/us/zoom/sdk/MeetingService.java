// Stand-in for the meeting SDK's MeetingService: join and start open no meeting screen; they
// keep the meeting they opened (number, display name, options, host or not) for tests to read
// and return 0 (success).
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MeetingService
{
    private final List<MeetingServiceListener> listeners = new ArrayList<MeetingServiceListener>();

    private String currentMeetingNumber;
    private String currentDisplayName;
    private MeetingOptions currentOptions;
    private boolean currentHost;

    MeetingService()
    {
    }

    public int joinMeeting(Context context, String meetingNo, String displayName, String password, MeetingOptions options)
    {
        keep(meetingNo, displayName, options, false);
        return 0;
    }

    public int startMeeting(Context context, String userId, String zoomToken, int userType, String meetingNo, String displayName, MeetingOptions options)
    {
        keep(meetingNo, displayName, options, true);
        return 0;
    }

    public void addListener(MeetingServiceListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener)
    {
        listeners.remove(listener);
    }

    /** Listeners registered now (for tests). */
    public List<MeetingServiceListener> getListeners()
    {
        return listeners;
    }

    private void keep(String meetingNo, String displayName, MeetingOptions options, boolean host)
    {
        currentMeetingNumber = meetingNo;
        currentDisplayName = displayName;
        currentOptions = options;
        currentHost = host;
    }

    /** Number of the meeting last joined or started, null when none. */
    public String getCurrentMeetingNumber()
    {
        return currentMeetingNumber;
    }

    /** Display name the last meeting was opened with. */
    public String getCurrentDisplayName()
    {
        return currentDisplayName;
    }

    /** Options the last meeting was opened with. */
    public MeetingOptions getCurrentOptions()
    {
        return currentOptions;
    }

    /** True when the last meeting was started as host, false when it was joined. */
    public boolean isCurrentHost()
    {
        return currentHost;
    }

    /** Forgets the last meeting (for tests). */
    public void clearCurrentMeeting()
    {
        keep(null, null, null, false);
    }
}
