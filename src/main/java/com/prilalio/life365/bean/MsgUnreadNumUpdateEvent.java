/*
 * Empty marker class; its type alone signals an unread-count update.
 */
package com.prilalio.life365.bean;

public class MsgUnreadNumUpdateEvent {
}
