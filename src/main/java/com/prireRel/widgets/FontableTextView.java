/*
 * A TextView that, when inflated from XML, applies the font asset named by its customFont
 * attribute through UiUtil.setCustomFont; one built in code from a Context alone keeps the default
 * font.
 */
package com.prireRel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prireRel.R;

public class FontableTextView extends TextView
{

	public FontableTextView(Context context)
	{
		super(context);
	}

	public FontableTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads the font from the FontableTextView styleable attributes in the XML.
		UiUtil.setCustomFont(this, context, attrs, R.styleable.com_prireRel_widgets_FontableTextView, R.styleable.com_prireRel_widgets_FontableTextView_customFont);
	}

	public FontableTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// defStyle is not passed on to the font lookup, so only a customFont attribute given in
		// the XML itself is read.
		UiUtil.setCustomFont(this, context, attrs, R.styleable.com_prireRel_widgets_FontableTextView, R.styleable.com_prireRel_widgets_FontableTextView_customFont);
	}
}
