/*
 * Holds a player's role: a numeric user ID plus role ID, role name, server ID and server name,
 * each set by its own setter and read by its getter.
 */
package com.renralix.gamesdk;

public class ZZRoleInfo {
    private int userId = 0;  //用户ID
    private String roleId = "";  //角色ID
    private String roleName = ""; //角色名
    private String serverId = ""; //服务器ID
    private String serverName = "";
    /**
     * Setters store values unchecked, so a null string replaces its empty default and is returned
     * by the getter.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
    public int getUserId() { return userId; }
    public String getRoleId() {
        return roleId;
    }
    public String getRoleName() { return roleName; }
    public String getServerId() { return serverId; }
    public String getServerName() { return serverName; }
}
