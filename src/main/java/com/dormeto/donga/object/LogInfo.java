/*
 * Holds nine text fields set one by one and turns them with toJSON into a flat JSON object whose
 * keys match the field names; HttpApi.sendLog sends that object's text.
 */
package com.dormeto.donga.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's log with the app, OS and device details, as sendLog sends it to the server.
 */
public class LogInfo {

    private String appversion;
    private String osversion;
    private String content;
    private String attachment;
    private String model;
    private String sdkversion;
    private String username;
    private String email;
    private String tagnum;

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTagnum(String tagnum) {
        this.tagnum = tagnum;
    }

    /**
     * org.json's put removes the key when the value is null, so a field that was never set is
     * missing from the object rather than sent as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appversion", appversion);
        json.put("osversion", osversion);
        json.put("content", content);
        json.put("attachment", attachment);
        json.put("model", model);
        json.put("sdkversion", sdkversion);
        json.put("username", username);
        json.put("email", email);
        json.put("tagnum", tagnum);
        return json;
    }
}
