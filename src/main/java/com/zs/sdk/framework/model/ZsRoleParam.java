/*
 * Holds a game role's level, server, id, name, creation time and level-up time, filled by callers
 * through setters. EventController reads the id, level, name and server fields to attach them to
 * uploads; the two time fields are not sent there.
 */
package com.zs.sdk.framework.model;

/**
 * <p>Description: 角色数据<p/>
 */

public class ZsRoleParam {

    /**
     * 角色等级
     */
    private int mRoleLevel;
    /**
     * 服务器ID
     */
    private String mServerId;
    /**
     * 服务器名称
     */
    private String mServerName;
    /**
     * 角色ID
     */
    private String mRoleId;
    /**
     * 角色名字
     */
    private String mRoleName;
    /**
     * 角色创建时间
     */
    private String mRoleCreateTime;
    /**
     * 角色升级时间
     */
    private String mRoleLevelTime;

    /**
     * Times are kept as plain strings, and no format is checked here.
     */
    public String getRoleCreateTime() {
        return mRoleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.mRoleCreateTime = roleCreateTime;
    }

    public String getRoleLevelTime() {
        return mRoleLevelTime;
    }

    public void setRoleLevelTime(String roleLevelTime) {
        this.mRoleLevelTime = roleLevelTime;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        this.mServerName = serverName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        this.mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }

    /**
     * The level defaults to 0 when never set, and the event uploads then send "0".
     */
    public int getRoleLevel() {
        return mRoleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.mRoleLevel = roleLevel;
    }

    @Override
    public String toString() {
        // Produces a multi-line dump in which each field sits on its own line under a label naming
        // its meaning and type; string values are single-quoted, and unset ones print as null.
        return "ZsRoleParam{" +
                ",\n角色等级, int类型:\n  roleLevel=" + mRoleLevel +
                ",\n服务器ID，字符串类型:\n  serverId='" + mServerId + '\'' +
                ",\n服务器名称，字符串类型:\n  serverName='" + mServerName + '\'' +
                ",\n角色ID，字符串类型:\n  roleId='" + mRoleId + '\'' +
                ",\n角色名字，字符串类型:\n  roleName='" + mRoleName + '\'' +
                ",\n角色创建时间，字符串类型:\n  createTime='" + mRoleCreateTime + '\'' +
                ",\n角色升级时间，字符串类型:\n  levelUpTime='" + mRoleLevelTime + '\'' +
                '}';
    }
}
