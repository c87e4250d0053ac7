/*
 * Event object carrying one flag that says whether the update should be forced.
 */
package com.prilalio.life365.bean;

public class UserObjListUpdateEvent {
    /*是否强制更新*/
    private boolean isForceUpdate = false;

    /**
     * The no-argument form leaves isForceUpdate false.
     */
    public UserObjListUpdateEvent() {
    }

    public UserObjListUpdateEvent(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }
}
