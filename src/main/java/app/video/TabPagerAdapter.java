/*
 * Supplies the two tab fragments. Each gets a "tab_name" argument taken from TAB_TITLES, and the
 * adapter keeps a reference to the fragment built for each position.
 */
package app.video;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.share.VideoListFragment;

import com.twittok.video.R;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    public VideoListFragment randomFragment;
    public VideoListFragment latestFragment;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible tab's fragment is resumed.
        super(fragmentManager, 1);
        this.context = context;
    }

    public static final int[] TAB_TITLES = new int[]{
            R.string.tab_random,
            R.string.tab_latest
    };

    /**
     * The fragment tells Random from Latest by its tab_name argument.
     */
    @Override
    public Fragment getItem(int position) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tab_name", context.getString(TAB_TITLES[position]));
        fragment.setArguments(arguments);
        // Position 0 is Random and any other position is Latest. Each call overwrites the stored
        // reference with the new fragment.
        if (position == 0) {
            randomFragment = fragment;
        } else {
            latestFragment = fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Two titles give two tabs.
        return TAB_TITLES.length;
    }

}
