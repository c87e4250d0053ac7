/*
 * Stand-in for the life365 server, which cannot be had here: a small working replacement of the
 * HTTP interface that api.ApiClient, api.Network2 (version check) and the reverse-geocode call use.
 * It keeps users, watches and their wearers, family members, messages, safe regions, mute periods,
 * positions and tracks in memory, starting from a data file (stubs/server-data.json). What it would
 * send to a phone (SMS codes) or to a watch (binding codes, commands) it prints on its console.
 *
 * Start: java ... life365.stub.Life365Server [data file] [port]   (see README)
 */
package life365.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves every request on one HttpServer: handle() reads query and body fields into a map, then
 * runs route() while holding the server's lock, so no two requests change the JSON state at the
 * same time. Each answer leaves route() as a thrown Reply carrying status, content type and body;
 * a route() that returns means no interface matched, which becomes error 404 inside an HTTP 200,
 * while any RuntimeException becomes HTTP 500. Account calls need no token; every later API call
 * first finds its user by the AuthToken header, which login() replaces with a new UUID each time.
 */
public class Life365Server {

    private static final String API = "/life365/api/";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer mHttp;
    private final SecureRandom mRandom = new SecureRandom();
    private JSONArray mUsers;
    private JSONArray mObjects;
    private JSONArray mMessages;
    private JSONObject mVersion;
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, byte[]> mAvatars = new HashMap<String, byte[]>();
    private final List<String> mConsole = new ArrayList<String>();
    private int mNextId = 1000;

    public Life365Server(String data, int port) throws IOException {
        load(data);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/server-data.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        Life365Server server = new Life365Server(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), port);
        System.out.println("life365 server replacement on " + server.address() + " (-Dlife365.server=" + server.address() + ")");
    }

    /** Replaces everything the server keeps with the data file's content ("today hh:mm:ss" is today). */
    public synchronized void load(String data) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject json = JSON.parseObject(data.replace("\"today ", "\"" + today + " "));
        mUsers = json.getJSONArray("users");
        mObjects = json.getJSONArray("objects");
        mMessages = json.getJSONArray("messages");
        mVersion = json.getJSONObject("version");
        mSmsCodes.clear();
        mAvatars.clear();
        mConsole.clear();
    }

    /** host:port, the value of the app's life365.server setting */
    public String address() {
        return "127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** What was sent to phones and watches, newest last. */
    public synchronized List<String> console() {
        return new ArrayList<String>(mConsole);
    }

    private void print(String line) {
        mConsole.add(line);
        System.out.println(line);
    }

    // ------------------------------------------------------------------ HTTP

    private static class Reply extends Exception {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String type, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, int error, String reason, Object result) {
        JSONObject reply = new JSONObject(true);
        reply.put("error", error);
        reply.put("reason", reason);
        reply.put("result", result);
        return new Reply(status, "application/json; charset=utf-8",
                JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static Reply fail(int error, String reason) {
        return json(200, error, reason, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = params(exchange);
            synchronized (this) {
                route(exchange, params);
            }
            reply = fail(404, "no such interface");
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = json(500, 500, String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void route(HttpExchange exchange, Map<String, String> p) throws Reply {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/api/v1/GeocoderV3")) {
            String address = String.format(Locale.US, "东经%.5f, 北纬%.5f附近",
                    Double.parseDouble(p.get("lng")), Double.parseDouble(p.get("lat")));
            throw new Reply(200, "text/plain; charset=utf-8", address.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/admin/versionadmin/GetVersion.aspx")) {
            throw version();
        } else if (path.startsWith("/files/")) {
            throw file(path.substring("/files/".length()));
        } else if (!path.startsWith(API)) {
            return;
        }
        String name = path.substring(API.length());
        switch (name) {
            case "userLogin":
                throw login(p);
            case "smsVerify":
                throw smsCode(p.get("Mobile"), true);
            case "userRegister":
                throw register(p);
            case "SMSVerifyForChangePassword":
                throw smsCode(p.get("Mobile"), false);
            case "UpdateUserPasswordForVerifyCode":
                throw resetPassword(p);
        }
        JSONObject me = authorized(exchange);
        switch (method + " " + name) {
            case "POST UpdateUserPassword":
                throw changePassword(me, p);
            case "GET userObjList":
                throw objectList(me);
            case "GET IMEIExists":
                throw imeiExists(me, p);
            case "POST sendcmd":
                throw command(me, p);
            case "POST ObjectBasic":
                throw saveWearer(p);
            case "GET ObjectBasic":
                throw wearer(me, p);
            case "GET ObjectStatus":
                throw json(200, 0, "", object(p).getBooleanValue("Online") ? 1 : 0);
            case "GET ObjectLocation":
                throw location(p);
            case "GET Tracks":
                throw tracks(p);
            case "POST UserObjRelation":
                throw relate(me, p);
            case "DELETE UserObjRelation":
                members(object(p)).remove(member(object(p), me.getIntValue("UserID")));
                throw json(200, 0, "", null);
            case "POST ObjectManagement":
                throw unbind(me, p);
            case "GET ObjectMember":
                throw family(p);
            case "DELETE ObjectMember":
                members(adminObject(me, p)).remove(member(object(p), p(p, "UserID")));
                throw json(200, 0, "", null);
            case "POST ChangeManagement":
                member(adminObject(me, p), me.getIntValue("UserID")).put("isManagement", false);
                member(object(p), p(p, "UserID")).put("isManagement", true);
                throw json(200, 0, "", null);
            case "POST UpdateUserObjSOS":
                member(adminObject(me, p), p(p, "UserID")).put("SOSLevel", p(p, "SOSLevel") == 4 ? 0 : p(p, "SOSLevel"));
                throw json(200, 0, "", null);
            case "POST InviteUserRelation":
                throw invite(me, p);
            case "POST DelInviteMember":
                invites(adminObject(me, p)).remove(p.get("Mobile"));
                throw json(200, 0, "", null);
            case "POST CheckUserObjRelation":
                throw answerFollowRequest(me, p);
            case "GET Message":
                throw messages(me, p);
            case "GET MessageBoxSettings":
                throw json(200, 0, "", noticeSettings(me));
            case "POST MessageBoxSettings":
                me.put("IsNoRemind", Boolean.parseBoolean(p.get("IsNoRemind")));
                me.put("IsSOSRemind", Boolean.parseBoolean(p.get("IsSOSRemind")));
                throw json(200, 0, "", noticeSettings(me));
            case "GET ExperienceSettings":
                throw json(200, 0, "", me.getBooleanValue("IsJoin"));
            case "POST ExperienceSettings":
                me.put("IsJoin", Boolean.parseBoolean(p.get("IsJoin")));
                throw json(200, 0, "", me.getBooleanValue("IsJoin"));
            case "POST OpinionSettings":
                if (p.get("Content").trim().isEmpty()) {
                    throw fail(6, "反馈内容不能为空");
                }
                print("[feedback] " + me.getString("UserName") + " (" + p.get("AppName") + " " + p.get("Version") + "): " + p.get("Content"));
                throw json(200, 0, "", null);
            case "POST UpdateObjectMuteTime":
                throw saveMuteTime(me, p);
            case "POST DelObjectMuteTime":
                throw removeById(adminObject(me, p).getJSONArray("MuteTime"), "MuteID", p.get("MuteID"));
            case "GET SafeRegion":
                throw json(200, 0, "", regions(object(p)));
            case "POST SafeRegion":
                throw saveRegion(me, p);
            case "POST DelSafeRegion":
                for (Object o : mObjects) {
                    removeRegion((JSONObject) o, p.get("SafeRegionID"));
                }
                throw fail(1, "安全区域不存在");
            case "POST UpdateObjectSIM":
                throw update(me, p, "SIM", phone(p.get("SIM")));
            case "POST UpdateObjectHumanName":
                throw update(me, p, "HumanName", p.get("HumanName"));
            case "POST UpdateObjectHumanHeight":
                throw update(me, p, "Height", Math.round(Double.parseDouble(p.get("Height"))));
            case "POST UpdateObjectHumanWeight":
                throw update(me, p, "Weight", Math.round(Double.parseDouble(p.get("Weight"))));
            case "POST UpdateObjectHumanBirthday":
                throw update(me, p, "Birthday", birthday(p.get("Birthday")));
            case "POST UpdateObjectHumanSex":
                throw update(me, p, "HumanSex", Boolean.parseBoolean(p.get("HumanSex")));
            case "POST UpdateObjectAvatarImage":
                avatar(adminObject(me, p), p.get("AvatarImage"));
                throw json(200, 0, "", null);
            case "POST UpdateObjectHumanRelationship":
                member(object(p), me.getIntValue("UserID")).put("RelationShip", p.get("RelationShip"));
                throw json(200, 0, "", null);
        }
    }

    // ------------------------------------------------------------------ lookups

    private static int p(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    private JSONObject user(String userName) {
        for (Object o : mUsers) {
            if (((JSONObject) o).getString("UserName").equals(userName)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject userById(int userId) {
        for (Object o : mUsers) {
            if (((JSONObject) o).getIntValue("UserID") == userId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject authorized(HttpExchange exchange) throws Reply {
        String token = exchange.getRequestHeaders().getFirst("AuthToken");
        for (Object o : mUsers) {
            if (token != null && token.equals(((JSONObject) o).getString("AuthToken"))) {
                return (JSONObject) o;
            }
        }
        throw json(401, -1, "登录已过期", null);
    }

    private JSONObject object(Map<String, String> p) throws Reply {
        for (Object o : mObjects) {
            JSONObject object = (JSONObject) o;
            if (object.getString("ObjectID").equals(p.get("ObjectID")) || object.getString("IMEI").equals(p.get("IMEI"))) {
                return object;
            }
        }
        throw fail(1, "设备不存在");
    }

    private static JSONArray members(JSONObject object) {
        return array(object, "Members");
    }

    private static List<Object> invites(JSONObject object) {
        return array(object, "Invites");
    }

    private static JSONArray array(JSONObject object, String key) {
        if (object.getJSONArray(key) == null) {
            object.put(key, new JSONArray());
        }
        return object.getJSONArray(key);
    }

    private static JSONObject member(JSONObject object, int userId) throws Reply {
        for (Object o : members(object)) {
            if (((JSONObject) o).getIntValue("UserID") == userId) {
                return (JSONObject) o;
            }
        }
        throw fail(2, "不是该手表的家庭成员");
    }

    private static boolean isActiveMember(JSONObject object, int userId) {
        for (Object o : members(object)) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("UserID") == userId && !m.getBooleanValue("Pending")) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject admin(JSONObject object) {
        for (Object o : members(object)) {
            if (((JSONObject) o).getBooleanValue("isManagement")) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The object of the request, which the calling user must manage. */
    private JSONObject adminObject(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        if (!member(object, me.getIntValue("UserID")).getBooleanValue("isManagement")) {
            throw fail(5, "只有管理员才能修改");
        }
        return object;
    }

    private Reply update(JSONObject me, Map<String, String> p, String key, Object value) throws Reply {
        adminObject(me, p).put(key, value);
        return json(200, 0, "", null);
    }

    private static String phone(String phone) throws Reply {
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            throw fail(6, "手机号格式不正确");
        }
        return phone;
    }

    private int nextId() {
        return ++mNextId;
    }

    private static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    // ------------------------------------------------------------------ accounts

    private Reply login(Map<String, String> p) throws Reply {
        JSONObject user = user(p.get("UserName"));
        if (user == null) {
            throw fail(2, "该手机号未注册");
        }
        if (!user.getString("Password").equals(p.get("Password"))) {
            throw fail(3, "密码错误");
        }
        user.put("AuthToken", UUID.randomUUID().toString());
        acceptInvites(user);
        JSONObject result = new JSONObject(true);
        result.put("UserID", user.getIntValue("UserID"));
        result.put("UserName", user.getString("UserName"));
        result.put("AuthToken", user.getString("AuthToken"));
        throw json(200, 0, "", result);
    }

    /** An invited phone number becomes a family member when its owner logs in. */
    private void acceptInvites(JSONObject user) {
        for (Object o : mObjects) {
            JSONObject object = (JSONObject) o;
            if (invites(object).remove(user.getString("UserName"))) {
                JSONObject member = new JSONObject(true);
                member.put("UserID", user.getIntValue("UserID"));
                member.put("RelationShip", "家人");
                members(object).add(member);
            }
        }
    }

    private Reply smsCode(String mobile, boolean forRegister) throws Reply {
        phone(mobile);
        if (forRegister && user(mobile) != null) {
            throw fail(1, "该手机号已注册");
        }
        if (!forRegister && user(mobile) == null) {
            throw fail(2, "该手机号未注册");
        }
        String code = String.valueOf(100000 + mRandom.nextInt(900000));
        mSmsCodes.put(mobile, code);
        print("[SMS to " + mobile + "] 验证码 " + code);
        throw json(200, 0, "", null);
    }

    private void checkSmsCode(Map<String, String> p) throws Reply {
        String code = mSmsCodes.get(p.get("UserName"));
        if (code == null || !code.equals(p.get("VerifyCode"))) {
            throw fail(4, "验证码错误");
        }
        mSmsCodes.remove(p.get("UserName"));
    }

    private static void checkPassword(String password) throws Reply {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw fail(7, "密码长度应为6-20位");
        }
    }

    private Reply register(Map<String, String> p) throws Reply {
        if (user(phone(p.get("UserName"))) != null) {
            throw fail(1, "该手机号已注册");
        }
        checkSmsCode(p);
        checkPassword(p.get("Password"));
        JSONObject user = new JSONObject(true);
        user.put("UserID", nextId());
        user.put("UserName", p.get("UserName"));
        user.put("Password", p.get("Password"));
        mUsers.add(user);
        throw json(200, 0, "", null);
    }

    private Reply resetPassword(Map<String, String> p) throws Reply {
        JSONObject user = user(p.get("UserName"));
        if (user == null) {
            throw fail(2, "该手机号未注册");
        }
        checkSmsCode(p);
        checkPassword(p.get("Password"));
        user.put("Password", p.get("Password"));
        throw json(200, 0, "", null);
    }

    private Reply changePassword(JSONObject me, Map<String, String> p) throws Reply {
        if (!me.getString("Password").equals(p.get("OldPassword"))) {
            throw fail(3, "原密码错误");
        }
        checkPassword(p.get("Password"));
        me.put("Password", p.get("Password"));
        throw json(200, 0, "", null);
    }

    private static JSONObject noticeSettings(JSONObject me) {
        JSONObject settings = new JSONObject(true);
        settings.put("UserID", me.getIntValue("UserID"));
        settings.put("IsNoRemind", me.getBooleanValue("IsNoRemind"));
        settings.put("IsSOSRemind", me.containsKey("IsSOSRemind") ? me.getBooleanValue("IsSOSRemind") : true);
        return settings;
    }

    // ------------------------------------------------------------------ watches and wearers

    private String avatarUrl(JSONObject object) {
        byte[] avatar = mAvatars.get(object.getString("ObjectID"));
        return avatar == null ? "" : "http://" + address() + "/files/avatar/" + object.getString("ObjectID")
                + ".png?v=" + avatar.length;
    }

    private Reply objectList(JSONObject me) throws Reply {
        JSONArray list = new JSONArray();
        for (Object o : mObjects) {
            JSONObject object = (JSONObject) o;
            if (isActiveMember(object, me.getIntValue("UserID"))) {
                JSONObject item = new JSONObject(true);
                item.put("ObjectID", object.getIntValue("ObjectID"));
                item.put("NickName", object.getString("HumanName"));
                item.put("AvatarImage", avatarUrl(object));
                item.put("SIM", object.getString("SIM"));
                item.put("isManagement", member(object, me.getIntValue("UserID")).getBooleanValue("isManagement"));
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw fail(1, "您还没有添加手表");
        }
        JSONObject result = new JSONObject();
        result.put("objects", list);
        throw json(200, 0, "", result);
    }

    private Reply imeiExists(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        for (Object o : members(object)) {
            if (((JSONObject) o).getIntValue("UserID") == me.getIntValue("UserID")) {
                throw fail(2, "您已添加过这块手表");
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("ObjectID", object.getIntValue("ObjectID"));
        result.put("IMEI", object.getString("IMEI"));
        result.put("SIM", object.getString("SIM"));
        result.put("HasAdmin", admin(object) != null);
        throw json(200, 0, "", result);
    }

    private Reply command(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        String cmd = p.get("Cmd");
        if (admin(object) == null ? !cmd.startsWith("Auth") : !isActiveMember(object, me.getIntValue("UserID"))) {
            throw fail(2, "不是该手表的家庭成员");
        }
        if (cmd.equals("BI")) {
            object.put("PassBack", p.get("CmdValue"));
        } else if (cmd.equals("shutdown")) {
            object.put("Online", false);
        }
        print("[watch " + object.getString("IMEI") + "] " + cmd + " " + p.get("CmdValue"));
        throw json(200, 0, "", null);
    }

    private static String birthday(String date) throws Reply {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (java.text.ParseException e) {
            throw fail(6, "生日格式不正确");
        }
    }

    private Reply saveWearer(Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        if (admin(object) != null) {
            throw fail(3, "该手表已有管理员");
        }
        object.put("SIM", phone(p.get("SIM")));
        object.put("HumanName", p.get("HumanName"));
        if (!p.get("Birthday").isEmpty()) {
            object.put("Birthday", birthday(p.get("Birthday")));
        }
        object.put("HumanSex", Boolean.parseBoolean(p.get("HumanSex")));
        object.put("Height", Math.round(Double.parseDouble(p.get("Height"))));
        object.put("Weight", Math.round(Double.parseDouble(p.get("Weight"))));
        if (!p.get("AvatarImage").isEmpty()) {
            avatar(object, p.get("AvatarImage"));
        }
        throw json(200, 0, "", null);
    }

    private void avatar(JSONObject object, String base64) {
        mAvatars.put(object.getString("ObjectID"), Base64.getDecoder().decode(base64));
    }

    private Reply wearer(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        JSONObject member = member(object, me.getIntValue("UserID"));
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"ObjectID", "HumanName", "Birthday", "HumanSex", "Height", "Weight", "SIM", "IMEI", "PassBack"}) {
            info.put(key, object.get(key));
        }
        info.put("ObjectID", object.getString("ObjectID"));
        info.put("AvatarImage", avatarUrl(object));
        info.put("RelationShip", member.getString("RelationShip"));
        info.put("isManagement", member.getBooleanValue("isManagement"));
        info.put("UserID", me.getString("UserID"));
        info.put("MuteTime", array(object, "MuteTime"));
        info.put("QrCode", "http://" + address() + "/files/qrcode/" + object.getString("IMEI") + ".png");
        throw json(200, 0, "", info);
    }

    /** Binds the watch (isAdmin) or, when it has an admin, asks that admin to let the user follow it. */
    private Reply relate(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        JSONObject admin = admin(object);
        boolean isAdmin = Boolean.parseBoolean(p.get("isAdmin"));
        if (isAdmin && admin != null) {
            throw fail(3, "该手表已有管理员");
        }
        if (!isAdmin && admin == null) {
            throw fail(4, "该手表还没有管理员");
        }
        JSONObject member = new JSONObject(true);
        member.put("UserID", me.getIntValue("UserID"));
        member.put("RelationShip", p.get("RelationShip"));
        member.put("isManagement", isAdmin);
        member.put("Pending", !isAdmin);
        members(object).add(member);
        if (!isAdmin) {
            JSONObject msg = new JSONObject(true);
            msg.put("RecID", String.valueOf(nextId()));
            msg.put("UserID", admin.getIntValue("UserID"));
            msg.put("ObjectID", object.getIntValue("ObjectID"));
            msg.put("MsgType", 2);
            msg.put("CreateTime", now());
            msg.put("Relationship", p.get("RelationShip"));
            msg.put("DestMobile", me.getString("UserName"));
            msg.put("FromUserID", me.getIntValue("UserID"));
            msg.put("InviteState", "0");
            msg.put("ObjectName", object.getString("HumanName"));
            mMessages.add(msg);
        }
        throw json(200, 0, "", null);
    }

    private Reply answerFollowRequest(JSONObject me, Map<String, String> p) throws Reply {
        for (Object o : mMessages) {
            JSONObject msg = (JSONObject) o;
            if (msg.getString("RecID").equals(p.get("RecID")) && msg.getIntValue("UserID") == me.getIntValue("UserID")) {
                JSONObject object = object(Map.of("ObjectID", msg.getString("ObjectID")));
                JSONObject member = member(object, msg.getIntValue("FromUserID"));
                if (Boolean.parseBoolean(p.get("IsAgree"))) {
                    member.remove("Pending");
                    msg.put("InviteState", "1");
                } else {
                    members(object).remove(member);
                    msg.put("InviteState", "2");
                }
                throw json(200, 0, "", null);
            }
        }
        throw fail(1, "申请不存在");
    }

    private Reply unbind(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = adminObject(me, p);
        members(object).clear();
        invites(object).clear();
        throw json(200, 0, "", null);
    }

    private Reply family(Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        JSONArray members = new JSONArray();
        for (Object o : members(object)) {
            JSONObject m = (JSONObject) o;
            if (!m.getBooleanValue("Pending")) {
                JSONObject user = userById(m.getIntValue("UserID"));
                JSONObject item = new JSONObject(true);
                item.put("RecID", m.getString("UserID"));
                item.put("userID", m.getString("UserID"));
                item.put("RelationShip", m.getString("RelationShip"));
                item.put("Mobile", user.getString("UserName"));
                item.put("isManagement", m.getBooleanValue("isManagement"));
                item.put("isWhiteList", true);
                item.put("SOSLevel", m.getIntValue("SOSLevel"));
                members.add(item);
            }
        }
        JSONArray invited = new JSONArray();
        for (Object mobile : invites(object)) {
            JSONObject item = new JSONObject(true);
            item.put("RecID", mobile);
            item.put("Mobile", mobile);
            invited.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("members", members);
        result.put("inviteMembers", invited);
        throw json(200, 0, "", result);
    }

    private Reply invite(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = adminObject(me, p);
        String mobile = phone(p.get("Mobile"));
        JSONObject user = user(mobile);
        if (invites(object).contains(mobile) || (user != null && isActiveMember(object, user.getIntValue("UserID")))) {
            throw fail(7, "该号码已是家庭成员");
        }
        invites(object).add(mobile);
        throw json(200, 0, "", null);
    }

    // ------------------------------------------------------------------ messages, mute periods, safe regions

    private Reply messages(JSONObject me, Map<String, String> p) throws Reply {
        String from = p.get("STime");
        String to = p.get("ETime");
        JSONArray list = new JSONArray();
        for (Object o : mMessages) {
            JSONObject msg = (JSONObject) o;
            boolean mine = msg.getIntValue("MsgType") == 2 ? msg.getIntValue("UserID") == me.getIntValue("UserID")
                    : msg.getString("ObjectID").equals(p.get("ObjectID"));
            String time = msg.getString("CreateTime");
            if (mine && time.compareTo(from) > 0 && time.compareTo(to) <= 0
                    && (p(p, "MsgType") == 0 || p(p, "MsgType") == msg.getIntValue("MsgType"))) {
                list.add(msg);
            }
        }
        throw json(200, 0, "", list);
    }

    private Reply saveMuteTime(JSONObject me, Map<String, String> p) throws Reply {
        JSONArray muteTimes = array(adminObject(me, p), "MuteTime");
        String[] parts = p.get("MuteTime").split(",");
        if (parts.length != 3 || !parts[0].matches("\\d\\d:\\d\\d:\\d\\d") || !parts[1].matches("\\d\\d:\\d\\d:\\d\\d")
                || !parts[2].matches("[1-7]+")) {
            throw fail(6, "时段格式不正确");
        }
        JSONObject muteTime = null;
        for (Object o : muteTimes) {
            if (((JSONObject) o).getString("MuteID").equals(p.get("MuteID"))) {
                muteTime = (JSONObject) o;
            }
        }
        if (muteTime == null) {
            if (!p.get("MuteID").equals("0")) {
                throw fail(1, "时段不存在");
            }
            muteTime = new JSONObject(true);
            muteTime.put("MuteID", String.valueOf(nextId()));
            muteTimes.add(muteTime);
        }
        muteTime.put("StartTime", parts[0]);
        muteTime.put("EndTime", parts[1]);
        muteTime.put("Period", parts[2]);
        throw json(200, 0, "", null);
    }

    private static Reply removeById(JSONArray list, String key, String id) throws Reply {
        for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
            if (((JSONObject) it.next()).getString(key).equals(id)) {
                it.remove();
                throw json(200, 0, "", null);
            }
        }
        throw fail(1, "记录不存在");
    }

    private static JSONArray regions(JSONObject object) {
        return array(object, "SafeRegions");
    }

    private Reply saveRegion(JSONObject me, Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        member(object, me.getIntValue("UserID"));
        if (p.get("SafeRegionName").trim().isEmpty() || !p.get("Period").matches("[1-7]+")) {
            throw fail(6, "安全区域名称和重复周期不能为空");
        }
        JSONObject region = null;
        for (Object o : regions(object)) {
            if (((JSONObject) o).getString("SafeRegionID").equals(p.get("SafeRegionID"))) {
                region = (JSONObject) o;
            }
        }
        if (region == null) {
            region = new JSONObject(true);
            region.put("SafeRegionID", nextId());
            regions(object).add(region);
        }
        for (String key : new String[]{"SafeRegionName", "Period", "Lat", "Lon", "DefenseRadius", "Address"}) {
            region.put(key, p.get(key));
        }
        region.put("StartTime", p.get("StartTime").isEmpty() ? "" : "2000-01-01 " + p.get("StartTime") + ":00");
        region.put("StopTime", p.get("StopTime").isEmpty() ? "" : "2000-01-01 " + p.get("StopTime") + ":00");
        throw json(200, 0, "", null);
    }

    private static void removeRegion(JSONObject object, String id) throws Reply {
        for (Object o : regions(object)) {
            if (((JSONObject) o).getString("SafeRegionID").equals(id)) {
                throw removeById(regions(object), "SafeRegionID", id);
            }
        }
    }

    // ------------------------------------------------------------------ positions

    private Reply location(Map<String, String> p) throws Reply {
        JSONObject object = object(p);
        JSONArray track = array(object, "Track");
        JSONObject last = null;
        for (Object o : track) {
            if (last == null || ((JSONObject) o).getString("GPSTime").compareTo(last.getString("GPSTime")) > 0) {
                last = (JSONObject) o;
            }
        }
        if (last == null) {
            throw fail(1, "暂无位置");
        }
        JSONObject loc = new JSONObject(true);
        loc.put("ObjectID", object.getString("ObjectID"));
        loc.put("HumanName", object.getString("HumanName"));
        loc.put("NickName", object.getString("HumanName"));
        for (String key : new String[]{"Lon", "Lat", "GPSSignal", "GSMSignal", "Voltage", "PosMode", "GPSTime"}) {
            loc.put(key, last.getString(key));
        }
        throw json(200, 0, "", loc);
    }

    private Reply tracks(Map<String, String> p) throws Reply {
        JSONArray list = new JSONArray();
        for (Object o : array(object(p), "Track")) {
            JSONObject point = (JSONObject) o;
            String time = point.getString("GPSTime");
            if (time.compareTo(p.get("STime")) >= 0 && time.compareTo(p.get("ETime")) <= 0) {
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"Lon", "Lat", "GPSTime", "PosMode"}) {
                    item.put(key, point.getString(key));
                }
                list.add(item);
            }
        }
        list.sort((a, b) -> ((JSONObject) a).getString("GPSTime").compareTo(((JSONObject) b).getString("GPSTime")));
        throw json(200, 0, "", list);
    }

    // ------------------------------------------------------------------ files and version

    private Reply file(String name) throws Reply {
        byte[] png = null;
        if (name.startsWith("avatar/")) {
            png = mAvatars.get(name.substring("avatar/".length(), name.indexOf('.')));
        } else if (name.startsWith("qrcode/")) {
            png = qrCode(name.substring("qrcode/".length(), name.indexOf('.')));
        } else if (name.equals(mVersion.getString("File"))) {
            png = ("life365 " + mVersion.getString("Version")).getBytes(StandardCharsets.UTF_8);
            throw new Reply(200, "application/vnd.android.package-archive", png);
        }
        if (png == null) {
            throw new Reply(404, "text/plain", new byte[0]);
        }
        throw new Reply(200, "image/png", png);
    }

    private static byte[] qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply version() throws Reply {
        JSONObject status = new JSONObject(true);
        status.put("Result", "1");
        status.put("Reason", "");
        JSONObject info = new JSONObject(true);
        info.put("Version", mVersion.getString("Version"));
        info.put("VerUrl", "http://" + address() + "/files/" + mVersion.getString("File"));
        info.put("UpdateTime", mVersion.getString("UpdateTime"));
        info.put("UpContent", mVersion.getString("UpContent"));
        JSONArray mg = new JSONArray();
        JSONObject statusPart = new JSONObject();
        statusPart.put("Status", List.of(status));
        JSONObject infoPart = new JSONObject();
        infoPart.put("Info", List.of(info));
        mg.add(statusPart);
        mg.add(infoPart);
        JSONObject reply = new JSONObject();
        reply.put("MG", mg);
        throw new Reply(200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
