/*
 * Extends ImageView with setters that load a URI through Glide into the view itself. Each setter
 * builds the same request from the view's context. It stores only the processed result on disk
 * (DiskCacheStrategy.RESULT), skips Glide's memory cache, and shows a placeholder while loading.
 * The round and circle variants add GlideRoundTransform or GlideCircleTransform.
 */
package com.ralderex.dqc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralderex.dqc.R;
import com.ralderex.dqc.utils.GlideCircleTransform;
import com.ralderex.dqc.utils.GlideRoundTransform;

/**
 * 图片
 * 
 */
public class WebImageView extends ImageView {

  public WebImageView(Context context) {
     this(context, null);
  }
  public WebImageView(Context context, AttributeSet attrs) {
     this(context, attrs,0);
  }
  public WebImageView(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
  }
  
  // 设置图片
  public void setImageUrl(String uri) {
	  // IllegalArgumentException, IllegalStateException and OutOfMemoryError raised while building
	  // or starting the load are swallowed, so the caller gets no sign that the request failed.
	  try {
		  Glide.with(getContext())
		  	.load(uri)
		  	.diskCacheStrategy(DiskCacheStrategy.RESULT)
		  	.skipMemoryCache(true)
		  	.placeholder(R.mipmap.empty_photo)
		  	.into(this);
	} catch (IllegalArgumentException e) {
	} catch (IllegalStateException e) {
	} catch (OutOfMemoryError e) {
	}
  }
  
  /**
   * 设置默认图片
   * @param uri
   * @param defaultimage
   */
  public void setImageUrl(String uri, int defaultimage) {
	  // Same request as setImageUrl(String), but the caller's resource replaces
	  // R.mipmap.empty_photo as the placeholder.
	  try {
		  Glide.with(getContext())
 		 .load(uri)
		 .diskCacheStrategy(DiskCacheStrategy.RESULT)
		 .skipMemoryCache(true)
		 .placeholder(defaultimage)
		 .into(this);
	} catch (IllegalArgumentException e) {
	} catch (IllegalStateException e) {
	} catch (OutOfMemoryError e) {
	}
  }
  
  /**
   * 设置圆角图片
   * @param uri
   * @param dp
   * @param defaultimage
   */
  public void setRoundImageUrl(String uri, int dp, int defaultimage) {
	  // dp is handed unchanged to GlideRoundTransform together with the context.
	  try {
		  Glide.with(getContext())
 		 .load(uri)
		 .diskCacheStrategy(DiskCacheStrategy.RESULT)
		 .skipMemoryCache(true)
		 .placeholder(defaultimage)
		 .transform(new GlideRoundTransform(getContext() ,dp))
		 .into(this);
	} catch (IllegalArgumentException e) {
	} catch (IllegalStateException e) {
	} catch (OutOfMemoryError e) {
	}
  }
  
  /**
   * 设置圆形
   * @param uri
   * @param defaultimage
   */
  public void setCircleImageUrl(String uri, int defaultimage) {
	  try {
		  Glide.with(getContext())
		 .load(uri)
		 .diskCacheStrategy(DiskCacheStrategy.RESULT)
		 .skipMemoryCache(true)
		 .placeholder(defaultimage)
		 .transform(new GlideCircleTransform(getContext()))
		 .into(this);
	} catch (IllegalArgumentException e) {
	} catch (IllegalStateException e) {
	} catch (OutOfMemoryError e) {
	}
  }
  
}
