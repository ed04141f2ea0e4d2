/*
 * Feeds the send screen's pager from a list that the caller passes in and the adapter keeps.
 * Nothing shows until populateFragments has filled that list, because getCount is simply its size
 * and getItem indexes straight into it.
 */
package com.synedor.sharethis;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.synedor.sharethis.applist.AppListFragment;
import com.synedor.sharethis.fragment.FileExplorerFragment;
import com.synedor.sharethis.gallery.ImageListFragment;
import com.synedor.sharethis.music.MusicFragment;
import com.synedor.sharethis.video.VideoListFragment;

import java.util.List;

/**
 * Pages of the send screen, in the tab order Files, Apps, Video, Photo, Music.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        // The list is kept by reference, so it is the same list the caller holds; changes made to
        // it elsewhere also need notifyDataSetChanged.
        this.fragments = fragments;
    }

    /** Fills the page list with one fragment per tab. */
    public void populateFragments() {
        // Clearing first keeps a second call from doubling the tabs to ten.
        fragments.clear();
        fragments.add(new FileExplorerFragment());
        fragments.add(new AppListFragment());
        fragments.add(new VideoListFragment());
        fragments.add(new ImageListFragment());
        fragments.add(new MusicFragment());
        // Tells the pager the page count has changed, to five after this call.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // After populateFragments, position runs from 0 to 4; for example, 2 gives the video list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
