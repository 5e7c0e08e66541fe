/*
 * Glide transformation that centre-crops a bitmap to the requested size and redraws it with
 * rounded corners whose radius is given in dp.
 */
package com.ralderex.dqc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide圆角图片
 */
public class GlideRoundTransform extends BitmapTransformation {
	/**
	 * Used only by getId, so that transformations with different radii get different ids.
	 */
	private int dp;
	private float radius;// 圆角半径（px）

	public GlideRoundTransform(Context context, int dp) {
		super(context);
		this.dp = dp;
		// Converted to pixels once here: 5 dp at density 2 gives a 10 px radius.
		this.radius = PxDpUtil.dip2px(context, dp);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The pooled bitmap is passed to centerCrop so that it can be reused as the crop's output.
		Bitmap source = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
				toTransform, outWidth, outHeight);
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// Adding dp keeps, for example, the 5 dp and 8 dp transformations in separate cache
		// entries.
		return getClass().getName() + dp;
	}
}
