/*
 * Mutable holder for a game role's server, level, party and social details. Besides getters and
 * setters, several methods render fields into URL query fragments. Each fragment begins with an
 * ampersand so callers can append it to an existing query such as the common device parameters.
 * Only some text fields pass through Uri.encode; ids, levels and numbers are concatenated as they
 * are. A field that was never set and has no default appears as the text null, because Java string
 * concatenation renders a null reference that way.
 */
package com.selteto.common.model;

import android.net.Uri;

public class RoleInfo {
    /**
     * Most fields start null and stay so until set; only the five fields from serverArea on carry
     * initial values.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleBalance;
    private String roleGender;
    private String rolePower;
    private String vipLevel;
    private String profession;
    private String professionId;
    private String serverId;
    private String serverName;
    private String partyId;
    private String partyName;
    private String partyRoleId;
    private String partyRoleName;
    private String friendList;

    /**
     * Area and group start at 1, so the fragments below carry a value for them even when the
     * caller never sets them.
     */
    private String serverArea = "1";
    private String serverGroup = "1";
    /**
     * These two start empty rather than null, and neither appears in any query fragment.
     */
    private String appServerId = "";
    private String roleCreateTime = "";
    /**
     * Starts at 1. No query fragment includes it, so it is only reachable through its getter.
     */
    private int isValid = 1;

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int valid) {
        isValid = valid;
    }

    public String getServerArea() {
        return serverArea;
    }

    public void setServerArea(String serverArea) {
        this.serverArea = serverArea;
    }

    public String getServerGroup() {
        return serverGroup;
    }

    public void setServerGroup(String serverGroup) {
        this.serverGroup = serverGroup;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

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

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getFriendList() {
        return friendList;
    }

    public void setFriendList(String friendlist) {
        this.friendList = friendlist;
    }

    public String getAppServerId() {
        return this.appServerId;
    }

    public void setAppServerId(String serverid) {
        this.appServerId = serverid;
    }

    public String getRoleCreateTime(){
        return roleCreateTime;
    }

    public void setRoleCreateTime(String createTime) {
        roleCreateTime = createTime;
    }

    /**
     * Session-start fragment. For serverId 5, serverName "A B" and default area and group, it
     * begins &server_id=5&server_name=A%20B&server_area=1&server_group=1, since Uri.encode turns
     * the space into %20.
     */
    public String getStartParams() {
        return "&server_id=" + serverId +
                "&server_name=" + Uri.encode(serverName) +
                "&server_area=" + serverArea +
                "&server_group=" + serverGroup +
                "&role_id=" + roleId +
                "&role_level=" + roleLevel +
                "&vip_level=" + vipLevel +
                "&role_power=" + rolePower +
                "&tp=start" +
                "&online_time=0";
    }

    /**
     * Same eight role fields as getStartParams, differing only in tp=end; online_time stays 0 here
     * as well.
     */
    public String getEndParams() {
        return "&server_id=" + serverId +
                "&server_name=" + Uri.encode(serverName) +
                "&server_area=" + serverArea +
                "&server_group=" + serverGroup +
                "&role_id=" + roleId +
                "&role_level=" + roleLevel +
                "&vip_level=" + vipLevel +
                "&role_power=" + rolePower +
                "&tp=end" +
                "&online_time=0";
    }

    /**
     * Same eight role fields again with tp=heartbeat, and online_time is the fixed number 60 on
     * every call rather than a measured value.
     */
    public String getHeartBeatParams() {
        return "&server_id=" + serverId +
                "&server_name=" + Uri.encode(serverName) +
                "&server_area=" + serverArea +
                "&server_group=" + serverGroup +
                "&role_id=" + roleId +
                "&role_level=" + roleLevel +
                "&vip_level=" + vipLevel +
                "&role_power=" + rolePower +
                "&tp=heartbeat" +
                "&online_time=60";
    }

    /**
     * Order fragment: carries area, group, role level, VIP level and power, but no server or role
     * id or name.
     */
    public String getOrderParams() {
        return "&server_area=" + serverArea +
                "&server_group=" + serverGroup +
                "&role_level=" + roleLevel +
                "&vip_level=" + vipLevel +
                "&role_power=" + rolePower;
    }

    /**
     * Unlike the other fragments, this one uses camelCase keys and covers most role fields. Names,
     * party and profession texts and the friend list are encoded; ids, levels, balance, gender and
     * power go in raw. Area, group, app server id and create time are left out.
     */
    public String getQueryParams() {
        return "&serverId=" + serverId +
                "&serverName=" + Uri.encode(serverName) +
                "&roleId=" + roleId +
                "&roleName=" + Uri.encode(roleName) +
                "&roleLevel=" + roleLevel +
                "&vipLevel=" + vipLevel +
                "&roleBalance=" + roleBalance +
                "&roleGender=" + roleGender +
                "&rolePower=" + rolePower +
                "&partyId=" + partyId +
                "&partyName=" + Uri.encode(partyName) +
                "&professionId=" + professionId +
                "&profession=" + Uri.encode(profession) +
                "&partyRoleId=" + partyRoleId +
                "&partyRoleName=" + Uri.encode(partyRoleName) +
                "&friendList=" + Uri.encode(friendList);
    }

    /**
     * Smallest fragment, identifying the role by area, group, server and role id only. With
     * default area and group, serverId 7 and roleId 42, it yields
     * &server_area=1&server_group=1&server_id=7&role_id=42.
     */
    public String getCommonParams() {
        return "&server_area=" + serverArea +
                "&server_group=" + serverGroup +
                "&server_id=" + serverId +
                "&role_id=" + roleId;
    }
}
