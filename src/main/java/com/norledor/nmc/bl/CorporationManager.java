/*
 * Offers lookups for administration, administration contacts, corporators, departments, divisions
 * and wards by calling static CorporationHelper methods. The manager holds no state, so any
 * instance behaves the same. Results come back unchanged, so any empty list or null is produced by
 * the helper.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.CorporationHelper;
import com.norledor.nmc.entities.Administration;
import com.norledor.nmc.entities.AdministrationContact;
import com.norledor.nmc.entities.Corporator;
import com.norledor.nmc.entities.Department;
import com.norledor.nmc.entities.Division;
import com.norledor.nmc.entities.Ward;
import com.norledor.nmc.entities.WardDetails;

import java.util.List;

public class CorporationManager
{

	public CorporationManager()
	{
	}

	public List<Administration> GetAdministrationData()
	{
		return CorporationHelper.GetAdministrationData();
	}

	public List<Division> GetNewDivisions()
	{
		return CorporationHelper.GetDivisionsNew();
	}

	public List<AdministrationContact> GetAdministrationContacts()
	{
		return CorporationHelper.GetAdministrationContacts();
	}

	public List<Corporator> GetCorporators()
	{
		return CorporationHelper.GetCorporators();
	}

	public Corporator GetCorporator( int corporatorId )
	{
		return CorporationHelper.GetCorporator( corporatorId );
	}

	public List<Department> GetDepartmentData()
	{
		return CorporationHelper.GetDepartmentData();
	}

	/**
	 * There are two ward lookups. This one calls GetWardsNew, while GetWards below calls a
	 * different helper method, so callers must pick the list they need.
	 */
	public List<Ward> GetNewWards()
	{
		return CorporationHelper.GetWardsNew();
	}

	public List<Ward> GetWards()
	{
		return CorporationHelper.GetWards();
	}

	/**
	 * wardNo is passed through unchecked; the helper decides what an unknown number returns.
	 */
	public WardDetails GetWardDetails( int wardNo )
	{
		return CorporationHelper.GetWardDetails( wardNo );
	}
}
