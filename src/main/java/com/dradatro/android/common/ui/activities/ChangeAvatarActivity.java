/*
 * Hosts the avatar-cropping fragment, tracks whether it is cropping through the CropStateListener
 * callback, and returns the cropped image path to the caller. The fragment's callback flips the
 * cropping flag and rebuilds the options menu, which shows R.id.bQ only while cropping. Choosing
 * that item ends the activity with RESULT_OK and a "photoPath" extra, or with RESULT_CANCELED when
 * no file is produced.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.dradatro.android.common.R;
import com.dradatro.android.common.fragments.ChangeAvatarFragment;
import com.dradatro.android.common.sharing.provider.Facebook;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.util.CommonUtils;

import java.io.File;

public class ChangeAvatarActivity extends DradatroEmptyFragmentActivity implements ChangeAvatarFragment.CropStateListener
{
    private ChangeAvatarFragment fragment;

    private boolean cropping = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	// Created before super.onCreate so that createFragment already has this instance if the base
	// class asks for it during creation.
	fragment = ChangeAvatarFragment.newInstance();

        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!CommonUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected final Fragment createFragment() {
        return fragment;
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	Facebook.getInstance(this).onResume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.e, menu);
        menu.findItem(R.id.bQ).setVisible(cropping);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
                setResult(RESULT_CANCELED);
                finish();
        } else if (itemId == R.id.bQ) {
                File file = fragment.getCroppedImage();

                if (file != null) {
                    Intent intent = new Intent();
                    intent.putExtra("photoPath", file.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }

                finish();
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public final void onCropStateChanged(boolean cropping) {
        this.cropping = cropping;
        // Makes onCreateOptionsMenu run again, so the menu item's visibility follows the new flag.
        supportInvalidateOptionsMenu();
    }
}
