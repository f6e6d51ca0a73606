package alnovio.com.alnovio.interfaces;

/**
 * Results come back through the listener. mettingDetails is the only call without a token.
 */
public interface IMettingRequest {
    public void mettingList(String token, int page, int length, IResponseListener rspLt);
    public void mettingDetails(String mId,IResponseListener rspLt);
    public void createMetting(String token,String mId,String title,String startTime,String address,int type,IResponseListener rspLt);
    public void deleteMetting(String token,String mId,String memeber,IResponseListener rspLt);
    public void synMettingStatus(String token,String mId,IResponseListener rspLt);
}
