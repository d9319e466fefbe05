/*
 * Groups content pages and subfolders parsed from XML; the unwrapped lists let repeated page and
 * subfolder elements sit directly inside the module element. isEmpty looks at both lists, and
 * containsNewContent asks the app's shared data about each page, then asks each subfolder in turn,
 * stopping at the first hit.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ixtalor.healthmarkets.KCSAApp;

import java.util.List;

/**
 * A module holding content pages and subfolders.
 *
 */
public class Module {

	@JacksonXmlProperty (localName = "title")
	private String title;

	/**
	 * Stays 5 when the XML has no type element.
	 */
	@JacksonXmlProperty (localName = "type")
	private int type = 5;

	@JacksonXmlElementWrapper (useWrapping=false)
	private List<ContentPage> page;

	@JacksonXmlElementWrapper (useWrapping=false)
	private List<SubFolder> subfolder;

	@JsonIgnore
	public boolean isEmpty() {
		// A null list and an empty list both count as empty.
		return (page == null || page.size() == 0) && (subfolder == null || subfolder.size() == 0);
	}

	@JsonIgnore
	public boolean containsNewContent() {
		List<ContentPage> pages = getPage();
		if (pages != null) {
			// Pages are checked before subfolders, and the first page found to be new returns true
			// at once.
			for (ContentPage curPage : pages) {
				if (KCSAApp.getInstance().getData().isNewContent(curPage)) {
					return true;
				}
			}
		}

		List<SubFolder> subfolders = getSubfolder();
		if (subfolders != null) {
			for (SubFolder subFolder : subfolders) {
				// Null subfolder entries are skipped rather than failing.
				if (subFolder != null && subFolder.containsNewContent()) {
					return true;
				}
			}
		}

		return false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ContentPage> getPage() {
		return page;
	}

	public void setPage(List<ContentPage> page) {
		this.page = page;
	}

	public List<SubFolder> getSubfolder() {
		return subfolder;
	}

	public void setSubfolder(List<SubFolder> subfolder) {
		this.subfolder = subfolder;
	}
}
