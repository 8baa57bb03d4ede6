package com.dorvobex.iptv.player.models;

/** The user signed in online, with the rights the login answer gives. */
public class OnlineUserModel {
    private String userId;
    private boolean privateAccess;
    private boolean premium;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public boolean isPrivateAccess() { return privateAccess; }
    public void setPrivateAccess(boolean privateAccess) { this.privateAccess = privateAccess; }
    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }
}
