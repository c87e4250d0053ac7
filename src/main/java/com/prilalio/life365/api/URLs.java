/*
 * Builds every server endpoint URL as a static string when the class loads. The static block picks
 * HOST from two flags, and the life365.server system property then overrides that choice.
 * URL_HTTP_HOST uses https only for the production host and http for anything else. Each endpoint
 * joins that prefix, "life365/api/" and a name. server() chooses a scheme and host separately, per
 * call, for hosts outside this scheme. Because the constants are fixed at class load, setting the
 * property later changes only server() results.
 */
package com.prilalio.life365.api;

import java.io.Serializable;

/**
 * ClassName:URLs
 * Function: URL路径
 *
 */
@SuppressWarnings("all")
public class URLs implements Serializable {
    // 服务器地址设置：系统属性 life365.server（如 127.0.0.1:8080）把所有接口指向该地址（本机测试用 http）
    private static final String SERVER_SETTING = "life365.server";

    // 外网服务器走 https，账号、密码、验证码和升级信息不以明文传输
    public static String server(String defaultHost) {
        String host = System.getProperty(SERVER_SETTING);
        return host != null ? HTTP + host : HTTPS + defaultHost;
    }

    /**
     * This runs during class initialization, before HTTP and HTTPS appear in the text, but those
     * are compile-time constants and are already usable here.
     */
    public static final String ReverseGeo = server("geo.example") + "/api/v1/GeocoderV3";

    // 当前使用的服务器地址,由下面的静态块确定
    private static String HOST = "192.168.1.202";

    /*****
     * 需要本地测试程序或真实数据接口的请意更如下标识 true:LOCAL/false:INTERNAL true:本地测试服务器(LOCAL_TEST_SERVER)
     * false:内网服务器(INTERNEL_TEST_SERVER)
     *****/
    private static final String LOCAL_TEST_SERVER = "192.168.1.202";

    /**
     * The host carries a port and an "interface" path segment, so production endpoints have that
     * segment before life365/api.
     */
    private static final String SERVER_PRODUCT = "203.0.113.10:8888/interface";

    // 内网测试服务器
    private static final String INTERNEL_TEST_SERVER = "test-server.example:6789";

    // 是否在内网中进行测试
    private static boolean isInternelTest = false;

    /**
     * Only consulted when isInternelTest is true.
     */
    private static boolean isLocalServer = true;

    static {
        // With the flags as declared, the production host is chosen.
        if (isInternelTest) {
            if (isLocalServer) {
                // 本地服务器
                HOST = LOCAL_TEST_SERVER;
            } else {
                // 内网测试服务器
                HOST = INTERNEL_TEST_SERVER;
            }
        } else {
            // 外网生产服务器
            HOST = SERVER_PRODUCT;
        }
        // The property beats both flags.
        if (System.getProperty(SERVER_SETTING) != null) {
            HOST = System.getProperty(SERVER_SETTING);
        }
    }

    public static final String PRODUCT_NAME = "life365";

    public static final String PRODUCT_API_PATH = PRODUCT_NAME + "/api";

    private final static String HTTP = "http://";

    private final static String HTTPS = "https://";

    private static final long serialVersionUID = -3371739479972951686L;

    private final static String URL_SPLITTER = "/";

    /**
     * Must stay below the static block, because static initializers run in text order; placed
     * above it, this would see only the initial HOST literal. https is used only when HOST equals
     * SERVER_PRODUCT exactly, so a property value gets http.
     */
    private final static String URL_HTTP_HOST = (HOST.equals(SERVER_PRODUCT) ? HTTPS : HTTP) + HOST + URL_SPLITTER;

    /**
     * For example, SMS_VERIFY becomes scheme + HOST + "/life365/api/smsVerify".
     */
    private final static String URL_API_HTTP_HOST = URL_HTTP_HOST + PRODUCT_API_PATH + URL_SPLITTER;

    public final static String API = "api";

    public final static String SMS_VERIFY = URL_API_HTTP_HOST + "smsVerify";

    public final static String SMSVerifyForChangePassword = URL_API_HTTP_HOST + "SMSVerifyForChangePassword";

    public final static String USER_REGISTER = URL_API_HTTP_HOST + "userRegister";

    public final static String UpdateUserPasswordForVerifyCode = URL_API_HTTP_HOST
            + "UpdateUserPasswordForVerifyCode";

    public final static String USER_LOGIN = URL_API_HTTP_HOST + "userLogin";

    public final static String UserObjList = URL_API_HTTP_HOST + "userObjList";

    public final static String isIMEIExists = URL_API_HTTP_HOST + "IMEIExists";

    public final static String ObjectBasic = URL_API_HTTP_HOST + "ObjectBasic";
    public final static String UpdateObjectMuteTime = URL_API_HTTP_HOST + "UpdateObjectMuteTime";
    public final static String DelObjectMuteTime = URL_API_HTTP_HOST + "DelObjectMuteTime";


    public final static String UserObjRelation = URL_API_HTTP_HOST + "UserObjRelation";

    public final static String ObjectMember = URL_API_HTTP_HOST + "ObjectMember";

    public final static String ObjectManagement = URL_API_HTTP_HOST + "ObjectManagement";

    public final static String UpdateUserObjSOS = URL_API_HTTP_HOST + "UpdateUserObjSOS";
    public final static String UpdateUserObjWhiteList = URL_API_HTTP_HOST + "UpdateUserObjWhiteList";

    public final static String InviteUserRelation = URL_API_HTTP_HOST + "InviteUserRelation";

    public final static String SEND_CMD = URL_API_HTTP_HOST + "sendcmd";

    public final static String Tracks = URL_API_HTTP_HOST + "Tracks";
    public final static String ObjectStatus = URL_API_HTTP_HOST + "ObjectStatus";
    public final static String ObjectLocation = URL_API_HTTP_HOST + "ObjectLocation";

    public final static String ChangeManagement = URL_API_HTTP_HOST + "ChangeManagement";

    public final static String SafeRegion = URL_API_HTTP_HOST + "SafeRegion";

    public final static String DelSafeRegion = URL_API_HTTP_HOST + "DelSafeRegion";

    public final static String Message = URL_API_HTTP_HOST + "Message";

    public final static String CheckUserObjRelation = URL_API_HTTP_HOST + "CheckUserObjRelation";

    /**
     * Sits directly under the host, without the life365/api segment the other endpoints carry.
     */
    public final static String JPUSH_SUBMSG = URL_HTTP_HOST + "submsg.aspx";//极光推送的子消息接口;

    public final static String ExperienceSettings = URL_API_HTTP_HOST + "ExperienceSettings";

    public final static String OpinionSettings = URL_API_HTTP_HOST + "OpinionSettings";

    public final static String MessageBoxSettings = URL_API_HTTP_HOST + "MessageBoxSettings";

    public final static String UpdateUserPassword = URL_API_HTTP_HOST + "UpdateUserPassword";

    public final static String DelInviteMember = URL_API_HTTP_HOST + "DelInviteMember";

	public final static String UpdateObjectSIM = URL_API_HTTP_HOST + "UpdateObjectSIM";


	public final static String UpdateObjectHumanName = URL_API_HTTP_HOST + "UpdateObjectHumanName";

	public final static String UpdateObjectHumanHeight = URL_API_HTTP_HOST + "UpdateObjectHumanHeight";

	public final static String UpdateObjectHumanWeight = URL_API_HTTP_HOST + "UpdateObjectHumanWeight";

	public final static String UpdateObjectHumanBirthday = URL_API_HTTP_HOST + "UpdateObjectHumanBirthday";

	public final static String UpdateObjectHumanSex = URL_API_HTTP_HOST + "UpdateObjectHumanSex";

	public final static String UpdateObjectHumanRelationship = URL_API_HTTP_HOST + "UpdateObjectHumanRelationship";

    public final static String UpdateObjectAvatarImage = URL_API_HTTP_HOST + "UpdateObjectAvatarImage";


}
