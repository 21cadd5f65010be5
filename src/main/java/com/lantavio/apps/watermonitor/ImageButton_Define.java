/*
 * Compound button: a vertical LinearLayout that stacks an ImageView above a horizontally centred
 * TextView, made clickable and focusable with the platform default button background.
 */
package com.lantavio.apps.watermonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageButton_Define extends LinearLayout {
	
	private TextView textView;
	private ImageView imageViewButton;
	
	public ImageButton_Define(Context context,AttributeSet attrs){
		super(context,attrs);		
		
		// Both children receive the same XML attributes as the layout itself, so they are styled
		// from one declaration.
		imageViewButton = new ImageView(context,attrs);
		imageViewButton.setPadding(0, 0, 0,0);
		
		textView = new TextView(context,attrs);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(0, 0, 0, 0);
		
		setClickable(true);		
		setFocusable(true);
		
		this.setBackgroundResource(android.R.drawable.btn_default);	
		
		setOrientation(VERTICAL);
		this.addView(imageViewButton);
		this.addView(textView);
		
	}
	
}
