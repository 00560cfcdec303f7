/*
 * A Button whose constructors that take XML attributes apply the customFont attribute through
 * UiUtil.setCustomFont; the one built from a context alone keeps the default font.
 */
package com.prireRel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.prireRel.R;

public class FontableButton extends Button
{

	public FontableButton(Context context)
	{
		super(context);
	}

	public FontableButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		UiUtil.setCustomFont(this, context, attrs, R.styleable.com_prireRel_widgets_FontableButton, R.styleable.com_prireRel_widgets_FontableButton_customFont);
	}

	public FontableButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		UiUtil.setCustomFont(this, context, attrs, R.styleable.com_prireRel_widgets_FontableButton, R.styleable.com_prireRel_widgets_FontableButton_customFont);
	}
}
