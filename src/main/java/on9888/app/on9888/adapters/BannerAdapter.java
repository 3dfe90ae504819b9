/*
 * Pager adapter that builds a new BannerFragment for each position, passing the banner's image
 * URL, link and title as the arguments "imageUrl", "url" and "name". updateData replaces the whole
 * list and tells the pager to refresh.
 */
package on9888.app.on9888.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import on9888.app.on9888.fragments.BannerFragment;
import on9888.app.on9888.models.BannerModel;

/**
 * One BannerFragment page per banner.
 */
public class BannerAdapter extends FragmentStatePagerAdapter {

    /**
     * Empty until updateData is called, so the pager shows no pages at first.
     */
    private ArrayList<BannerModel> bannerModels = new ArrayList<>();

    public BannerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BannerModel singleModel = bannerModels.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", singleModel.getImage());
        bundle.putString("url", singleModel.getUrl());
        bundle.putString("name", singleModel.getTitle());
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return bannerModels.size();
    }

    public void updateData(ArrayList<BannerModel> bannerModels) {
        this.bannerModels = bannerModels;
        notifyDataSetChanged();
    }
}
