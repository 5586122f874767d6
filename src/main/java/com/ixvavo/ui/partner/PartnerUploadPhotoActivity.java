/*
 * Lets the user pick an avatar image and returns the saved path to the caller. The first tap on
 * the avatar installs a CameraClickListener on it and replays the click. The image then comes back
 * through onActivityResult under request codes 1010, 1011 and 1013, where it is saved, its path
 * kept and the preview updated. Save returns that path as "avatarPath" with RESULT_OK.
 * onActivityResult reads cameraClickListener, which exists only after the avatar has been tapped.
 */
package com.ixvavo.ui.partner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavo.R;
import com.yj.listener.CameraClickListener;
import com.yj.main.BaseActivity;
import com.yj.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PartnerUploadPhotoActivity extends BaseActivity {
    private TextView btn_pre;
    private TextView title;
    private TextView btn_next;
    private ImageView imgAvatar;
    private CameraClickListener cameraClickListener;
    /**
     * Starts empty, so saving before an image is chosen returns an empty path.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.partner_upload_photo);
        init();
    }

    private void init() {
        btn_pre = (TextView) this.findViewById(R.id.btn_pre);
        title = (TextView) this.findViewById(R.id.title);
        btn_next = (TextView) this.findViewById(R.id.btn_next);
        btn_pre.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        btn_pre.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.VISIBLE);
        btn_next.setText(getString(R.string.partner_save));
        title.setText(getString(R.string.partner_main_title_des));

        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        imgAvatar.setClickable(true);
        imgAvatar.setOnClickListener(this);
    }

    /**
     * Reads the image through the content resolver; it returns null if the uri cannot be opened or
     * decodeStream cannot decode the data, and it always closes the stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1011:
                if (resultCode == RESULT_OK) {
                    // A 1011 result does not update the image yet; it asks the listener to crop
                    // the image at imageUri to 200 by 200.
                    cameraClickListener.cropImageUri(cameraClickListener.imageUri,
                            200, 200);
                }
                break;
            case 1013:
                if (resultCode == RESULT_OK && cameraClickListener.imageUri != null) {
                    // A 1013 result decodes the image at imageUri, saves it, and shows it only
                    // when saving returned a non-empty path.
                    Bitmap bitmap = decodeUriAsBitmap(cameraClickListener.imageUri);
                    imagePath = cameraClickListener.saveImage(bitmap);
                    if (!StringUtil.isEmpty(imagePath)) {
                        imgAvatar.setImageBitmap(bitmap);
                    }
                }
                break;
            case 1010:
                if (resultCode == RESULT_OK && data != null) {
                    // A 1010 result carries the bitmap in the "data" extra; it is saved and shown
                    // without checking the returned path.
                    Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                    imagePath = cameraClickListener.saveImage(bitmap);
                    imgAvatar.setImageBitmap(bitmap);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_next:
                Intent intent = new Intent();
                // The class set here does not route the result; it goes back to whichever activity
                // started this one for a result.
                intent.setClass(this, PartnerMainFragment.class);
                intent.putExtra("avatarPath", imagePath);
                PartnerUploadPhotoActivity.this.setResult(RESULT_OK, intent);
                closeActivity();
                break;
            case R.id.img_avatar:
                cameraClickListener = new CameraClickListener(this, true);
                // Replacing the view's listener sends later taps straight to the camera listener,
                // and performClick forwards this first tap to it.
                v.setOnClickListener(cameraClickListener);
                v.performClick();
                break;
            default:
                break;
        }
    }
}
