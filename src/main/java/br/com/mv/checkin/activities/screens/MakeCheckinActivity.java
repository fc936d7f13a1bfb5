/*
 * Shows the user's photo cropped to a rounded shape next to a QR code image, and tapping the QR
 * code opens ConfirmCheckinActivity. onCreate sets the login flag, runs the base setup, then binds
 * the views before reworking the photo, because loadUserData reads the drawable that initViews
 * looked up.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.ConfirmCheckinActivity;
import br.com.mv.checkin.util.Util;

public class MakeCheckinActivity extends GeneralScreenActivity{

	/**
	 * Size passed to Util.getRoundedShape for the rounded photo.
	 */
	private static final int DIMENSION_IMAGE = 200;
	private ImageView userImageImageView;
	private ImageView qrCodeImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_checkin);
		
		needLogin = true;
		initScreen();
		
		initViews();
		loadUserData();		
	}
	
	private void initViews(){
		userImageImageView = (ImageView) findViewById(R.id.userImage);
		qrCodeImageView = (ImageView) findViewById(R.id.current_qrcode);
		qrCodeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeCheckinActivity.this, ConfirmCheckinActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void loadUserData(){
		// The photo is the drawable already set in the layout, and the cast needs it to be a
		// BitmapDrawable.
		Bitmap userImage = ((BitmapDrawable) userImageImageView.getDrawable()).getBitmap();
		userImageImageView.setImageBitmap(Util.getRoundedShape(userImage, DIMENSION_IMAGE));
	}

}
