/*
 * Lets the user pick an image through the system chooser, decodes it scaled down near the screen
 * size, shows it, and tells the host activity whether a photo is ready. getCroppedImage gives a
 * file only after a pick that decoded.
 */
package com.dradatro.android.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradatro.android.common.R;
import com.dradatro.android.common.util.debug.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a photo for the avatar and crops it to the largest square in its middle. Cropping starts
 * once a photo is picked, which the hosting activity (a CropStateListener) hears.
 */
public class ChangeAvatarFragment extends Fragment implements View.OnClickListener
{
	public interface CropStateListener
	{
		void onCropStateChanged(boolean cropping);
	}

	private static final int REQUEST_PICK_PHOTO = 1;

	private ImageView imageView;

	private Bitmap photo;

	public static ChangeAvatarFragment newInstance()
	{
		return new ChangeAvatarFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_change_avatar, container, false);
		imageView = (ImageView) view.findViewById(R.id.change_avatar_image);
		view.findViewById(R.id.change_avatar_pick).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick, or one with no data, leaves the photo and the crop state unchanged.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null)
		{
			try
			{
				// This bounds-only pass fills outWidth and outHeight without decoding pixels, but
				// it uses up the stream, so the image is opened again below.
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try
				{
					BitmapFactory.decodeStream(in, null, options);
				}
				finally
				{
					in.close();
				}
				int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
				options.inSampleSize = 1;
				// Doubles the sample size while halving again keeps the short side at least the
				// screen's longer edge. For example, 8000x6000 on a 1080x1920 screen goes to 2
				// (3000 ≥ 1920), then stops (1500 < 1920), decoding 4000x3000.
				while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max)
				{
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				in = getActivity().getContentResolver().openInputStream(data.getData());
				try
				{
					photo = BitmapFactory.decodeStream(in, null, options);
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				Log.e("ChangeAvatarFragment", "the photo cannot be read", e);
				photo = null;
			}
			// A null photo, from the read failure or from an image the decoder cannot read, clears
			// the view. The host activity must implement CropStateListener, and it hears true only
			// for a decoded bitmap.
			imageView.setImageBitmap(photo);
			((CropStateListener) getActivity()).onCropStateChanged(photo != null);
		}
	}

	/**
	 * The crop as a JPEG file; null without a photo or when it cannot be written.
	 */
	public File getCroppedImage()
	{
		if (photo == null)
		{
			return null;
		}
		// For 4000x3000 the side is 3000 and the offsets are 500 and 0.
		int side = Math.min(photo.getWidth(), photo.getHeight());
		Bitmap crop = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
		// The name is fixed, so each call overwrites the previous crop.
		File file = new File(getActivity().getCacheDir(), "avatar.jpg");
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		}
		catch (IOException e)
		{
			Log.e("ChangeAvatarFragment", "the crop cannot be written", e);
			return null;
		}
	}
}
