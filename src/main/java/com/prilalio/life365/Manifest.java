/*
 * Declares the name string for the app's custom permission that guards JPush custom-message
 * broadcasts.
 */
package com.prilalio.life365;

/**
 * ClassName:Manifest
 * Function: 自定义权限常量.
 */
public final class Manifest {

    public static final class permission {

        // 极光推送自定义消息的广播权限.
        public static final String JPUSH_MESSAGE = "com.prilalio.qinmi.permission.JPUSH_MESSAGE";
    }
}
