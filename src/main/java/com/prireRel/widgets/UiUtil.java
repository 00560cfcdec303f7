package com.prireRel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class UiUtil
{
	public static final String TAG = "UiUtil";

	/**
	 * Typefaces already loaded, by asset path, so each font file is read once.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * Applies the font whose asset path is the string attribute at attrIndex of the styleable. A
	 * view without that attribute keeps its default font.
	 */
	public static void setCustomFont(TextView view, Context ctx, AttributeSet attrs, int[] styleable, int attrIndex)
	{
		TypedArray a = ctx.obtainStyledAttributes(attrs, styleable);
		String font = a.getString(attrIndex);
		a.recycle();
		if (font == null)
			return;
		Typeface typeface = getTypeface(ctx, font);
		if (typeface != null)
			view.setTypeface(typeface);
	}

	/**
	 * Returns null, and logs, when the asset cannot be read as a font.
	 */
	public static synchronized Typeface getTypeface(Context ctx, String font)
	{
		Typeface typeface = typefaces.get(font);
		if (typeface == null)
		{
			try
			{
				typeface = Typeface.createFromAsset(ctx.getAssets(), font);
				typefaces.put(font, typeface);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Could not load font " + font, e);
			}
		}
		return typeface;
	}
}
