package com.ixtalor.healthmarkets.models;

/**
 * A stored login, copied from its database entity.
 */
public class Login {

    private String name;
    private String email;
    private String uid;
    private String created;

    public static Login getInstance(com.ixtalor.healthmarkets.models.entities.Login loginEntity) {
        Login login = new Login();
        login.setName(loginEntity.getName());
        login.setEmail(loginEntity.getEmail());
        login.setUid(loginEntity.getUid());
        login.setCreated(loginEntity.getCreated());
        return login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
