/*
 * Fragment showing one centre-cropped image that fills its container; the view is built in code,
 * so no layout resource is needed.
 */
package com.belmedor.android.commonlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 显示一张图片的页面; the drawable id comes in the argument "image".
 */
public class BasicImageFragment extends Fragment {

    private static final String ARG_IMAGE = "image";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bundle args = getArguments();
        // getInt returns 0 for a missing key, so no arguments or no "image" entry leave the
        // ImageView blank.
        if (args != null && args.getInt(ARG_IMAGE) != 0) {
            imageView.setImageResource(args.getInt(ARG_IMAGE));
        }
        return imageView;
    }
}
