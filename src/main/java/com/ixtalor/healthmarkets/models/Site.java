/*
 * Holds a site XML document read through the Jackson XML mapping, with its home, resources,
 * contact info and alerts parts. Each part has a plain getter and setter, and getAllModules
 * flattens the modules under resources into one list.
 */
package com.ixtalor.healthmarkets.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

@JacksonXmlRootElement(localName = "site")
public class Site
{
	@JacksonXmlProperty(localName = "home")
	private Home home;

	@JacksonXmlProperty(localName = "resources")
	private Content resources;

	@JacksonXmlProperty(localName = "contactinfo")
	private ContactInfo contactInfo;

	@JacksonXmlProperty(localName = "alerts")
	private Alerts alerts;

	public Home getHome()
	{
		return home;
	}

	public void setHome(Home home)
	{
		this.home = home;
	}

	public Content getResources()
	{
		return resources;
	}

	public void setResources( Content resources )
	{
		this.resources = resources;
	}

	public ContactInfo getContactInfo()
	{
		return contactInfo;
	}

	public void setContactInfo(ContactInfo contactInfo)
	{
		this.contactInfo = contactInfo;
	}

	public Alerts getAlerts()
	{
		return alerts;
	}

	public void setAlerts( Alerts alerts )
	{
		this.alerts = alerts;
	}

	/**
	 * Left out of serialization. A new list is built on each call, so callers may change it
	 * without touching resources. When no resources element was read, the list is empty.
	 */
	@JsonIgnore
	public List<Module> getAllModules()
	{
		List<Module> modules = new ArrayList<>();
		if ( this.resources != null ) {
			for (Module module : resources.getModule()) {
				modules.add(module);
			}
		}
		return modules;
	}
}
