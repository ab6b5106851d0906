/*
 * Names the help tooltips the app can show, one constant each.
 */
package com.norvatec.fileshare.utils;

public enum HelpTooltipEnum
{
		SHAREBUTTON_TOOLTIP,
		INVITE_TOOLTIP,
		DOWNLOADSCREEN_FIRSTIME_TOOLTIP,
		DOWNLOAD_BUTTON_TOOLTIP;
}
