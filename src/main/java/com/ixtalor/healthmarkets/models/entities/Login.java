/*
 * ORMLite entity for one stored login row; name, email and created can only be written through
 * this class, while uid is the one value read back.
 */
package com.ixtalor.healthmarkets.models.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the "login" table: one row per stored login.
 */
@DatabaseTable( tableName = "login" )
public class Login
{
    /**
     * The database assigns this when the row is created.
     */
    @DatabaseField( generatedId = true )
    private int _id;
    /**
     * Plain columns accept null, so name and email may be left unset.
     */
    @DatabaseField
    private String name;
    @DatabaseField
    private String email;
    /**
     * A login without a uid is rejected by the insert.
     */
    @DatabaseField( canBeNull = false )
    private String uid;
    /**
     * Creation date as the text the caller passes in.
     */
    @DatabaseField
    private String created;

    public void setName( String name )
    {
        this.name = name;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getUid()
    {
        return this.uid;
    }

    public void setUid( String uid )
    {
        this.uid = uid;
    }

    /**
     * No conversion is done; the string is stored exactly as given.
     */
    public void setCreated( String created )
    {
        this.created = created;
    }
}
