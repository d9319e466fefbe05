/*
 * A light copy of a stored login that carries only the uid.
 */
package com.ixtalor.healthmarkets.models;

/**
 * A stored login, copied from its database entity.
 */
public class Login {

    private String uid;

    public static Login getInstance(com.ixtalor.healthmarkets.models.entities.Login loginEntity) {
        // Only the uid is copied; name, email and created stay in the entity.
        Login login = new Login();
        login.setUid(loginEntity.getUid());
        return login;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
