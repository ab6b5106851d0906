/*
 * Lets the host tell a tab to reload what it shows.
 */
package com.norvatec.fileshare.fragments.contactshare;

public interface IRefresh {

    void refresh();
}
