/*
 * getLocation joins the location parts with commas; null parts print as "null".
 */
package com.obretor.push.packet;

/**
 * The region an IP address belongs to.
 */
public final class Region {

	public String country;
	public String region;
	public String city;

	public String getLocation() {
		return country + "," + region + "," + city;
	}
}
