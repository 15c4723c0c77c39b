/*
 * The two token parts have getters only, while lastTime has only a setter and is stored as the
 * caller passes it.
 */
package com.dorvizo.employee.net.net_modle;

/**
 * The open token (sent as "Authorization: token_type access_token"), with the time it was fetched.
 */
public class OpenTokenBean {
    private String token_type;
    private String access_token;
    private long lastTime;

    public String getToken_type() {
        return token_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
