// Stand-in for the ValroVan game SDK (a sign-in and billing service): the app's id and secret.
package com.valrovan.sdk.vo;

public class AppInfo {
    private String appId;
    private String appSeceret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }
}
