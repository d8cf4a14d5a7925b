/*
 * Shows the image named by the intent's data URI in a CropImageView. Button handlers share either
 * the cropped region or the whole bitmap through ShareController.photoShareByUmeng. The base-class
 * hooks setListener, setValue and setView are empty; setup happens in initView from onCreate.
 */
package com.garralia.txtw.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.garralia.txtw.BaseActivity;
import com.garralia.txtw.R;
import com.garralia.txtw.control.ShareController;
import com.garralia.txtw.entity.ShareEntity;
import com.garralia.txtw.view.cropimage.CropImageView;
import com.umeng.socialize.media.UMImage;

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
        mCropImageView.setImageURI(getIntent().getData());
    }

    /**
     * Hands the image to the screenshot share.
     */
    private void share(Bitmap image) {
        // The bitmap is wrapped as a UMImage in the entity's website-icon field. The same entity
        // goes to both getInstance and the share call.
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setWebSiteIcon(new UMImage(this, image));
        ShareController.getInstance(this, shareEntity).photoShareByUmeng(this, shareEntity);
    }

    /**
     * The public handlers each take a single View, the shape used by layout onClick attributes.
     */
    public void shareChoseZone(View view) {
        share(mCropImageView.getCropImage());
    }

    public void cancel(View view) {
        finish();
    }

    public void shareFullScrren(View view) {
        // The cast expects the view's drawable to be a BitmapDrawable. Any other drawable type
        // throws ClassCastException.
        share(((BitmapDrawable) mCropImageView.getDrawable()).getBitmap());
    }

    /**
     * The given image is all the content there is, so it is shared whole, as in shareFullScrren.
     */
    public void shareFullContent(View view) {
        shareFullScrren(view);
    }
}
