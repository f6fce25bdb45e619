package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * Alpha 128 makes the black background half transparent, so whatever lies beneath shows through.
 */
public class TranslucentLayout extends LinearLayout {

	/*
	コンストラクタ
	*/
	public TranslucentLayout(Context context) {
		super(context);
		
		//背景を黒色にする
		setBackgroundColor(Color.argb(128,0,0,0));
	}
}
