/*
 * Shows one image from a URL full screen in a zoomable TouchImageView, loading it with Picasso,
 * and closes itself from its back button. The host sets the URL before the view is created. While
 * this fragment is open the main activity's navigation bar is hidden; closeFragment shows the bar
 * again and removes the fragment.
 */
package com.fennolor.art.studio.social.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.sweet.selfie.beauty.camera.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullscreenImageFragment extends Fragment
{
    private int containerId;
    private MainActivity mainActivity;
    private TouchImageView imageView;
    private String imageUrl;

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_social_fullscreen, container, false);
        imageView = (TouchImageView)view.findViewById(R.id.imv_fullscreen_social);

        RequestCreator creator = Picasso.with(getActivity())
            .load(imageUrl);

        // The same colour fills the view while the image loads and when the load fails, so a bad
        // URL shows a plain colour instead of an error.
        creator.placeholder(R.color.place_holder_even);
        creator.error(R.color.place_holder_even);
        creator.into(imageView);

        View closeButton = view.findViewById(R.id.imb_fullscreen_social_back);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeFragment();
            }
        });

        // hide navigation buttons
        if (getActivity() != null && getActivity() instanceof MainActivity)
        {
            mainActivity = (MainActivity)getActivity();
            mainActivity.hideNavigationBar();
        }

        return view;
    }

    /**
     * Always returns true, so a caller can treat the back press as consumed; the removal allows
     * state loss so it works even after the activity has saved its state.
     */
    public boolean closeFragment()
    {
        if (mainActivity != null)
        {
            mainActivity.showNavigationBar();
        }

        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        return true;
    }
}
