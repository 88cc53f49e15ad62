/*
 * Holds the MQTT connection options that JavaScript sends as a JSON string. Gson maps each key
 * named in @SerializedName onto its field, and the getters and setters read or replace the fields
 * afterwards. The fields use boxed types, so a key missing from the JSON leaves its field null
 * rather than false or zero. Implementing Serializable lets the whole object travel as an Intent
 * extra, as RnMqttModule does when it starts MqttPingService.
 */
package com.velvomex.mqtt;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RNParams implements Serializable {

    @SerializedName("uri")
    @Expose
    private String uri;

    @SerializedName("autoReconnect")
    @Expose
    private Boolean autoReconnect;

    /**
     * The JSON key, not the field name, fixes the contract. Renaming this field keeps "client_id"
     * working, but editing the annotation changes what JavaScript must send.
     */
    @SerializedName("client_id")
    @Expose
    private String clientId;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("password")
    @Expose
    private String password;

    /**
     * The key is all lowercase "willtopic", unlike "willMsg" and "willQos", so the JSON must use
     * exactly that spelling.
     */
    @SerializedName("willtopic")
    @Expose
    private String willtopic;

    @SerializedName("willMsg")
    @Expose
    private String willMsg;

    @SerializedName("willQos")
    @Expose
    private Integer willQos;

    @SerializedName("keepAlive")
    @Expose
    private Integer keepAlive;

    /**
     * user_id and user_type are Integer, but company_id and trip_id are String. A JSON string for
     * user_id, such as "7", is read as a number only if Gson can parse it.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;

    @SerializedName("company_id")
    @Expose
    private String companyId;

    @SerializedName("auth")
    @Expose
    private Boolean auth;

    @SerializedName("connectionTimeout")
    @Expose
    private Integer connectionTimeout;

    @SerializedName("service_type")
    @Expose
    private String serviceType;

    @SerializedName("user_type")
    @Expose
    private Integer userType;

    @SerializedName("is_live")
    @Expose
    private Boolean isLive;

    /**
     * Gson builds the object through the implicit no-arg constructor, which runs this initializer.
     * So {"client_id":"a"} leaves tripId as "-1", while userId stays null.
     */
    @SerializedName("trip_id")
    @Expose
    private String tripId = "-1";


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Boolean getAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(Boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWilltopic() {
        return willtopic;
    }

    public void setWilltopic(String willtopic) {
        this.willtopic = willtopic;
    }

    public String getWillMsg() {
        return willMsg;
    }

    public void setWillMsg(String willMsg) {
        this.willMsg = willMsg;
    }

    public Integer getWillQos() {
        return willQos;
    }

    public void setWillQos(Integer willQos) {
        this.willQos = willQos;
    }

    public Integer getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(Integer keepAlive) {
        this.keepAlive = keepAlive;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Boolean getAuth() {
        return auth;
    }

    public void setAuth(Boolean auth) {
        this.auth = auth;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * is_live can be set only through deserialization, since there is no setter. Callers that
     * unbox this value must handle null when the key was absent.
     */
    public Boolean getLive() {
        return isLive;
    }
}
