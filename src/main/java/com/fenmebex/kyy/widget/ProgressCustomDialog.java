/*
 * Shows a dialog with a single message in the progressCustomDialogStyle theme. The constructor
 * only stores the text; onCreate inflates progress_custom_dialog, writes the text into
 * tvProgressInfo and makes the container background partly transparent.
 */
package com.fenmebex.kyy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.kyy.R;

public class ProgressCustomDialog extends Dialog {
	public ProgressCustomDialog(Context context, String text) {
		super(context,R.style.progressCustomDialogStyle);
		// The text is only stored here, because the TextView does not exist until onCreate
		// inflates the layout.
		mText=text;
	}
	
	/**
	 * 提示信息
	 */
	private String mText;
	
	/**
	 * 显示提示信息的textView
	 */
	private TextView textView;
	
	public static final int MSG_SCAN_SUCCESS=601;
	public static final int MSG_SCAN_FAIL=602;
	
	@Override
	public void show() {
		super.show();
	}
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_custom_dialog);
		textView=(TextView) findViewById(R.id.tvProgressInfo);
		textView.setText(mText);
		LinearLayout linLayout = (LinearLayout) findViewById(R.id.linLayoutProDiaDevice);
		// An alpha of 210 out of 255 keeps the background about 82% opaque.
		linLayout.getBackground().setAlpha(210);
	}

}
