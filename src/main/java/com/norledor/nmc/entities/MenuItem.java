/*
 * One menu entry: id, title in two forms and the CategoryId it belongs to.
 */
package com.norledor.nmc.entities;

public class MenuItem {

	public int Id;
	public String Title;
	public int CategoryId;
	public String TitleInMarathi;
}
