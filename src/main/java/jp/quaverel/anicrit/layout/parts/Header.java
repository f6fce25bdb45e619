/*
 * A horizontal white header bar whose height is 4/30 of the given point's x value. The bar holds a
 * left button box, a centred title box and a right button box, whose widths are split by three
 * weights. Constructors without weights use 1:2:1, and the context-only constructor sizes the bar
 * from the screen's pixel width. Buttons added later are appended to the left or right box.
 */
package jp.quaverel.anicrit.layout.parts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Header extends LinearLayout {
	
	private LinearLayout right_btn_box;
	private LinearLayout left_btn_box;
	private LinearLayout title_box;
	private TextView title_view;
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Divisor for the height ratio; kept as a float so 4/total_weight is not integer division,
	 * which would give 0.
	 */
	private float total_weight = 30;
	
	private Point display;

	public Header(Context context) {
		super(context);
		// Uses the display size in pixels, so only widthPixels affects the bar's height.
		makeHeader(context, "", 1, 2, 1, new Point(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels));
	}

	public Header(Context context, String title, int weight1, int weight2, int weight3, Point point) {
		super(context);
		makeHeader(context, title, weight1, weight2, weight3, point);
	}
	
	public Header(Context context, String title, Point point){
		super(context);
		makeHeader(context, title, 1, 2, 1, point);
	}
	
	/**
	 * Each call appends three more boxes without removing earlier children, and points the fields
	 * at the newest boxes.
	 */
	public void makeHeader(Context context, String title, int weight1, int weight2, int weight3, Point point) {
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		
		display = point;
		
		//set header background-color
		setBackgroundColor(Color.WHITE);
		
		//set Header_Layout_params
		float weight_height = 4/total_weight;
		// For example, a point x of 1080 gives 1080 * 4 / 30 = 144 pixels, which is truncated to
		// an int for the layout height.
		float height = (float)display.x * weight_height;
		LinearLayout.LayoutParams header_lp = new LinearLayout.LayoutParams(MP, (int)height);
		setLayoutParams(header_lp);
		
		//設定次第でボタンが入る
		left_btn_box = new LinearLayout(context);
		// Zero width with weights splits the bar by weight1:weight2:weight3, so 1:2:1 gives 25%,
		// 50% and 25%.
		LinearLayout.LayoutParams left_btn_box_lp = new LinearLayout.LayoutParams(0, WC);
		// Margins here are raw pixels, not dp, so the gap looks different across screen densities.
		left_btn_box_lp.setMargins(0, 5, 0, 5);
		left_btn_box_lp.weight = weight1;
		left_btn_box.setLayoutParams(left_btn_box_lp);
		left_btn_box.setGravity(Gravity.CENTER);
		addView(left_btn_box);
		
		//タイトル用のボックス
		title_box = new LinearLayout(context);
		LinearLayout.LayoutParams title_box_lp = new LinearLayout.LayoutParams(0, WC);
		title_box_lp.weight = weight2;
		title_box_lp.setMargins(0, 5, 0, 5);
		title_box.setLayoutParams(title_box_lp);
		title_box.setGravity(Gravity.CENTER);
		addView(title_box);
		
		// create title
		title_view = new TextView(context);
		title_view.setTextColor(0xfffeb135);
		LinearLayout.LayoutParams title_lp = new LinearLayout.LayoutParams(WC, WC);
		title_view.setLayoutParams(title_lp);
		title_view.setText(title);
		title_box.addView(title_view);
		
		//設定次第でボタンが入る
		right_btn_box = new LinearLayout(context);
		LinearLayout.LayoutParams right_btn_box_lp = new LinearLayout.LayoutParams(0, WC);
		right_btn_box_lp.weight = weight3;
		right_btn_box_lp.setMargins(0, 5, 20, 5);
		right_btn_box.setLayoutParams(right_btn_box_lp);
		// Right-aligns the buttons in this box, and its 20-pixel right margin keeps them off the
		// edge of the bar.
		right_btn_box.setGravity(Gravity.RIGHT);
		addView(right_btn_box);
	}

	public void setTitle(String title) {
		title_view.setText(title);
	}
	
	/**
	 * A LinearLayout is horizontal by default, so repeated calls place the buttons side by side in
	 * the left box.
	 */
	public void setLeftBtn(Button btn){
		left_btn_box.addView(btn);
	}
	
	public void setRightBtn(Button btn){
		right_btn_box.addView(btn);
	}
}
