package com.prirara.video.model;

/**
 * One channel of the share sheet: its icon and its name.
 */
public class ShareItem {
    public int icon;
    public String name;

    /**
     * The fields stay public and mutable after construction.
     */
    public ShareItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
