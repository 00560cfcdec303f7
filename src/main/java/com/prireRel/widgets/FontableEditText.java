/*
 * An EditText that always uses the app's text colour and, when built from XML attributes, applies
 * a custom font through UiUtil.setCustomFont. It reads the customFont attribute from the
 * FontableTextView styleable, so layouts set that attribute the same way as on a FontableTextView.
 */
package com.prireRel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prireRel.R;

public class FontableEditText extends EditText 
{

	public FontableEditText(Context context)
	{
		super(context);
		setTextColor(getResources().getColor(R.color.text));
	}

	public FontableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		UiUtil.setCustomFont(this, context, attrs, R.styleable.com_prireRel_widgets_FontableTextView, R.styleable.com_prireRel_widgets_FontableTextView_customFont);
		setTextColor(getResources().getColor(R.color.text));
	}

	public FontableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		UiUtil.setCustomFont(this, context, attrs, R.styleable.com_prireRel_widgets_FontableTextView, R.styleable.com_prireRel_widgets_FontableTextView_customFont);
		setTextColor(getResources().getColor(R.color.text));
	}
}
