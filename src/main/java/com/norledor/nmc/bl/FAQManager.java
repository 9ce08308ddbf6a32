/*
 * Returns the FAQs for a department id by delegating unchanged to the static FAQHelper lookup.
 */
package com.norledor.nmc.bl;

import com.norledor.nmc.dal.FAQHelper;
import com.norledor.nmc.entities.FAQ;

import java.util.List;

public class FAQManager
{
	public List<FAQ> GetFAQsByDepartmentId( int departmentId )
	{
		return FAQHelper.GetFAQsByDepartmentId( departmentId );
	}
}
