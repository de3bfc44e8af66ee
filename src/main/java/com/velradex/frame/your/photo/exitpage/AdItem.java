/*
 * Mutable record for one promoted app, read from and saved to the ads JSON.
 */
package com.velradex.frame.your.photo.exitpage;

class AdItem{
	String appName;
	String localUrl;
	String appLink;
	String packageName;
	String iconUrl;
	int version = 0;
}
