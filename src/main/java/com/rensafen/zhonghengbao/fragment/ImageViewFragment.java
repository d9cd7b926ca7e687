/*
 * Shows one image stretched to fill its view, loaded either from a drawable resource or from a
 * URL. Callers create it through the newInstance overloads, which choose the matching private
 * constructor. onCreateView then sets the resource directly or fetches the URL through a static
 * ImageLoader. That loader is shared by all instances and is created by the first URL-based
 * newInstance call.
 */
package com.rensafen.zhonghengbao.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.volley.toolbox.BitmapCache;
import com.rensafen.zhonghengbao.volley.toolbox.ImageLoader;

@SuppressLint("ValidFragment")
public class ImageViewFragment extends Fragment {
    private ImageView mImageView;
    /**
     * Shared by all instances and null until newInstance(String) runs; onCreateView uses it only
     * for fragments built from a URL.
     */
    public static ImageLoader mImageLoader;

    private int resId;
    private String imageUrl;

    private ImageViewFragment(int resId) {
        this.resId = resId;
    }

    private ImageViewFragment(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static ImageViewFragment newInstance(int resId) {
        ImageViewFragment fragment = new ImageViewFragment(resId);
        return fragment;
    }

    public static ImageViewFragment newInstance(String imgUrl) {
        if (mImageLoader == null)
            mImageLoader = new ImageLoader(BaseApplication.mRequestQueue, new BitmapCache());

        ImageViewFragment fragment = new ImageViewFragment(imgUrl);
        return fragment;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mImageView = new ImageView(getActivity());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // A fragment built from a URL leaves resId at its default of 0, so zero selects the
        // network path. The banner image is shown while the URL loads and again if loading fails.
        if (resId != 0) {
            mImageView.setImageResource(resId);
        } else {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView,
                    R.mipmap.ic_banner, R.mipmap.ic_banner);
            mImageLoader.get(imageUrl, listener);
        }

        return mImageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
