/*
 * Empty marker class; its type alone signals a wearer info update.
 */
package com.prilalio.life365.bean;

public class WearerInfoUpdateEvent {
}
