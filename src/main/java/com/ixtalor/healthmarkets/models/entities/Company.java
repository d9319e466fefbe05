/*
 * Maps one row of the ORMLite companies table. A row holds a company's ticker, name, icon path,
 * industry value, optional header image path, brand colour and content count. ORMLite reads and
 * writes the fields through the annotations, and the getters and setters give the rest of the app
 * access. Only headerFilePath and brandColor may be stored as null.
 */
package com.ixtalor.healthmarkets.models.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable( tableName = "companies" )
public class Company
{
	/**
	 * The database assigns this on insert, so new rows should leave it at 0 rather than set it.
	 */
	@DatabaseField( generatedId = true )
	private int _id;
	@DatabaseField( canBeNull = false )
	private String companyTicker;
	@DatabaseField( canBeNull = false )
	private String companyName;
	@DatabaseField( canBeNull = false )
	private String iconFilePath;
	/**
	 * Boxed, so it is null in Java until set, but the column rejects null and it must be set
	 * before saving.
	 */
	@DatabaseField( canBeNull = false )
	private Integer industry;
	@DatabaseField( canBeNull = true )
    private String headerFilePath;
	@DatabaseField( canBeNull = true )
    private String brandColor;
	/**
	 * Like industry, a boxed Integer in a non-null column, so it needs a value before the row is
	 * saved.
	 */
	@DatabaseField( canBeNull = false )
    private Integer contentCount;

	public int get_id()
	{
		return _id;
	}

	public void set_id( int _id )
	{
		this._id = _id;
	}

	public String getCompanyTicker()
	{
		return this.companyTicker;
	}

	public void setCompanyTicker( String companyTicker )
	{
		this.companyTicker = companyTicker;
	}

	public String getCompanyName()
	{
		return this.companyName;
	}

	public void setCompanyName( String companyName )
	{
		this.companyName = companyName;
	}

	public String getIconFilePath()
	{
		return this.iconFilePath;
	}

	public void setIconFilePath( String iconFilePath )
	{
		this.iconFilePath = iconFilePath;
	}

	public Integer getIndustry()
	{
		return this.industry;
	}

	public void setIndustry( Integer industry )
	{
		this.industry = industry;
	}

	public String getHeaderFilePath()
	{
		return this.headerFilePath;
	}

	public void setHeaderFilePath( String headerFilePath )
	{
		this.headerFilePath = headerFilePath;
	}

	public String getBrandColor()
	{
		return this.brandColor;
	}

	public void setBrandColor( String brandColor )
	{
		this.brandColor = brandColor;
	}

	public Integer getContentCount()
	{
		return this.contentCount;
	}

	public void setContentCount(Integer contentCount)
	{
		this.contentCount = contentCount;
	}

}
