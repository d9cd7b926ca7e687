/*
 * Full-screen viewer that downloads the image at the url extra and shows it in a zoomable
 * PhotoView; the progress bar is hidden whether the load succeeds or fails.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.ImageRequest;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends Activity {

    private PhotoView mImageView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);


        mImageView = (PhotoView) findViewById(R.id.mImageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // In Volley's ImageRequest a maximum width and height of 0 keep the decoded size, and
        // RGB_565 uses two bytes per pixel instead of four, halving memory for large photos.
        ImageRequest imageRequest = new ImageRequest(getIntent().getStringExtra("url"), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                mImageView.setImageBitmap(response);
                progressBar.setVisibility(View.GONE);
            }
        }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load shows the default image instead of leaving the view empty.
                mImageView.setImageResource(R.mipmap.ic_default2);
                progressBar.setVisibility(View.GONE);
            }
        });
        BaseApplication.mRequestQueue.add(imageRequest);

    }


}
