/*
 * Builds the bug-report screen: a header with a back button on the left and an entry button on the
 * right, above a body with a one-line summary row, a gray divider and a content row that fills the
 * rest of the height. The caller gets both buttons and both input fields through getters and reads
 * the report text from them.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class BugReportsLayout extends LinearLayout{
	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private Tools tools;
	
	private Button back_btn;
	private Button entry_btn;
	private EditText summary_text;
	private EditText body_text;
	
	public BugReportsLayout(Context context, Point display_size) {
		super(context);
		tools = Tools.getInstance();
		tools.setContext(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		// The root fills its parent in both directions, so the body below the header can stretch
		// to the bottom.
		this.setLayoutParams(new LinearLayout.LayoutParams(MP,MP));
		/**
		 * 	ヘッダー
		 */
		Header header = new Header(context,"不具合報告",display_size);
		/** Back_button */
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		back_btn.setId(Config.BUTTON_BACK);
		header.setLeftBtn(back_btn);
		
		entry_btn = new Button(context);
		entry_btn.setBackgroundResource(R.drawable.entry_btn);
		LinearLayout.LayoutParams entry_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		entry_btn.setLayoutParams(entry_btn_lp);
		entry_btn.setId(Config.BUTTON_EVENT_EDIT);
		// The right slot of the header holds the entry button, while the back button goes in the
		// left slot.
		header.setRightBtn(entry_btn);
		
		this.addView(header);
		
		/**
		 * body
		 */
		LinearLayout main_box = new LinearLayout(context);
		LinearLayout.LayoutParams main_box_lp = new LinearLayout.LayoutParams(MP,MP);
		main_box.setLayoutParams(main_box_lp);
		main_box.setOrientation(LinearLayout.VERTICAL);
		
			/** summary_box */
			LinearLayout summary_box = new LinearLayout(context);
			summary_box.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams summary_box_lp = new LinearLayout.LayoutParams(MP,WC);
			summary_box.setLayoutParams(summary_box_lp);
			TextView summary_title = new TextView(context);
			summary_title.setText("概要");
			// Both row labels get the same fixed width of d2p(60), so the summary and body fields
			// start at the same horizontal position.
			LinearLayout.LayoutParams summary_title_lp = new LinearLayout.LayoutParams(tools.d2p(60),WC);
			summary_title_lp.setMargins(tools.d2p(10), tools.d2p(10), 0, 0);
			summary_title.setLayoutParams(summary_title_lp);
			summary_box.addView(summary_title);
			
			summary_text = new EditText(context);
			// MATCH_PARENT width lets the field take the rest of the row after the label; its
			// height is a fixed d2p(40), and TYPE_CLASS_TEXT keeps it to plain text.
			LinearLayout.LayoutParams summary_text_lp = new LinearLayout.LayoutParams(MP,tools.d2p(40));
			summary_text_lp.setMargins(0, tools.d2p(10), tools.d2p(10), 0);
			summary_text.setLayoutParams(summary_text_lp);
			summary_text.setTextSize(12);
			summary_text.setInputType(InputType.TYPE_CLASS_TEXT);
			summary_text.setBackgroundResource(R.drawable.round_corner);
			summary_box.addView(summary_text);
			
			main_box.addView(summary_box);
			
			// A plain LinearLayout one unit high with a gray background serves as the divider
			// line, inset by d2p(5) on every side.
			LinearLayout border1 = new LinearLayout(context);
			LinearLayout.LayoutParams border1_lp = new LinearLayout.LayoutParams(MP,tools.d2p(1));
			border1_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), tools.d2p(5));
			border1.setLayoutParams(border1_lp);
			
			border1.setBackgroundColor(Color.GRAY);
			main_box.addView(border1);
			
			/** body_title */
			LinearLayout body_box = new LinearLayout(context);
			body_box.setOrientation(LinearLayout.HORIZONTAL);
			// MATCH_PARENT height makes the content row take all the height left below the summary
			// row and the divider.
			LinearLayout.LayoutParams body_box_lp = new LinearLayout.LayoutParams(MP,MP);
			body_box.setLayoutParams(body_box_lp);
			body_box.setGravity(Gravity.TOP);
			TextView body_title = new TextView(context);
			body_title.setText("内容");
			LinearLayout.LayoutParams body_title_lp = new LinearLayout.LayoutParams(tools.d2p(60),WC);
			// The label's top margin of d2p(1) matches the field's top margin, so the label and
			// the field start at the same height.
			body_title_lp.setMargins(tools.d2p(10), tools.d2p(1), 0, 0);
			body_title.setLayoutParams(body_title_lp);
			body_title.setGravity(Gravity.TOP);
			body_box.addView(body_title);
			
			body_text = new EditText(context);
			LinearLayout.LayoutParams body_text_lp = new LinearLayout.LayoutParams(MP,MP);
			body_text_lp.setMargins(0, tools.d2p(1), tools.d2p(10), tools.d2p(5));
			body_text.setLayoutParams(body_text_lp);
			body_text.setTextSize(12);
			body_text.setBackgroundResource(R.drawable.round_corner);
			// Top gravity places the text at the top of the tall field instead of centering it
			// vertically.
			body_text.setGravity(Gravity.TOP);
			
			body_box.addView(body_text);
			main_box.addView(body_box);
			
			this.addView(main_box);
	}
	public Button getBackBtn(){
		return back_btn;
	}
	public Button getEntryBtn(){
		return entry_btn;
	}
	/**
	 * The fields are returned typed as TextView; callers read their contents through getText.
	 */
	public TextView getSummaryText(){
		return summary_text;
	}
	public TextView getBodyText(){
		return body_text;
	}
}
