/*
 * Declares the meeting requests: a paged list, details, create, delete and status sync. Each
 * reports to an IResponseListener, and all but mettingDetails take a token.
 */
package alnovio.com.alnovio.interfaces;

public interface IMettingRequest {
    public void mettingList(String token, int page, int length, IResponseListener rspLt);
    public void mettingDetails(String mId,IResponseListener rspLt);
    public void createMetting(String token,String topic,String startTime,String duration,String userIds,int type,IResponseListener rspLt);
    public void deleteMetting(String token,String meetingId,String id,IResponseListener rspLt);
    public void synMettingStatus(String token,String meetingId,IResponseListener rspLt);
}
