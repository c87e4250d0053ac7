/*
 * Reads a watch IMEI from a photo of its QR code. handleData asks the camera app right away to
 * write a picture to a fixed file in the external cache. onActivityResult decodes that file and,
 * on success, passes the text as the "imei" extra to ManualInputIMEIActivity and closes. On
 * failure a tip stays on screen, so the user can take the photo again or switch to manual input.
 */
package com.prilalio.life365.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilalio.life365.R;

import java.io.File;

/**
 * 扫描手表的二维码：用系统相机拍下二维码，识别出IMEI后按手动输入IMEI的流程继续
 */
public class QRCodeScanActivity extends BaseActivity {

	private static final int REQUEST_PIC_FROM_CAMREA = 2;

	private File mPictureFile;
	private ImageView item_scan_image;
	private TextView tip_text_view;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_qrcode_scan);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The same file is reused for every shot, so each new picture overwrites the last.
		mPictureFile = new File(getExternalCacheDir(), "qrcode.jpg");
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_qrcode_scan).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		item_scan_image = (ImageView) findViewById(R.id.item_scan_image);
		tip_text_view = (TextView) findViewById(R.id.tip_text_view);
	}

	@Override
	public void handleData() {
		takePicture();
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));
		startActivityForResult(intent, REQUEST_PIC_FROM_CAMREA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or another request code leaves the screen unchanged.
		if (requestCode != REQUEST_PIC_FROM_CAMREA || resultCode != RESULT_OK) {
			return;
		}
		// Decodes the full-size file the camera wrote; null means it is missing or unreadable.
		Bitmap picture = BitmapFactory.decodeFile(mPictureFile.getAbsolutePath());
		if (picture == null) {
			tip_text_view.setText(R.string.qrcode_scan_tips);
			return;
		}
		item_scan_image.setImageBitmap(picture);
		String imei = decode(picture);
		if (imei == null) {
			tip_text_view.setText(R.string.qrcode_scan_tips);
		} else {
			startActivity(new Intent(mContext, ManualInputIMEIActivity.class).putExtra("imei", imei));
			finish();
		}
	}

	/**
	 * 识别图片中的二维码，没有时返回 null
	 */
	private static String decode(Bitmap picture) {
		// One ARGB int per pixel, so a 1000x800 picture needs 800000 ints, read row by row with a
		// stride equal to the width.
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
		try {
			// HybridBinarizer turns luminance into black and white before QRCodeReader searches
			// for a code; the encoded text is returned as the IMEI.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		} catch (ReaderException e) {
			// Any other reader failure is treated the same as finding no code.
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				finish();
				break;
			case R.id.restart_preview:
				takePicture();
				break;
			case R.id.tv_input_manual:
				startActivity(new Intent(mContext, ManualInputIMEIActivity.class));
				// Closes so that back from manual input does not return to the scanner.
				finish();
				break;
			default:
				break;
		}
	}
}
