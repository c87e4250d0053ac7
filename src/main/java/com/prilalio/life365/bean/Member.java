/*
 * Serializable record of a member linked to a user: ids, relationship, mobile number, management
 * and whitelist flags, SOS level and avatar image, exposed through plain getters and setters.
 */
package com.prilalio.life365.bean;

import java.io.Serializable;

public class Member implements Serializable {

    /**
     * Fixed version id keeps earlier serialized Member data readable after compatible changes;
     * change it only to reject old forms.
     */
    private static final long serialVersionUID = -8998928078694011582L;

    private String RecID;
    private String userID;
    private String RelationShip;
    private String Mobile;
    /**
     * Boolean wrappers may be null when unset, and unboxing a null into a primitive boolean throws
     * NullPointerException.
     */
    private Boolean isManagement;
    private Boolean isWhiteList;

    /**
     * Integer may be null as well; compare with equals or check for null before arithmetic.
     */
    private Integer SOSLevel;
    private String AvatarImage;

    public String getRecID() {

        return RecID;
    }

    public void setRecID(String recID) {

        RecID = recID;
    }

    public String getUserID() {

        return userID;
    }

    public void setUserID(String userID) {

        this.userID = userID;
    }

    public String getRelationShip() {

        return RelationShip;
    }

    public void setRelationShip(String relationShip) {

        RelationShip = relationShip;
    }

    public String getMobile() {

        return Mobile;
    }

    public void setMobile(String mobile) {

        Mobile = mobile;
    }

    public Boolean getIsManagement() {

        return isManagement;
    }

    public void setIsManagement(Boolean isManagement) {

        this.isManagement = isManagement;
    }

    public Boolean getIsWhiteList() {

        return isWhiteList;
    }

    public void setIsWhiteList(Boolean isWhiteList) {
        this.isWhiteList = isWhiteList;
    }

    public Integer getSOSLevel() {

        return SOSLevel;
    }

    public void setSOSLevel(Integer SOSLevel) {

        this.SOSLevel = SOSLevel;
    }

    public String getAvatarImage() {

        return AvatarImage;
    }

    public void setAvatarImage(String avatarImage) {

        AvatarImage = avatarImage;
    }
}
