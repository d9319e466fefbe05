/*
 * Models a content subfolder read from XML, with a type number, a subtitle and its list of
 * subpages. It also lets a subfolder pass between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must use the same order: the int type, then the
 * string subtitle, then all pages as one serializable ContentPage array. containsNewContent asks
 * the app-wide data store whether any subpage counts as new.
 */
package com.ixtalor.healthmarkets.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ixtalor.healthmarkets.KCSAApp;

import java.util.ArrayList;
import java.util.List;

// Parcelable's getStability() is no XML field: the cached copy must read back
@JsonIgnoreProperties("stability")
public class SubFolder implements Parcelable
{
	@JacksonXmlProperty(localName = "type")
    private int type;

    @JacksonXmlProperty(localName = "subtitle")
    private String subtitle;

    @JacksonXmlElementWrapper(useWrapping = false) // subpage elements are not wrapped in the XML
    List<ContentPage> subpage;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		// The reads in the Parcel constructor depend on this write order, so change both together.
		out.writeInt( type );
		out.writeString( subtitle );

		// A subfolder without pages (no list) goes as an empty array, which reads back as null.
		ContentPage[] res = this.subpage == null ? new ContentPage[ 0 ] : this.subpage.toArray( new ContentPage[ this.subpage.size() ] );
		out.writeSerializable( res );
	}

	private SubFolder( Parcel in )
	{
		this.type = in.readInt();
		this.subtitle = in.readString();

		// The cast holds because Java serialization keeps the array's runtime type ContentPage[],
		// which is the type writeToParcel wrote.
		ContentPage[] res = (ContentPage[]) in.readSerializable();

		for ( ContentPage item : res ) {
			if ( subpage == null ) {
				subpage = new ArrayList<>();
			}
			subpage.add( item );
		}

	}

	public static final Parcelable.Creator<SubFolder> CREATOR = new Parcelable.Creator<SubFolder>()
	{
		@Override
		public SubFolder createFromParcel( Parcel in )
		{
			return new SubFolder(in);
		}

		@Override
		public SubFolder[] newArray( int size)
		{
			return new SubFolder[size];
		}
	};

	/**
	 * Jackson needs this public no-argument constructor to build an instance before it fills the
	 * fields from XML, since the other constructor is private and takes a Parcel.
	 */
	public SubFolder()
	{
		super();
	}

	/**
	 * Stops at the first subpage the app data reports as new and returns true. It returns false
	 * when subpage is null, empty, or has no new page.
	 */
	public boolean containsNewContent()
	{
		List<ContentPage> subpages = getSubpage();

		if ( subpages != null ) {
			for (ContentPage item : subpages) {
				if (KCSAApp.getInstance().getData().isNewContent(item)) {
					return true;
				}
			}
		}
		return false;
	}

	public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle( String subtitle )
    {
        this.subtitle = subtitle;
    }

    public List<ContentPage> getSubpage()
    {
        return subpage;
    }

    public void setSubpage( List<ContentPage> subpage )
    {
        this.subpage = subpage;
    }
}
