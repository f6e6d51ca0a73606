// Stand-in for the meeting SDK's MeetingServiceListener: meeting events (this stand-in sends none).
package us.zoom.sdk;

public interface MeetingServiceListener
{
    void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode);
}
