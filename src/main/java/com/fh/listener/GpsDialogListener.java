package com.fh.listener;

/**
 * The choice made in the function menu (GpsFuncDialog): ret is the function, -1 when none was
 * chosen; what is the menu's kind as it was made.
 */
public interface GpsDialogListener {
    /**
     * what lets one listener tell apart the different menus it opened.
     */
    void on_gps_dialog_listener(int ret, int what);
}
