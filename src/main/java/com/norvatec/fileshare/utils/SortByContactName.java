package com.norvatec.fileshare.utils;

import com.sb.platform.core.SBContactInfo;

import java.util.Comparator;

public class SortByContactName implements Comparator<SBContactInfo>
{

	/**
	 * Orders by name ignoring case. If either contact is null, the pair counts as equal.
	 */
	@Override
	public int compare(SBContactInfo lhs, SBContactInfo rhs) 
	{
		if(lhs != null 
			&& rhs != null){
			return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
		}
		else{
			return 0;
		}
	}

}
