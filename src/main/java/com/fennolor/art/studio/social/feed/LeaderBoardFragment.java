/*
 * Shows leader boards as a horizontal tab strip above a ViewPager, with one page per tab.
 * onCreateView starts a single load from LeaderBoardRepository; when a non-empty list arrives, the
 * tab strip is built and each tab's users are sorted and handed to a LeaderBoardPageFragment. The
 * tab strip and the pager keep each other in step: tapping a tab moves the pager, and swiping a
 * page selects its tab. refresh and updateRank act on the built pages and do nothing before they
 * exist. handleBackPressed closes this fragment only when every page accepts the back press.
 */
package com.fennolor.art.studio.social.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.social.adapter.LeaderBoardTabAdapter;
import com.fennolor.art.studio.social.data.LeaderBoardRepository;
import com.fennolor.art.studio.social.model.LeaderBoard;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaderBoardFragment extends Fragment implements LeaderBoardTabAdapter.TabSelectListener
{
    /**
     * Captured in onCreateView and used by the load callbacks and by handleBackPressed; it is null
     * until the view is created.
     */
    private FragmentActivity activity;
    private ViewPager viewPager;
    private RecyclerView tabList;
    private LeaderBoardTabAdapter tabAdapter;
    private LeaderBoardPagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private int containerId;
    private int registerContainerId;

    /**
     * containerId and registerContainerId are read only when the pages are built, so they must be
     * set before the data arrives.
     */
    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    public void setRegisterContainerId(int registerContainerId)
    {
        this.registerContainerId = registerContainerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        activity = getActivity();
        progressBar = (ProgressBar) view.findViewById(R.id.pgb_profile_info);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        tabList = (RecyclerView) view.findViewById(R.id.rcv_leader_board_header);

        loadLeaderBoard();

        return view;
    }

    private void setupTabs(List<LeaderBoardTab> tabs)
    {
        // Marks the first tab selected so it matches pager page 0; the only caller passes
        // non-empty lists, so index 0 always exists.
        tabs.get(0).setSelected(true);
        tabAdapter = new LeaderBoardTabAdapter(activity, tabs);
        tabAdapter.setTabSelectListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tabList.setAdapter(tabAdapter);
        tabList.setLayoutManager(layoutManager);
    }

    private void loadLeaderBoard()
    {
        // An error and an empty result both hide the progress bar and show the same toast; on
        // success the bar is hidden at the end of populatePages instead.
        LeaderBoardRepository.loadLeaderBoard(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // A null snapshot, a null LeaderBoard or a null or empty list all take the error
                // path below.
                if (dataSnapshot != null)
                {
                    // getValue maps the snapshot onto LeaderBoard and returns null when the node
                    // holds no data.
                    LeaderBoard leaderBoard = dataSnapshot.getValue(LeaderBoard.class);

                    if (leaderBoard != null && leaderBoard.list != null && !leaderBoard.list.isEmpty())
                    {
                        setupTabs(leaderBoard.list);
                        populatePages(leaderBoard.list);
                        return;
                    }
                }

                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void populatePages(List<LeaderBoardTab> tabs)
    {
        // When isAdded() is false, no pages are built and the progress bar stays visible.
        if (!isAdded())
        {
            return;
        }

        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        pagerAdapter = new LeaderBoardPagerAdapter(getChildFragmentManager());
        // Sorts in descending order: likeTotal values 5, 9, 2 come out as 9, 5, 2. Equal totals
        // compare as 0, and Collections.sort is stable, so ties keep the order they arrived in.
        Comparator likeComparator = new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareByLikes((UserForLeaderBoard)o1, (UserForLeaderBoard)o2);
            }

            protected int compareByLikes(UserForLeaderBoard u1, UserForLeaderBoard u2)
            {
                return u1.likeTotal > u2.likeTotal ? -1 : (u1.likeTotal < u2.likeTotal ? 1 : 0);
            }
        };

        // Applies the same descending rule to followerTotal.
        Comparator followerComparator = new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareByFollowers((UserForLeaderBoard)o1, (UserForLeaderBoard)o2);
            }

            protected int compareByFollowers(UserForLeaderBoard u1, UserForLeaderBoard u2)
            {
                return u1.followerTotal > u2.followerTotal ? -1 : (u1.followerTotal < u2.followerTotal ? 1 : 0);
            }
        };

        for (int i = 0; i < tabs.size(); i++)
        {
            LeaderBoardTab tab = tabs.get(i);
            LeaderBoardPageFragment pageFragment = new LeaderBoardPageFragment();

            // type 1 ranks by likes, type 2 by followers
            if (tab.type == 1)
            {
                // Sorts in place, so the list held by the loaded LeaderBoard is itself reordered;
                // tabs of any type other than 1 or 2 keep the order they arrived in.
                Collections.sort(tab.list, likeComparator);
            }
            else if (tab.type == 2)
            {
                Collections.sort(tab.list, followerComparator);
            }

            pageFragment.setUserData(tab.list, tab.type, tab.description);
            pageFragment.setContainerId(containerId);
            pageFragment.setRegisterContainerId(registerContainerId);
            // Pages get 1-based positions while pager positions start at 0: the first tab is page
            // 0 but reports 1, and updateRank compares against this 1-based value.
            pageFragment.setTabPosition(i + 1);
            pagerAdapter.addPage(pageFragment, "Header");
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // refresh tab selection
                if (tabAdapter != null)
                {
                    // Pager position and tab index are the same 0-based number, so no conversion
                    // is needed.
                    tabAdapter.selectTab(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // Reached only after every page is added; the early return for a detached fragment skips
        // it.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the pages are built, because pagerAdapter is null until then.
     */
    public void refresh()
    {
        Fragment fragment = null;
        if (pagerAdapter == null) return;

        // getItem returns the stored instances rather than new ones, so the call reaches the pages
        // the pager actually shows.
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            fragment = pagerAdapter.getItem(i);

            if (fragment != null && fragment instanceof LeaderBoardPageFragment)
            {
                ((LeaderBoardPageFragment)fragment).clearFollowStatus();
            }
        }
    }

    /**
     * Clears follow status on every page except the one whose 1-based tab position equals
     * notRefreshTabPosition; passing 0 matches no page, so all are cleared.
     */
    public void updateRank(int notRefreshTabPosition)
    {
        Fragment fragment = null;
        if (pagerAdapter == null) return;

        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            fragment = pagerAdapter.getItem(i);

            if (fragment != null && fragment instanceof LeaderBoardPageFragment)
            {
                LeaderBoardPageFragment page = (LeaderBoardPageFragment)fragment;

                if (page.getTabPosition() != notRefreshTabPosition)
                {
                    page.clearFollowStatus();
                }
            }
        }
    }

    // return true if all sub pages close
    private boolean allPagesAccepted()
    {
        if (pagerAdapter == null)
        {
            return true;
        }

        Fragment fragment = null;

        // Asks the pages in order and stops at the first refusal, so pages after it are not asked;
        // a null adapter means there are no pages, which counts as accepted.
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            fragment = pagerAdapter.getItem(i);

            if (fragment != null && fragment instanceof LeaderBoardPageFragment)
            {
                if (!((LeaderBoardPageFragment)fragment).onBackPressed())
                {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onTabSelected(int position)
    {
        // Moving the pager fires onPageSelected above, which selects the same index in the tab
        // strip.
        viewPager.setCurrentItem(position);
    }

    /**
     * Keeps the page fragments in the order they were added; titles are parallel to fragments by
     * index, and getItem returns the stored objects themselves.
     */
    class LeaderBoardPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public LeaderBoardPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }

    /**
     * Returns true when this fragment removed itself, and false when some page kept the back
     * press.
     */
    public boolean handleBackPressed()
    {
        if (allPagesAccepted())
        {
            activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();

            return true;
        }

        return false;
    }
}
