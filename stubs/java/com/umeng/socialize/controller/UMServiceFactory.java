/*
 * Stand-in for the Umeng social SDK, which no registry serves: the share service is not rebuilt.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService(descriptor);
    }
}
