/*
 * Holds a url, username and credential in private fields filled by field name and exposed only
 * through getters.
 */
package com.miralio.project.girlchat.bean;

public class IceServer {

    private String url;
    private String username;
    private String credential;

    public String getCredential() {
        return credential;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }
}
