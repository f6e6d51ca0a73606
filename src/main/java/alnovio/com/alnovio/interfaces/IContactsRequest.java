/*
 * Declares the contact operations: paged friend and group lists, adding and deleting friends or
 * groups, starring a friend and matching a phones string against system contacts. Each takes a
 * token and reports its outcome to an IResponseListener.
 */
package alnovio.com.alnovio.interfaces;

//联系人请求
public interface IContactsRequest {
   public void friendList(String token,int page,int length,IResponseListener rspLt);
   public void groupList(String token,int page,int length,IResponseListener rspLt);
   public void addFriend(String token,String mobile,String content,IResponseListener rspLt);
   public void addGroup(String token,String title,String userIds,IResponseListener rspLt);
   public void deleteFriend(String token,String phone,IResponseListener rspLt);
   public void deleteGroup(String token,String gId,IResponseListener rspLt);
   public void starFriend(String token,String phone,int type,IResponseListener rspLt);
   public void machSystemContacts(String token,String phones,IResponseListener rspLt);
}
