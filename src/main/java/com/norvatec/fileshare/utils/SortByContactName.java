/*
 * Orders contacts by name, ignoring case and treating a null name as empty; for example "ann"
 * sorts before "Bob", and a null contact on either side compares as equal.
 */
package com.norvatec.fileshare.utils;

import com.sb.platform.core.SBContactInfo;

import java.util.Comparator;

public class SortByContactName implements Comparator<SBContactInfo>
{

	@Override
	public int compare(SBContactInfo lhs, SBContactInfo rhs) 
	{
		if(lhs != null 
			&& rhs != null){
			String lhsName = lhs.getName() == null ? "" : lhs.getName();
			String rhsName = rhs.getName() == null ? "" : rhs.getName();
			return lhsName.toLowerCase().compareTo(rhsName.toLowerCase());
		}
		else{
			return 0;
		}
	}

}
