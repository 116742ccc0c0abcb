// Stand-in for the ValroVan game SDK (a sign-in and billing service): the role report that
// setRoleData takes. The SDK stand-in logs its fields.
package com.valrovan.sdk.vo;

public class GameRoleBean {
    private String type;
    private String roleid;
    private String rolename;
    private String level;
    private String sex;
    private String server_id;
    private String server_name;
    private String balance;
    private String partyname;
    private String sword;
    private String mount;
    private String vip;
    private String channel;
    private String roleCreateTime;
    private String ext;

    public void setType(String type) {
        this.type = type;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
