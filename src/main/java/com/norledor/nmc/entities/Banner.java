/*
 * Plain record for one banner: title, image, link and an int ShowOnSlider flag.
 */
package com.norledor.nmc.entities;

public class Banner {

	public int Id;
	public String Title;
	public String Image;
	public String Link;
	public int ShowOnSlider;
}
