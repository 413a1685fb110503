package app.video;

import android.content.Context;

import b.k.a.i;
import b.k.a.p;

import app.share.VideoListFragment;

import com.twittok.video.R;

public class TabPagerAdapter extends p {
    public final Context context;
    public VideoListFragment randomFragment;
    public VideoListFragment latestFragment;

    public TabPagerAdapter(Context context, i fragmentManager) {
        // The second argument is passed to the fragment pager base as a behavior flag.
        super(fragmentManager, 1);
        this.context = context;
    }

    /**
     * Order of titles matches tab order: index 0 random, index 1 latest.
     */
    public static final int[] TAB_TITLES = new int[]{
            R.string.tab_random,
            R.string.tab_latest
    };

}
