package com.prireRel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.prireRel.R;

/**
 * Status icon of a device row: nothing, the connected icon, or a spinner while connecting.
 */
public class LoaderImageView extends ImageView
{

	public LoaderImageView(Context context)
	{
		super(context);
	}

	public LoaderImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LoaderImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void hideAllDrawable()
	{
		clearAnimation();
		setImageDrawable(null);
	}

	/**
	 * Shows the connected icon, the green smiley.
	 */
	public void setImageDrawable()
	{
		clearAnimation();
		setImageResource(R.drawable.smiley_happy);
	}

	/**
	 * Shows the loading icon spinning about its centre, one turn per second, as
	 * GeneralActivity.Gen_ShowBottombarWaiting does.
	 */
	public void setSpinnerDrawable()
	{
		setImageResource(R.drawable.loading_gris);
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		startAnimation(anim);
	}
}
