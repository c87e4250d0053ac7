/*
 * Empty marker class; its type alone signals a close request.
 */
package com.prilalio.life365.bean;

public class CloseActivityEvent {
    //关闭界面
}
