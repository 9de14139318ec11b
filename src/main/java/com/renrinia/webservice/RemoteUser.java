package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A user of the service: the sender (login and password of the receiver settings) or a receiver
 * (its code, with an empty password).
 */
@Root(name = "RemoteUser")
public class RemoteUser {
    @Element(name = "Login", required = false)
    private String login;

    @Element(name = "Password", required = false)
    private String password;

    public RemoteUser() {
    }

    public RemoteUser(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
