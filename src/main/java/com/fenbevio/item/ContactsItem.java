/*
 * Stores one contact entry's URL, type, integer icon, title and subtitle; toString returns a
 * search string built from these.
 */
package com.fenbevio.item;

public class ContactsItem {
	
	private String url;
	private String type;
	private int icon;
	private String title;
	private String subTitle;
	private String keywords;
	
	public ContactsItem(String url, String type, int icon, String title, String subTitle, String keywords) {
		this.url = url;
		this.type = type;
		this.icon = icon;
		this.title = title;
		this.subTitle = subTitle;
		// A space goes only between title and subtitle; keywords are appended directly, so "Ann" +
		// "Office" + " desk" gives "Ann Office desk".
		this.keywords = title + " " + subTitle + keywords;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getType() {
		return type;
	}
	
	public int getIcon() {
		return icon;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubTitle() {
		return subTitle;
	}
	
	@Override
	public String toString() {
		return keywords;
	}	

}
