/*
 * Draws three sine waves near the bottom of the view that scroll left at different speeds, and
 * redraws them about every 20 ms. onSizeChanged builds one sine period across the view width. On
 * each frame, resetPositonY shifts that shared table by each wave's own offset. onDraw then
 * strokes one short vertical segment per pixel column and moves the offsets left. onSizeChanged
 * must run before the first onDraw, because the arrays are allocated there.
 */
package com.ralderex.dqc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ralderex.dqc.utils.PxDpUtil;

@SuppressLint("DrawAllocation")
public class WaveView extends View {
	
	/**
	 * Gap in pixels, from 50 passed to PxDpUtil.dip2px, between the view's bottom edge and the
	 * waves' baseline.
	 */
	private int bottomOffset = 0;
	
	// 宽高
	private int mTotalWidth;
	private int mTotalHeight;
	
//  波形x轴移动距离
	private int mXOneOffset;
	private int mXTwoOffset;
	private int mXThreeOffset;
//	波形x轴移动速率
	private static final int TRANSLATE_X_SPEED_ONE = 15;
	private static final int TRANSLATE_X_SPEED_TWO = 13;
	private static final int TRANSLATE_X_SPEED_THREE = 10;
	
//	波形x轴移动速率
	private int mXOffsetSpeedOne;
	private int mXOffsetSpeedTwo;
	private int mXOffsetSpeedThree;
	
	private static final int OFFSET_Y = 0;
	
//	画三条波浪的画笔
	private Paint oneWavePaint;
	private Paint twoWavePaint;

	private DrawFilter mDrawFilter;
	
//	用于定义正弦函数的横坐标拉伸因子
	private float mCycleFactorW;
	/**
	 * Amplitude in raw pixels with no density scaling, so the waves swing 40 px above and below
	 * the baseline.
	 */
	private static final float STRETCH_FACTOR_A = 40f;
	
	// 正弦波的Y轴坐标
	private float[] mYPositions;
//	三条波按各自偏移量平移后的Y轴坐标
	private float[] mResetOneYPositions;
	private float[] mResetTwoYPositions;
	private float[] mResetThreeYPositions;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mXOffsetSpeedOne = PxDpUtil.dip2px(context, TRANSLATE_X_SPEED_ONE);
		mXOffsetSpeedTwo = PxDpUtil.dip2px(context, TRANSLATE_X_SPEED_TWO);
		mXOffsetSpeedThree = PxDpUtil.dip2px(context, TRANSLATE_X_SPEED_THREE);
		bottomOffset = PxDpUtil.dip2px(context, 50);
		
		// 初始化画笔
		oneWavePaint = new Paint();
		
		oneWavePaint.setAntiAlias(true);
		// 设置画笔风格
		oneWavePaint.setStyle(Paint.Style.FILL);
		oneWavePaint.setColor(Color.WHITE);

		twoWavePaint = new Paint();
		twoWavePaint.setAntiAlias(true);
		twoWavePaint.setStyle(Paint.Style.FILL);
		twoWavePaint.setColor(Color.WHITE);
		// Alpha 80 of 255 makes the second and third waves translucent next to the opaque first
		// wave.
		twoWavePaint.setAlpha(80);
		
		// 为画布开启抗锯齿和位图过滤
		mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(mDrawFilter);
		
		// 重置三条波的Y轴
		resetPositonY();
		
		// Screen y grows downward, so subtracting the sine value raises the wave. Each segment
		// runs 3 px upward for the first wave and 2 px for the others.
		for (int i = 0; i < mTotalWidth; i++) {
			// 画第一条波无间距
			canvas.drawLine(i, mTotalHeight - mResetOneYPositions[i] - bottomOffset, 
					i, mTotalHeight - mResetOneYPositions[i] - bottomOffset - 3, oneWavePaint);
			
			// 画第二条波无间距
			canvas.drawLine(i, mTotalHeight - mResetTwoYPositions[i] - bottomOffset, 
					i, mTotalHeight - mResetTwoYPositions[i] - bottomOffset - 2, twoWavePaint);
			
			// 画第三条波无间距
			canvas.drawLine(i, mTotalHeight - mResetThreeYPositions[i] - bottomOffset, 
					i, mTotalHeight - mResetThreeYPositions[i] - bottomOffset - 2, twoWavePaint);
			
		}
		
		// 向左偏移
		mXOneOffset -= mXOffsetSpeedOne;
		mXTwoOffset -= mXOffsetSpeedTwo;
		mXThreeOffset -= mXOffsetSpeedThree;
		
		 // Resets a spent offset to the full width, where the shift copies the table unchanged, so
		 // arraycopy never sees a negative length. For example, width 1000 and step 15 give 1000,
		 // 985, …, 10, then -5 resets to 1000.
		 if (mXOneOffset <= 0) {
	            mXOneOffset = mTotalWidth;
	        }
	        if (mXTwoOffset < 0) {
	            mXTwoOffset = mTotalWidth;
	        }
	        if (mXThreeOffset < 0) {
	            mXThreeOffset = mTotalWidth;
	        }
		
		// 设置动画间隔
		 Handler handler = new Handler();
		 // A new Handler on each frame posts postInvalidate after 20 ms, so every draw schedules
		 // the next one.
		 handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 
				 postInvalidate();
			}
		}, 20);
	}
	
	/**
	 * 重置Y轴坐标
	 */
	private void resetPositonY() {
       // mXOneOffset代表当前第一条波的偏移量
       int yOneInterval = mYPositions.length - mXOneOffset;
       // Shifts the table left by the offset. For example, width 4 and offset 1 give [y1, y2, y3,
       // y0]. Because the table holds exactly one period, the joined ends line up.
       System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0, yOneInterval);
       System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval, mXOneOffset);

       int yTwoInterval = mYPositions.length - mXTwoOffset;
       System.arraycopy(mYPositions, mXTwoOffset, mResetTwoYPositions, 0, yTwoInterval);
       System.arraycopy(mYPositions, 0, mResetTwoYPositions, yTwoInterval, mXTwoOffset);
       
       int yThreeInterval = mYPositions.length - mXThreeOffset;
       System.arraycopy(mYPositions, mXThreeOffset, mResetThreeYPositions, 0, yThreeInterval);
       System.arraycopy(mYPositions, 0, mResetThreeYPositions, yThreeInterval, mXThreeOffset);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// 初始化W,H
		mTotalWidth = w;
		mTotalHeight = h;
		
		// 初始化波形偏移量
		mXOneOffset = mTotalWidth;
		mXTwoOffset = mTotalWidth;
		mXThreeOffset = mTotalWidth;
		
		// 初始化坐标数组和横坐标拉伸因子
		 mYPositions = new float[mTotalWidth];
        mResetOneYPositions = new float[mTotalWidth];
        mResetTwoYPositions = new float[mTotalWidth];
        mResetThreeYPositions = new float[mTotalWidth];
        // One full 2π cycle across the width. For example, width 720 gives about 0.0087 rad per
        // pixel.
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);
        
		for (int i = 0; i < mTotalWidth; i++) {
			mYPositions[i] = (float) (STRETCH_FACTOR_A * Math.sin(mCycleFactorW * i) + OFFSET_Y);
		}
	}

}
