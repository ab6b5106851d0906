/*
 * Event-name constants that callers pass to MrFlurry as Flurry event ids. They cover onboarding,
 * registration, contacts, invites, downloads, sharing and five-star events. Each value equals its
 * field name except Download_Cancelled.
 */
package com.norvatec.fileshare.utils;

public class MrFlurryEvents
{
	/**
	 * The strings themselves are the reported event names, so changing a value reports under a new
	 * name; spellings such as RegisterInitated must stay as they are for events to match.
	 */
	public static final String RegisterInitated = "RegisterInitated";
	/**
	 * Not final, unlike the rest, so code can reassign it at run time and change the id that later
	 * events use.
	 */
	public static String  OnBoarding_OK = "OnBoarding_OK";
	public static final String OnBoarding_Initiated = "OnBoarding_Initiated";
	public static final String PhoneNumber_Entered = "PhoneNumber_Entered";
	public static final String PhoneNumber_Entered_Failed = "PhoneNumber_Entered_Failed";
	public static final String RegistrationCodeSend = "RegistrationCodeSend";
	public static final String RegistrationCodeStarted = "RegistrationCodeStarted";
	public static final String RegistrationCode_DidNotMatch = "RegistrationCode_DidNotMatch";
	public static final String RegistrationCode_AutoDetect = "RegistrationCode_AutoDetect";
	public static final String RegistrationCode_ConnectionFailed = "RegistrationCode_ConnectionFailed";
	public static final String Registration_ReRegister = "Registration_ReRegister";
	public static final String Registration_Complete = "Registration_Complete";
	public static final String Registration_TotalTime = "Registration_TotalTime";
	public static final String Contact_Clicked = "Contact_Clicked";
	public static final String Invite_Friend = "Invite_Friend";
	public static final String Hotspot_Invite = "Hotspot_Invite";  
	/**
	 * Value differs from the field name, so reports list this event as Download_Cancel.
	 */
	public static final String Download_Cancelled="Download_Cancel";
	public static final String Downloaded_File ="Downloaded_File";	
	public static final String Download_Complete="Download_Complete";
	public static final String Download_Complete_OnEvent="Download_Complete_OnEvent";
	public static final String Shared_File = "Shared_File";
	public static final String FIle_Name_Downloaded = "FIle_Name_Downloaded";	
	public static final String Five_Star_Event = "Five_Star_Event";  
	public static final String Negative_Five_Star_Event = "Negative_Five_Star_Event";  
}
