/*
 * Describes a player's role for IEnterGameListener.enterGame, covering identity, server placement,
 * progression and social data, each stored exactly as set. Every field is private. roleId,
 * roleName, roleLevel, zoneId, serverId, serverName and originalServerId can be read back, while
 * the others can only be written, and originalServerId has no setter.
 */
package com.aq.sdk.model;

/**
 * 角色信息
 */
public class UserRoleInfo {
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Zone and server ids are ints here, while PayInfo holds its server and zone ids as strings.
     */
    private int zoneId;
    private String zoneName;
    private int serverId;
    private String serverName;
    private String originalServerId;
    /**
     * Creation time, balance and power use long, so values beyond the int range fit.
     */
    private long roleCreateTime;
    private long remainingSum;
    private String professionId;
    private String professionName;
    private int gender;
    private long power;
    private int vip;
    private String partyId;
    private String partyName;
    private int friendCount;
    private String ext;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getOriginalServerId() {
        return originalServerId;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRemainingSum(long remainingSum) {
        this.remainingSum = remainingSum;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
