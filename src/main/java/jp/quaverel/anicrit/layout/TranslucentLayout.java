package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * Alpha 255 makes the black background fully opaque, hiding whatever lies beneath.
 */
public class TranslucentLayout extends LinearLayout {

	/*
	コンストラクタ
	*/
	public TranslucentLayout(Context context) {
		super(context);
		
		//背景を黒色にする
		setBackgroundColor(Color.argb(255,0,0,0));
	}
}
