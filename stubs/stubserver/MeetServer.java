/*
 * Stand-in for the app's REST server (VideoMeeting). A small working server, state in memory:
 * POST JSON to /VideoMeeting/services/rest/ with "cmd" naming the call, answer
 * {"errcode": 1 | 0, "data": ...} (errcode 1 = done, otherwise data is the message shown).
 * It also serves stored avatars at /VideoMeeting/avatar/<file>.png, and, standing in for the
 * phone's SMS inbox, the last code sent to a phone at GET /VideoMeeting/sms?phone=<phone>
 * (the SMS gateway's line "SMS <phone> <code>" also goes to stdout), and the feedback it has
 * received at GET /VideoMeeting/feedback.
 * Start: java -cp <classpath with gson> [-Dstub.port=8080] [-Dstub.version.file=...] stubserver.MeetServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeetServer {

    static final String HOST = "http://meet.example:8080/VideoMeeting/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    /** The calls that act for the user named by "token" (the user's id). */
    static final List<String> TOKEN_CMDS = Arrays.asList("userInfo", "modifyPassword", "modifyUserInfo",
            "modifyUserAvatar", "feedback", "remark", "createMetting", "mettingList", "deleteMetting",
            "synMettingStatus", "friendList", "groupList", "addFriend", "addGroup", "deleteFriend", "deleteGroup",
            "starFriend", "machSystemContacts");

    // ---- models: field names are the JSON names the app reads; text fields default to "" ----

    static class User {
        String userId = "", phone = "", password = "", name = "", nick_name = "", avatar = "";
        String e_mail = "", ry_token = "", token = "";
        int deadline;
        int star;
        String contactRemarks = "";
    }

    static class Friend {
        int star;
        String remark = "";
    }

    static class Group {
        String groupId = "", groupTitle = "", userId = "";
        User createUser;
        List<User> contactUserList;
        transient List<String> members = new ArrayList<String>();
    }

    static class Meeting {
        String id = "", meetingId = "", createUserId = "", topic = "", start_time = "", join_url = "";
        String duration = "";
        int status;
        int type;
        User createUser;
        transient List<String> invitees = new ArrayList<String>();
    }

    static class Version {
        String versionNo = "", versionDesc = "", downloadUrl = "";
        int isforce;
    }

    static class Match {
        String phone = "", userId = "", nick_name = "";
        int apStatus;
    }

    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    // ---- state ----

    final Map<String, User> users = new LinkedHashMap<String, User>();          // by userId
    final Map<String, String> validCodes = new HashMap<String, String>();       // phone -> code not yet used
    final Map<String, String> inbox = new HashMap<String, String>();            // phone -> last code sent
    final Map<String, String> openIds = new HashMap<String, String>();          // openId -> userId
    final Map<String, Map<String, Friend>> friends = new HashMap<String, Map<String, Friend>>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>(); // by meeting number
    final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    int nextId = 10000;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("stub.port", "8080"));
        final MeetServer meet = new MeetServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        // the default executor runs every exchange on one thread, so the state needs no locks
        server.createContext("/VideoMeeting/services/rest/", meet::rest);
        server.createContext("/VideoMeeting/avatar/", meet::avatar);
        server.createContext("/VideoMeeting/sms", meet::sms);
        server.createContext("/VideoMeeting/feedback", meet::feedbackList);
        server.start();
        System.out.println("MeetServer listening on 127.0.0.1:" + port);
        System.out.flush();
    }

    // ---- HTTP ----

    void rest(HttpExchange ex) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            JsonObject req;
            try (Reader r = new java.io.InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                req = JsonParser.parseReader(r).getAsJsonObject();
            }
            Object data = handle(s(req, "cmd"), req);
            reply.put("errcode", 1);
            reply.put("data", data);
        } catch (Failure f) {
            reply.put("errcode", 0);
            reply.put("data", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("errcode", 0);
            reply.put("data", "请求错误");
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    void avatar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] png = avatars.get(path.substring(path.lastIndexOf('/') + 1));
        if (png == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/png", png);
        }
    }

    void sms(HttpExchange ex) throws IOException {
        String code = inbox.get(query(ex, "phone"));
        send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8",
                (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
    }

    void feedbackList(HttpExchange ex) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(feedbacks).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    // ---- commands ----

    Object handle(String cmd, JsonObject req) {
        switch (cmd) {
            case "getSmsCode": return getSmsCode(req);
            case "register": return register(req);
            case "login": return login(req);
            case "findPassword": return findPassword(req);
            case "checkVersion": return checkVersion();
            case "thirdQuery": return thirdQuery(req);
            case "mettingDetails": return out(meeting(s(req, "id"), ""));
            default: break;
        }
        User me = users.get(s(req, "token"));
        if (me == null) {
            throw new Failure(TOKEN_CMDS.contains(cmd) ? "用户不存在，请重新登录" : "未知的请求: " + cmd);
        }
        switch (cmd) {
            case "userInfo": return out(me);
            case "modifyPassword": return modifyPassword(me, req);
            case "modifyUserInfo": return modifyUserInfo(me, req);
            case "modifyUserAvatar": return modifyUserAvatar(me, req);
            case "feedback": return feedback(me, req);
            case "remark": return remark(me, req);
            case "createMetting": return createMetting(me, req);
            case "mettingList": return mettingList(me, req);
            case "deleteMetting": return deleteMetting(me, req);
            case "synMettingStatus": return synMettingStatus(req);
            case "friendList": return friendList(me, req);
            case "groupList": return groupList(me, req);
            case "addFriend": return addFriend(me, req);
            case "addGroup": return addGroup(me, req);
            case "deleteFriend": return deleteFriend(me, req);
            case "deleteGroup": return deleteGroup(me, req);
            case "starFriend": return starFriend(me, req);
            case "machSystemContacts": return machSystemContacts(me, req);
            default: throw new Failure("未知的请求: " + cmd);
        }
    }

    // accounts

    Object getSmsCode(JsonObject req) {
        String phone = s(req, "phone");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        validCodes.put(phone, code);
        inbox.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        System.out.flush();
        return "";
    }

    void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(validCodes.get(phone))) {
            throw new Failure("验证码错误");
        }
        validCodes.remove(phone);
    }

    Object register(JsonObject req) {
        String phone = s(req, "phone");
        if (byPhone(phone) != null) {
            throw new Failure("该手机号已注册");
        }
        checkCode(phone, s(req, "smsCode"));
        User u = new User();
        u.userId = String.valueOf(++nextId);
        u.phone = phone;
        u.password = s(req, "password");
        u.ry_token = UUID.randomUUID().toString().replace("-", "");
        u.token = "alias" + u.userId;
        u.deadline = 15;
        users.put(u.userId, u);
        if (!s(req, "openId").isEmpty()) {
            openIds.put(s(req, "openId"), u.userId);
        }
        return out(u);
    }

    Object login(JsonObject req) {
        User u = byPhone(s(req, "phone"));
        if (u == null || !u.password.equals(s(req, "password"))) {
            throw new Failure("手机号或密码错误");
        }
        return out(u);
    }

    Object findPassword(JsonObject req) {
        User u = byPhone(s(req, "phone"));
        if (u == null) {
            throw new Failure("该手机号未注册");
        }
        checkCode(u.phone, s(req, "smsCode"));
        u.password = s(req, "password");
        return "";
    }

    Object modifyPassword(User me, JsonObject req) {
        if (!me.password.equals(s(req, "password"))) {
            throw new Failure("原密码错误");
        }
        me.password = s(req, "newPassword");
        return "";
    }

    Object modifyUserInfo(User me, JsonObject req) {
        String content = s(req, "content");
        switch (i(req, "type")) {
            case 2: me.nick_name = content; break;
            case 3: me.e_mail = content; break;
            case 4:
                User other = byPhone(content);
                if (other != null && other != me) {
                    throw new Failure("该手机号已注册");
                }
                me.phone = content;
                break;
            default: throw new Failure("不支持的修改类型");
        }
        return out(me);
    }

    Object modifyUserAvatar(User me, JsonObject req) {
        byte[] png = Base64.getMimeDecoder().decode(s(req, "avatar"));
        String file = me.userId + "_" + (++nextId) + ".png";
        avatars.put(file, png);
        me.avatar = HOST + "avatar/" + file;
        return out(me);
    }

    Object checkVersion() {
        String file = System.getProperty("stub.version.file", "stubs/stubserver/version.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return GSON.fromJson(text, Version.class);
        } catch (IOException e) {
            throw new Failure("版本信息不存在");
        }
    }

    Object feedback(User me, JsonObject req) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("userId", me.userId);
        f.put("contents", s(req, "contents"));
        feedbacks.add(f);
        return "";
    }

    Object thirdQuery(JsonObject req) {
        User u = users.get(openIds.get(s(req, "openId")));
        if (u == null) {
            throw new Failure("");
        }
        return out(u);
    }

    Object remark(User me, JsonObject req) {
        Friend f = friendsOf(me).get(s(req, "id"));
        if (f == null) {
            throw new Failure("该用户不是您的好友");
        }
        f.remark = s(req, "remark");
        return "";
    }

    // meetings

    Object createMetting(User me, JsonObject req) {
        Meeting m = new Meeting();
        do {
            m.id = String.valueOf(1000000000L + (long) (RANDOM.nextDouble() * 9000000000L));
        } while (meetings.containsKey(m.id));
        m.meetingId = String.valueOf(++nextId);
        m.join_url = HOST + "index.jsp?id=" + m.id;
        m.topic = s(req, "topic");
        m.start_time = s(req, "startTime");
        m.duration = s(req, "duration");
        m.type = i(req, "type");
        m.createUserId = me.userId;
        m.invitees = ids(s(req, "userIds"));
        meetings.put(m.id, m);
        return out(m);
    }

    Object mettingList(User me, JsonObject req) {
        List<Meeting> mine = new ArrayList<Meeting>();
        for (Meeting m : meetings.values()) {
            if (m.createUserId.equals(me.userId) || m.invitees.contains(me.userId)) {
                mine.add(out(m));
            }
        }
        return list(page(mine, req));
    }

    Object deleteMetting(User me, JsonObject req) {
        Meeting m = meeting(s(req, "id"), s(req, "meetingId"));
        if (!m.createUserId.equals(me.userId)) {
            throw new Failure("只有创建者可以删除该会议");
        }
        meetings.remove(m.id);
        return "";
    }

    Object synMettingStatus(JsonObject req) {
        meeting("", s(req, "meetingId")).status = 1;
        return "";
    }

    Meeting meeting(String id, String meetingId) {
        Meeting m = meetings.get(id);
        for (Meeting each : meetings.values()) {
            if (m == null && !meetingId.isEmpty() && each.meetingId.equals(meetingId)) {
                m = each;
            }
        }
        if (m == null) {
            throw new Failure("会议不存在");
        }
        return m;
    }

    Meeting out(Meeting m) {
        m.createUser = contact(users.get(m.createUserId));
        return m;
    }

    // contacts

    Object friendList(User me, JsonObject req) {
        List<User> list = new ArrayList<User>();
        for (Map.Entry<String, Friend> e : friendsOf(me).entrySet()) {
            User u = contact(users.get(e.getKey()));
            u.star = e.getValue().star;
            u.contactRemarks = e.getValue().remark;
            list.add(u);
        }
        return list(page(list, req));
    }

    Object groupList(User me, JsonObject req) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : groups.values()) {
            if (g.userId.equals(me.userId) || g.members.contains(me.userId)) {
                list.add(out(g));
            }
        }
        return list(page(list, req));
    }

    Object addFriend(User me, JsonObject req) {
        User other = byPhone(s(req, "phone"));
        if (other == null) {
            throw new Failure("该手机号未注册");
        }
        if (!friendsOf(me).containsKey(other.userId)) {
            friendsOf(me).put(other.userId, new Friend());
        }
        if (!friendsOf(other).containsKey(me.userId)) {
            friendsOf(other).put(me.userId, new Friend());
        }
        return "";
    }

    Object addGroup(User me, JsonObject req) {
        Group g = new Group();
        g.groupId = String.valueOf(++nextId);
        g.groupTitle = s(req, "title");
        g.userId = me.userId;
        g.members = ids(s(req, "userIds"));
        groups.put(g.groupId, g);
        return out(g);
    }

    Object deleteFriend(User me, JsonObject req) {
        User other = byPhone(s(req, "phone"));
        if (other == null || !friendsOf(me).containsKey(other.userId)) {
            throw new Failure("该用户不是您的好友");
        }
        friendsOf(me).remove(other.userId);
        friendsOf(other).remove(me.userId);
        return "";
    }

    Object deleteGroup(User me, JsonObject req) {
        Group g = groups.get(s(req, "groupId"));
        if (g == null) {
            throw new Failure("群组不存在");
        }
        if (!g.userId.equals(me.userId)) {
            throw new Failure("只有群主可以删除该群组");
        }
        groups.remove(g.groupId);
        return "";
    }

    Object starFriend(User me, JsonObject req) {
        User other = byPhone(s(req, "phone"));
        Friend f = other == null ? null : friendsOf(me).get(other.userId);
        if (f == null) {
            throw new Failure("该用户不是您的好友");
        }
        f.star = i(req, "type");
        return "";
    }

    Object machSystemContacts(User me, JsonObject req) {
        List<Match> list = new ArrayList<Match>();
        for (String phone : s(req, "phones").split(",")) {
            if (phone.isEmpty()) {
                continue;
            }
            Match m = new Match();
            m.phone = phone;
            User u = byPhone(phone.replace(" ", "").replace("-", ""));
            if (u != null) {
                m.userId = u.userId;
                m.nick_name = u.nick_name;
                m.apStatus = friendsOf(me).containsKey(u.userId) ? 2 : 1;
            }
            list.add(m);
        }
        return list(list);
    }

    Group out(Group g) {
        g.createUser = contact(users.get(g.userId));
        g.contactUserList = new ArrayList<User>();
        // the members besides the owner: the app shows createUser apart from them
        for (String id : g.members) {
            if (users.containsKey(id) && !id.equals(g.userId)) {
                g.contactUserList.add(contact(users.get(id)));
            }
        }
        return g;
    }

    // ---- helpers ----

    /** A copy of the user for a reply: never the password. */
    User out(User u) {
        User copy = GSON.fromJson(GSON.toJson(u), User.class);
        copy.password = "";
        return copy;
    }

    /** Another user as a contact: without the password and without that user's IM token and push alias. */
    User contact(User u) {
        User copy = out(u);
        copy.ry_token = "";
        copy.token = "";
        return copy;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Map<String, Friend> friendsOf(User u) {
        Map<String, Friend> map = friends.get(u.userId);
        if (map == null) {
            map = new LinkedHashMap<String, Friend>();
            friends.put(u.userId, map);
        }
        return map;
    }

    static List<String> ids(String text) {
        List<String> ids = new ArrayList<String>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    static <T> List<T> page(List<T> all, JsonObject req) {
        int length = Math.max(0, i(req, "length"));
        int from = Math.min(all.size(), Math.max(0, i(req, "page") - 1) * length);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + length)));
    }

    static Map<String, Object> list(List<?> items) {
        Map<String, Object> wrapper = new LinkedHashMap<String, Object>();
        wrapper.put("dataList", items);
        return wrapper;
    }

    static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String name) {
        String v = s(o, name).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
