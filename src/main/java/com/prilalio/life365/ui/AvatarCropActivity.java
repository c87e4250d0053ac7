/*
 * Lets the user drag a photo under a fixed crop frame and returns the framed square as a 200x200
 * bitmap. The picture is decoded at half size from the imgPath extra and drawn through a Matrix
 * that touch moves shift. When the right action-bar button is pressed, the view is rendered to a
 * bitmap and cut to the frame. The result is posted on the event bus untagged and tagged, and then
 * the screen closes.
 */
package com.prilalio.life365.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prilalio.life365.R;
import com.prilalio.life365.ui.widget.ClipView;

import org.simple.eventbus.EventBus;

/**
 * 裁剪头像：拖动图片，使要用作头像的部分落在裁剪框里，确定后把框内的部分发给设置头像的页面
 */
public class AvatarCropActivity extends BaseActivity implements View.OnTouchListener {

	private static final int AVATAR_SIZE = 200;

	private ImageView src_pic;
	private ClipView clipview;
	private Bitmap mPicture;
	private final Matrix mMatrix = new Matrix();
	private float mLastX, mLastY;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_avatar_crop);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each side, so 4000x3000 decodes to 2000x1500, a quarter of the
		// memory.
		options.inSampleSize = 2;
		mPicture = BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath"), options);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_avater_crop).toString(), 2, R.mipmap.ic_actionbar_back,
				R.mipmap.ic_actionbar_add);
		src_pic = (ImageView) findViewById(R.id.src_pic);
		clipview = (ClipView) findViewById(R.id.clipview);
		src_pic.setImageBitmap(mPicture);
		src_pic.setImageMatrix(mMatrix);
		src_pic.setOnTouchListener(this);
	}

	@Override
	public void handleData() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only moves translate the image. The last position is updated on every event,
			// including DOWN, so a new drag starts from the finger instead of jumping.
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			src_pic.setImageMatrix(mMatrix);
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	/**
	 * 裁剪框内的图像：边长为宽度减去两边各 ClipView.BORDERDISTANCE，垂直居中
	 */
	private Bitmap getClipBitmap() {
		Bitmap screen = Bitmap.createBitmap(src_pic.getWidth(), src_pic.getHeight(), Bitmap.Config.ARGB_8888);
		src_pic.draw(new Canvas(screen));
		// The frame is a square inset BORDERDISTANCE on each side. For example, width 720 with a
		// border of 40 gives a side of 640, and height 1000 puts its top at 180.
		int side = clipview.getWidth() - 2 * ClipView.BORDERDISTANCE;
		Bitmap clip = Bitmap.createBitmap(screen, ClipView.BORDERDISTANCE, (clipview.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(clip, AVATAR_SIZE, AVATAR_SIZE, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				finish();
				break;
			case R.id.iv_ab_right_btn:
				Bitmap avatar = getClipBitmap();
				// 添加宝贝资料页面收无标签的头像，宝贝信息页面收 "update_avatar"
				EventBus.getDefault().post(avatar);
				EventBus.getDefault().post(avatar, "update_avatar");
				finish();
				break;
			default:
				break;
		}
	}
}
