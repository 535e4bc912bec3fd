/*
 * Shows one image from the app's assets in a bottom-anchored dialog that spans the screen width
 * and the screen height less 30 pixels. newInstance stores the asset path in the arguments and
 * onCreate reads it back. onCreateView inflates the layout and keeps its TouchImageView, and
 * onStart sizes the window and decodes the bitmap into that view.
 */
package org.renvaren.app.android.common.fragments;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.TouchImageView;
import org.renvaren.app.android.common.util.ScreenUtils;

public class ImageViewerDialog extends BaseDialog
{
	public static ImageViewerDialog newInstance(String imageFilename)
	{
		ImageViewerDialog dlg = new ImageViewerDialog();

		Bundle args = new Bundle();
		args.putString("image-filename", imageFilename);
		dlg.setArguments(args);
		
		return dlg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The dialog must be made through newInstance; without arguments getArguments() is null
		// and this line throws.
		imageFilename = getArguments().getString("image-filename");

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setInitialized(true);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		applyWindowLayout();
		Bitmap bmp = loadBitmap(imageFilename);
		// onStart runs each time the dialog becomes visible, so the image is decoded again on
		// every start.
		imageView.setImageBitmap(bmp);
	}

	private void applyWindowLayout()
	{
		Window w = getDialog().getWindow();
		WindowManager.LayoutParams p = w.getAttributes();
		p.gravity = Gravity.BOTTOM;
		int dw = ScreenUtils.getScreenWidth(getActivity());
		int dh = ScreenUtils.getScreenHeight(getActivity());
		// Takes 30 raw pixels off the height, which leaves a strip above the bottom-anchored
		// window.
		dh -= 30;	
		p.width = dw;		 
		p.height = dh;
		w.setAttributes(p);
		// onCreate has already set the flag, so the dim-behind effect stays unless a subclass
		// resets it.
		if (!isInitialized())
			getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_image_viewer, container, false);
		imageView = (TouchImageView)view.findViewById(R.id.imgView);
		return view;
	}

	private Bitmap loadBitmap(String imageFilename)
	{
		Bitmap bmp;
		AssetManager assets = getActivity().getAssets();
	    InputStream mstr = null;
	    try {
	         // A failed open is only printed; mstr stays null, decoding then yields no bitmap, and
	         // the view shows nothing.
	         mstr = assets.open(imageFilename);
	    } catch (IOException e) {
	         e.printStackTrace();
	    }

	    bmp = BitmapFactory.decodeStream(mstr);
	    try {
	         if (mstr != null)
	              mstr.close();
	    } catch (IOException e) {
	         e.printStackTrace();
	    }
		return bmp;
	}

	private String imageFilename;
	private TouchImageView imageView;
}
