/*
 * Forwards each complaint operation unchanged to one ComplaintHelper created with the manager:
 * saving a complaint offline, deleting a saved one by its id, and reading back the saved list.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.ComplaintHelper;
import com.norledor.nmc.entities.RegisterComplaint;

import java.util.List;

public class ComplaintManager
{
	ComplaintHelper complaintHelper = new ComplaintHelper();

	public void SaveOfflineComplaint( RegisterComplaint registerComplaint )
	{
		complaintHelper.SaveOfflineComplaint( registerComplaint );
	}

	public void DeleteSavedComplaintId( int complaintId )
	{
		complaintHelper.DeleteSavedComplaintId( complaintId );
	}

	public List< RegisterComplaint > GetOfflineComplaint()
	{
		return complaintHelper.GetOfflineComplaint();
	}
}
