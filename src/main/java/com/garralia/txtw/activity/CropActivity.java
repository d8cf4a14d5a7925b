package com.garralia.txtw.activity;

import android.os.Bundle;
import android.view.View;

import com.garralia.txtw.BaseActivity;
import com.garralia.txtw.R;
import com.garralia.txtw.view.cropimage.CropImageView;

/**
 * Crop screen around a CropImageView. Its setup is done in initView, and the base-class hooks stay
 * empty.
 */
public class CropActivity extends BaseActivity{

    private CropImageView mCropImageView;

    @Override
    protected void setListener() {

    }

    @Override
    protected void setValue() {

    }

    @Override
    protected void setView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);
        initView();
    }

    private void initView() {
        mCropImageView = (CropImageView) findViewById(R.id.ci_cropImage);
    }

    /**
     * These handlers take a single View argument, the signature android:onClick requires.
     */
    public void shareChoseZone(View view) {
        mCropImageView.getCropImage();
    }

    public void cancel(View view) {
        // Closes without setting a result.
        finish();
    }

    public void shareFullScrren(View view) {

    }

    public void shareFullContent(View view) {

    }
}
