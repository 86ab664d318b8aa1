package com.game.usdk.model;

/** Part of the stand-in for the channel SDK (see GameUSDK): the order that the game pays. */
public class GameUOrder {

    private String cpOrderId;
    private String productId;
    private String productName;
    private int realPayMoney;
    private int radio;
    private int gameCoin;
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String orderTime;
    private String sign;
    private String childGameId;
    private String ext;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRealPayMoney(int realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public int getRealPayMoney() {
        return realPayMoney;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setChildGameId(String childGameId) {
        this.childGameId = childGameId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
