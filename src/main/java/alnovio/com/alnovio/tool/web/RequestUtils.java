/*
 * Implements the user, meeting and contact request interfaces. Each call becomes a Params object
 * that names its command, and post then sends it. post builds the body on the calling thread and
 * starts a new thread per request. On that thread, doPost sends the JSON body to the URL from
 * StringUtils and parses the reply into an HttpResp. Any exception from doPost becomes
 * doFailedResult(cmd, e), and a parsed reply becomes doSuccefulResult(cmd, resp). The class holds
 * no instance state, so one object can serve any number of concurrent requests.
 */
package alnovio.com.alnovio.tool.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import alnovio.com.alnovio.interfaces.IContactsRequest;
import alnovio.com.alnovio.interfaces.IMettingRequest;
import alnovio.com.alnovio.interfaces.IResponseListener;
import alnovio.com.alnovio.interfaces.IUserRequest;
import alnovio.com.alnovio.tool.HttpParams;
import alnovio.com.alnovio.tool.JsonUtil;
import alnovio.com.alnovio.tool.StringUtils;

/**
 * 所有网络请求。每个请求把一个 HttpParams 的 JSON POST 到 StringUtils.makeRequestUrl()，
 * 在后台线程上等回复：服务器有回复就 doSuccefulResult(cmd, resp)，没有回复就 doFailedResult(cmd, e)。
 * 结果都在后台线程上回调，界面要自己转到主线程。token 就是用户的 id。
 */
public class RequestUtils implements IUserRequest, IMettingRequest, IContactsRequest {

    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * The read timeout applies to each wait for data, not to the whole download.
     */
    private static final int READ_TIMEOUT = 20000;

    private void post(final Params params, final IResponseListener rspLt) {
        // The command name and the body are taken on the caller's thread before the worker starts;
        // the command tags whichever callback fires.
        final String cmd = params.getCmd();
        final String body = params.build();
        // A fresh thread per request with no pool or queue, so requests run in parallel and their
        // callbacks can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResp resp;
                try {
                    resp = doPost(body);
                } catch (Exception e) {
                    // A null listener is allowed; the request still runs and its outcome is
                    // dropped.
                    if (rspLt != null) {
                        rspLt.doFailedResult(cmd, e);
                    }
                    // Returns so that a failed request never also reaches the success callback.
                    return;
                }
                // Outside the try, so an exception thrown by the listener is not reported as a
                // failed request.
                if (rspLt != null) {
                    // Also reached for HTTP 4xx and 5xx replies that parsed, so callers must check
                    // errcode rather than assume success.
                    rspLt.doSuccefulResult(cmd, resp);
                }
            }
        }).start();
    }

    private HttpResp doPost(String body) throws IOException {
        // The URL is fetched on every request, so it follows whatever StringUtils returns at that
        // moment.
        HttpURLConnection conn = (HttpURLConnection) new URL(StringUtils.makeRequestUrl()).openConnection();
        try {
            conn.setRequestMethod("POST");
            // setDoOutput is what allows getOutputStream below to send a body.
            conn.setDoOutput(true);
            // Allows up to 10 s to connect and 20 s per read; a timeout throws and ends in
            // doFailedResult.
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closed in finally, so the stream is released even when write throws; the exception
            // still propagates to post.
            OutputStream out = conn.getOutputStream();
            try {
                // Encoded as UTF-8 to match the charset in the Content-Type header.
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }

            // getResponseCode waits for the status line; from this point the request has been
            // sent.
            int code = conn.getResponseCode();
            // From status 400 up the body sits on the error stream, so a JSON error reply is still
            // parsed; a null stream means there is no body, which becomes a failure.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("empty reply, http " + code);
            }
            String text;
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Reads in chunks of up to 4096 bytes until -1; for example, a reply of 10000
                // bytes can arrive as 4096, 4096 and 1808.
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                // Decoding the whole buffer at once keeps a multi-byte UTF-8 character intact even
                // when it straddles two chunks.
                text = new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }

            HttpResp resp;
            try {
                // Malformed JSON is rethrown as an IOException carrying the status code, so it
                // takes the failure path.
                resp = JsonUtil.getGson().fromJson(text, HttpResp.class);
            } catch (Exception e) {
                throw new IOException("bad reply, http " + code, e);
            }
            // Gson returns null for an empty body rather than throwing, so that case is caught
            // here.
            if (resp == null) {
                throw new IOException("empty reply, http " + code);
            }
            return resp;
        } finally {
            // Runs on success and after every throw above, releasing the connection either way.
            conn.disconnect();
        }
    }

    // ---------------- 用户 ----------------

    @Override
    public void getSmsCode(String type, String phone, int dial_code, IResponseListener rspLt) {
        // The dial_code argument lands in the field dialCode, and field names, not parameter
        // names, define the request keys.
        post(new SmsCodeParams(type, phone, dial_code), rspLt);
    }

    @Override
    public void verifyPhone(String type, String code, IResponseListener rspLt) {
        post(new VerifyPhoneParams(type, code), rspLt);
    }

    @Override
    public void login(String phone, String password, IResponseListener rspLt) {
        post(new LoginParams(phone, password), rspLt);
    }

    @Override
    public void register(String openId, String phone, String password, String smsCode, IResponseListener rspLt) {
        post(new RegisterParams(openId, phone, password, smsCode), rspLt);
    }

    @Override
    public void modifyPassword(String token, String password, String newPassword, IResponseListener rspLt) {
        post(new ModifyPasswordParams(token, password, newPassword), rspLt);
    }

    @Override
    public void modifyUserInfo(String token, int type, String content, IResponseListener rspLt) {
        post(new ModifyUserInfoParams(token, type, content), rspLt);
    }

    @Override
    public void userInfo(String token, IResponseListener resp) {
        // Uses the generic TokenParams with the command userInfo, since this request carries only
        // the token.
        post(new TokenParams("userInfo", token), resp);
    }

    @Override
    public void uploadAvatar(String token, String path, IResponseListener rspLt) {
        post(new UploadAvatarParams(token, path), rspLt);
    }

    @Override
    public void modifyUserAvatar(String token, String avatar, String format, IResponseListener rspLt) {
        post(new ModifyUserAvatarParams(token, avatar, format), rspLt);
    }

    @Override
    public void checkVersion(String type, int code, IResponseListener rspLt) {
        post(new CheckVersionParams(type, code), rspLt);
    }

    @Override
    public void feedback(String token, String contents, IResponseListener rspLt) {
        post(new FeedbackParams(token, contents), rspLt);
    }

    @Override
    public void thirdBind(String openId, String nickName, String token, String avatar, String platform, int bind_code,
                          IResponseListener rspLt) {
        // bind_code goes into the field bindCode, the same renaming as dial_code.
        post(new ThirdBindParams(openId, nickName, token, avatar, platform, bind_code), rspLt);
    }

    @Override
    public void thirdQuery(String openId, IResponseListener rspLt) {
        post(new ThirdQueryParams(openId), rspLt);
    }

    @Override
    public void remark(String token, String id, String remark, IResponseListener listener) {
        post(new RemarkParams(token, id, remark), listener);
    }

    @Override
    public void bindAccount(String token, String phone, String code, IResponseListener listener) {
        // The code argument is stored as smsCode.
        post(new BindAccountParams(token, phone, code), listener);
    }

    @Override
    public void findPassword(String phone, IResponseListener listener) {
        // Same command as the three-argument form, with password and smsCode left null.
        post(new FindPasswordParams(phone, null, null), listener);
    }

    @Override
    public void findPassword(String phone, String password, String smsCode, IResponseListener listener) {
        post(new FindPasswordParams(phone, password, smsCode), listener);
    }

    // ---------------- 会议 ----------------

    @Override
    public void mettingList(String token, int page, int length, IResponseListener rspLt) {
        // Shares PageParams with friendList and groupList; only the command string differs.
        post(new PageParams("mettingList", token, page, length), rspLt);
    }

    @Override
    public void mettingDetails(String mId, IResponseListener rspLt) {
        // mId is stored in the field id.
        post(new MettingDetailsParams(mId), rspLt);
    }

    @Override
    public void createMetting(String token, String topic, String startTime, String duration, String userIds, int type,
                              IResponseListener rspLt) {
        // userIds is passed through untouched, so joining the ids with commas is up to the caller.
        post(new CreateMettingParams(token, topic, startTime, duration, userIds, type), rspLt);
    }

    @Override
    public void deleteMetting(String token, String meetingId, String id, IResponseListener rspLt) {
        // Sends both identifiers, meetingId and the meeting number id.
        post(new DeleteMettingParams(token, meetingId, id), rspLt);
    }

    @Override
    public void synMettingStatus(String token, String meetingId, IResponseListener rspLt) {
        post(new SynMettingStatusParams(token, meetingId), rspLt);
    }

    // ---------------- 联系人 ----------------

    @Override
    public void friendList(String token, int page, int length, IResponseListener rspLt) {
        // AddressBookFragment calls this with page 1 and length 1000.
        post(new PageParams("friendList", token, page, length), rspLt);
    }

    @Override
    public void groupList(String token, int page, int length, IResponseListener rspLt) {
        post(new PageParams("groupList", token, page, length), rspLt);
    }

    @Override
    public void addFriend(String token, String phone, String content, IResponseListener rspLt) {
        post(new AddFriendParams(token, phone, content), rspLt);
    }

    @Override
    public void addGroup(String token, String title, String userIds, IResponseListener rspLt) {
        post(new AddGroupParams(token, title, userIds), rspLt);
    }

    @Override
    public void deleteFriend(String token, String phone, IResponseListener rspLt) {
        // Deletes by phone, like starFriend, while remark takes a user id.
        post(new DeleteFriendParams(token, phone), rspLt);
    }

    @Override
    public void deleteGroup(String token, String groupId, IResponseListener rspLt) {
        post(new DeleteGroupParams(token, groupId), rspLt);
    }

    @Override
    public void starFriend(String token, String phone, int type, IResponseListener rspLt) {
        // Friends are addressed here by phone rather than by user id.
        post(new StarFriendParams(token, phone, type), rspLt);
    }

    @Override
    public void machSystemContacts(String token, String phones, IResponseListener rspLt) {
        // phones is sent as one string, so splitting or joining numbers is up to the caller.
        post(new MachSystemContactsParams(token, phones), rspLt);
    }

    // ---------------- 请求参数：字段名即 JSON 字段名 ----------------

    /**
     * cmd 是请求的名字，其余字段是它的参数。
     */
    private static abstract class Params extends HttpParams {

        /**
         * Stores the command in the cmd field inherited from HttpParams. Every subclass except
         * TokenParams and PageParams passes a fixed name, so each of those maps to exactly one
         * command; those two take the name from the caller.
         */
        Params(String cmd) {
            this.cmd = cmd;
        }

        /**
         * Read by post to tag both callbacks with the command name.
         */
        String getCmd() {
            return cmd;
        }
    }

    /**
     * Each class below fixes one command name and copies its constructor arguments into fields of
     * the same names.
     */
    private static class SmsCodeParams extends Params {
        String type;
        String phone;
        int dialCode;

        SmsCodeParams(String type, String phone, int dialCode) {
            super("getSmsCode");
            this.type = type;
            this.phone = phone;
            this.dialCode = dialCode;
        }
    }

    private static class VerifyPhoneParams extends Params {
        String type;
        String code;

        VerifyPhoneParams(String type, String code) {
            super("verifyPhone");
            this.type = type;
            this.code = code;
        }
    }

    private static class LoginParams extends Params {
        String phone;
        String password;

        LoginParams(String phone, String password) {
            super("login");
            this.phone = phone;
            this.password = password;
        }
    }

    private static class RegisterParams extends Params {
        String openId;
        String phone;
        String password;
        String smsCode;

        RegisterParams(String openId, String phone, String password, String smsCode) {
            super("register");
            this.openId = openId;
            this.phone = phone;
            this.password = password;
            this.smsCode = smsCode;
        }
    }

    private static class ModifyPasswordParams extends Params {
        String token;
        String password;
        String newPassword;

        ModifyPasswordParams(String token, String password, String newPassword) {
            super("modifyPassword");
            this.token = token;
            this.password = password;
            this.newPassword = newPassword;
        }
    }

    private static class ModifyUserInfoParams extends Params {
        String token;
        int type;
        String content;

        ModifyUserInfoParams(String token, int type, String content) {
            super("modifyUserInfo");
            this.token = token;
            this.type = type;
            this.content = content;
        }
    }

    /**
     * 只带 token 的请求（userInfo）。
     */
    private static class TokenParams extends Params {
        String token;

        /**
         * The cmd comes from the caller; only userInfo uses this class.
         */
        TokenParams(String cmd, String token) {
            super(cmd);
            this.token = token;
        }
    }

    private static class UploadAvatarParams extends Params {
        String token;
        String path;

        /**
         * Only the path string is sent; nothing here reads the file.
         */
        UploadAvatarParams(String token, String path) {
            super("uploadAvatar");
            this.token = token;
            this.path = path;
        }
    }

    private static class ModifyUserAvatarParams extends Params {
        String token;
        // base64 的 PNG
        String avatar;
        String format;

        /**
         * avatar and format are copied as given, so encoding the image is left to the caller.
         */
        ModifyUserAvatarParams(String token, String avatar, String format) {
            super("modifyUserAvatar");
            this.token = token;
            this.avatar = avatar;
            this.format = format;
        }
    }

    private static class CheckVersionParams extends Params {
        String type;
        int code;

        CheckVersionParams(String type, int code) {
            super("checkVersion");
            this.type = type;
            this.code = code;
        }
    }

    private static class FeedbackParams extends Params {
        String token;
        String contents;

        FeedbackParams(String token, String contents) {
            super("feedback");
            this.token = token;
            this.contents = contents;
        }
    }

    private static class ThirdBindParams extends Params {
        String openId;
        String nickName;
        String token;
        String avatar;
        String platform;
        /**
         * Filled from the bind_code argument.
         */
        int bindCode;

        ThirdBindParams(String openId, String nickName, String token, String avatar, String platform, int bindCode) {
            super("thirdBind");
            this.openId = openId;
            this.nickName = nickName;
            this.token = token;
            this.avatar = avatar;
            this.platform = platform;
            this.bindCode = bindCode;
        }
    }

    private static class ThirdQueryParams extends Params {
        String openId;

        ThirdQueryParams(String openId) {
            super("thirdQuery");
            this.openId = openId;
        }
    }

    private static class RemarkParams extends Params {
        String token;
        // 好友的 userId
        String id;
        String remark;

        RemarkParams(String token, String id, String remark) {
            super("remark");
            this.token = token;
            this.id = id;
            this.remark = remark;
        }
    }

    private static class BindAccountParams extends Params {
        String token;
        String phone;
        /**
         * Filled from the code argument of bindAccount.
         */
        String smsCode;

        BindAccountParams(String token, String phone, String smsCode) {
            super("bindAccount");
            this.token = token;
            this.phone = phone;
            this.smsCode = smsCode;
        }
    }

    /**
     * 只有手机号时 password 和 smsCode 为 null，不会出现在 JSON 里。
     */
    private static class FindPasswordParams extends Params {
        String phone;
        String password;
        String smsCode;

        FindPasswordParams(String phone, String password, String smsCode) {
            super("findPassword");
            this.phone = phone;
            this.password = password;
            this.smsCode = smsCode;
        }
    }

    /**
     * 分页列表（mettingList, friendList, groupList），page 从 1 开始。
     */
    private static class PageParams extends Params {
        String token;
        int page;
        int length;

        /**
         * page and length are passed unchecked, so 0 or negative values reach the server as they
         * are.
         */
        PageParams(String cmd, String token, int page, int length) {
            super(cmd);
            this.token = token;
            this.page = page;
            this.length = length;
        }
    }

    private static class MettingDetailsParams extends Params {
        // 会议号
        String id;

        MettingDetailsParams(String id) {
            super("mettingDetails");
            this.id = id;
        }
    }

    private static class CreateMettingParams extends Params {
        String token;
        String topic;
        String startTime;
        String duration;
        // 逗号分隔的用户 id
        String userIds;
        int type;

        /**
         * duration is a String, not a number, so its format is whatever the caller passes.
         */
        CreateMettingParams(String token, String topic, String startTime, String duration, String userIds, int type) {
            super("createMetting");
            this.token = token;
            this.topic = topic;
            this.startTime = startTime;
            this.duration = duration;
            this.userIds = userIds;
            this.type = type;
        }
    }

    private static class DeleteMettingParams extends Params {
        String token;
        String meetingId;
        // 会议号
        String id;

        DeleteMettingParams(String token, String meetingId, String id) {
            super("deleteMetting");
            this.token = token;
            this.meetingId = meetingId;
            this.id = id;
        }
    }

    private static class SynMettingStatusParams extends Params {
        String token;
        String meetingId;

        SynMettingStatusParams(String token, String meetingId) {
            // Needs only the token and meetingId, not the meeting number.
            super("synMettingStatus");
            this.token = token;
            this.meetingId = meetingId;
        }
    }

    private static class AddFriendParams extends Params {
        String token;
        String phone;
        String content;

        AddFriendParams(String token, String phone, String content) {
            super("addFriend");
            this.token = token;
            this.phone = phone;
            this.content = content;
        }
    }

    private static class AddGroupParams extends Params {
        String token;
        String title;
        // 逗号分隔的成员 id
        String userIds;

        AddGroupParams(String token, String title, String userIds) {
            super("addGroup");
            this.token = token;
            this.title = title;
            this.userIds = userIds;
        }
    }

    private static class DeleteFriendParams extends Params {
        String token;
        String phone;

        DeleteFriendParams(String token, String phone) {
            super("deleteFriend");
            this.token = token;
            this.phone = phone;
        }
    }

    private static class DeleteGroupParams extends Params {
        String token;
        String groupId;

        DeleteGroupParams(String token, String groupId) {
            super("deleteGroup");
            this.token = token;
            this.groupId = groupId;
        }
    }

    private static class StarFriendParams extends Params {
        String token;
        String phone;
        // 1 标星, 0 取消
        int type;

        /**
         * type is sent as given; values other than 0 and 1 are not filtered.
         */
        StarFriendParams(String token, String phone, int type) {
            super("starFriend");
            this.token = token;
            this.phone = phone;
            this.type = type;
        }
    }

    private static class MachSystemContactsParams extends Params {
        String token;
        // 逗号分隔的手机号
        String phones;

        MachSystemContactsParams(String token, String phones) {
            super("machSystemContacts");
            this.token = token;
            this.phones = phones;
        }
    }
}
