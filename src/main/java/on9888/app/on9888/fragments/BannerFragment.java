/*
 * Shows one banner image, loaded by Picasso from the fragment's arguments, and opens
 * SpecialPageActivity with that banner's url and name when tapped. The creator must supply
 * arguments with imageUrl, url and name keys. getArguments() is read at view creation and again
 * inside the click listener.
 */
package on9888.app.on9888.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import on9888.app.on9888.R;
import on9888.app.on9888.SpecialPageActivity;

public class BannerFragment extends Fragment {
    private View rootView;
    private ImageView ivBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_banner, container, false);
        ivBanner = (ImageView) rootView.findViewById(R.id.iv_banner);
        // fit() scales the image to the ImageView's measured size, so the load waits until layout
        // has measured the view.
        Picasso.with(getActivity())
                .load(getArguments().getString("imageUrl"))
                .fit()
                .into(ivBanner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are read at click time rather than captured earlier; a missing key
                // passes a null extra to the activity.
                Intent i = new Intent(getActivity(), SpecialPageActivity.class);
                i.putExtra("url",getArguments().getString("url"));
                i.putExtra("name",getArguments().getString("name"));
                startActivity(i);
            }
        });

        return rootView;
    }
}
