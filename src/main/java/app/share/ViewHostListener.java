/*
 * Holds the list fragment as a PageHost and adds no methods.
 */
package app.share;

import c.d.a.host.PageHost;

public class ViewHostListener implements PageHost {
    public final VideoListFragment owner;

    public ViewHostListener(VideoListFragment videoListFragment) {
        this.owner = videoListFragment;
    }
}
