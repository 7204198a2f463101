/*
 * Shows a dialog that pairs a message with an image, using the same style as the plain progress
 * dialog. The constructor only stores both values; onCreate inflates progress_custom_dialog_succ,
 * puts the text and the image resource into their views, and dims the container background.
 */
package com.fenmebex.kyy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.kyy.R;

public class ProgressCustomDialogSuccOrFault extends Dialog {
	public ProgressCustomDialogSuccOrFault(Context context, String text,int imgRes) {
		super(context,R.style.progressCustomDialogStyle);
		this.text=text;
		this.imgRes=imgRes;
	}
	
	/**
	 * 提示信息
	 */
	private String text;
	/**
	 * Drawable resource id, handed to setImageResource in onCreate.
	 */
	private int imgRes;
	
	/**
	 * 显示提示信息的textView
	 */
	private TextView tvScanText;
	private ImageView ivScanImg;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_custom_dialog_succ);
		tvScanText=(TextView) findViewById(R.id.textViewScanSucc);
		tvScanText.setText(text);
		ivScanImg=(ImageView) findViewById(R.id.imageViewScanSucc);
		ivScanImg.setImageResource(imgRes);
		LinearLayout linLayout = (LinearLayout) findViewById(R.id.linLayoutScanSucc);
		// Uses the same 210-of-255 alpha as the plain dialog, so both backgrounds look the same.
		linLayout.getBackground().setAlpha(210);
	}

}
