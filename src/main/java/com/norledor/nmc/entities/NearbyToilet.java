/*
 * Location record with boxed coordinates, a DivisionId, Good, Bad and Ok vote values kept as
 * strings, and a list of image strings.
 */
package com.norledor.nmc.entities;

import java.util.List;

public class NearbyToilet {

	public int Id;
	public String Address;
	public Double Latitude;
	public Double Longitude;
	public String CreatedDate;
	public int DivisionId;
	public String GoodVote;
	public String BadVote;
	public String OkVote;
	public List<String> lstImages;
}
