/*
 * Builds the review entry form: a header with back and submit buttons, a row with a five-star
 * rating and a multi-line text box. The class only lays out views and attaches no listeners. A
 * caller reads the rating through getEvaluation and the text through getBodyText, and hooks up the
 * header buttons through their getters.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class ReviewLayout extends LinearLayout{
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private Tools oTools = Tools.getInstance();
	
	private RatingBar evaluation;
	private EditText body_text;
	private Button back_btn,entry_btn;
	
	public ReviewLayout(Context context,Point oSize) {
		super(context);
		oTools.setContext(context);
		setOrientation(LinearLayout.VERTICAL);
		// Fills the parent so that main_box, which also matches the parent, takes the height left
		// below the header.
		setLayoutParams(new LinearLayout.LayoutParams(MP,MP));
		//ヘッダー
		Header oHeader = new Header(context,"レビューを投稿する",oSize);
			back_btn = new Button(context);
				back_btn.setBackgroundResource(R.drawable.back_btn);
				LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(Config.HEADER_BUTTON_WIDTH),oTools.d2p(Config.HEADER_BUTTON_HEIGHT));
				back_btn.setLayoutParams(back_btn_lp);
				back_btn.setId(Config.BUTTON_BACK);
				oHeader.setLeftBtn(back_btn);
			// The submit button uses the id Config.BUTTON_EVENT_EDIT, so a caller that switches on
			// ids must test for that value.
			entry_btn = new Button(context);
				entry_btn.setBackgroundResource(R.drawable.entry_btn);
				LinearLayout.LayoutParams entry_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(Config.HEADER_BUTTON_WIDTH),oTools.d2p(Config.HEADER_BUTTON_HEIGHT));
				entry_btn.setLayoutParams(entry_btn_lp);
				entry_btn.setId(Config.BUTTON_EVENT_EDIT);
				oHeader.setRightBtn(entry_btn);
		addView(oHeader);
		
		//メインレイアウト
		LinearLayout main_box = new LinearLayout(context);
		LinearLayout.LayoutParams main_box_lp = new LinearLayout.LayoutParams(MP,MP);
		main_box.setLayoutParams(main_box_lp);
		main_box.setOrientation(LinearLayout.VERTICAL);
			//評価レイアウト
			LinearLayout evaluation_box = new LinearLayout(context);
			evaluation_box.setOrientation(LinearLayout.HORIZONTAL);
			evaluation_box.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams evaluation_box_lp = new LinearLayout.LayoutParams(MP,WC);
			evaluation_box.setLayoutParams(evaluation_box_lp);
				TextView evaluation_title = new TextView(context);
				evaluation_title.setText("評価");
				// A width of 0 with weight 1 against the rating container's weight 4 gives the
				// label one fifth of the row and the stars four fifths.
				LinearLayout.LayoutParams evaluation_title_lp = new LinearLayout.LayoutParams(0,WC);
				evaluation_title_lp.weight = 1;
				evaluation_title_lp.setMargins(oTools.d2p(10), 0, 0, 0);
				evaluation_title.setGravity(Gravity.CENTER_VERTICAL);
				evaluation_title.setLayoutParams(evaluation_title_lp);
			evaluation_box.addView(evaluation_title);
			
			LinearLayout evaluation_layout = new LinearLayout(context);
				LinearLayout.LayoutParams evaluation_lp = new LinearLayout.LayoutParams(0,WC);
				evaluation_lp.weight = 4;
				evaluation_layout.setLayoutParams(evaluation_lp);
				evaluation_layout.setGravity(Gravity.CENTER_VERTICAL);
				// The second setGravity replaces the first, so the stars end up left aligned.
				evaluation_layout.setGravity(Gravity.LEFT);
					// Uses the indicator style for its compact star size. setIsIndicator(false)
					// below then makes the bar accept touches.
					evaluation = new RatingBar(context, null,android.R.attr.ratingBarStyleIndicator);
						//評価
						evaluation.setIsIndicator(false);
						// A step of 1 with 5 stars limits the rating to whole values from 0 to 5.
						evaluation.setStepSize(1);
						evaluation.setNumStars(5);
				evaluation_layout.addView(evaluation);
			evaluation_box.addView(evaluation_layout);
		main_box.addView(evaluation_box);
			//ボーダー１
			LinearLayout border1 = new LinearLayout(context);
				LinearLayout.LayoutParams border1_lp = new LinearLayout.LayoutParams(MP,oTools.d2p(1));
				border1_lp.setMargins(oTools.d2p(5), oTools.d2p(5), oTools.d2p(5), oTools.d2p(5));
				border1.setLayoutParams(border1_lp);
				border1.setBackgroundColor(Color.GRAY);
		main_box.addView(border1);
			//内容レイアウト
			LinearLayout body_box = new LinearLayout(context);
			body_box.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams body_box_lp = new LinearLayout.LayoutParams(MP,MP);
			body_box.setLayoutParams(body_box_lp);
			body_box.setGravity(Gravity.TOP);
				TextView body_title = new TextView(context);
				body_title.setText("内容");
				// The label has a fixed 60dp width, so the EditText next to it takes the rest of
				// the row.
				LinearLayout.LayoutParams body_title_lp = new LinearLayout.LayoutParams(oTools.d2p(60),WC);
					body_title_lp.setMargins(oTools.d2p(10), oTools.d2p(1), 0, 0);
				body_title.setLayoutParams(body_title_lp);
				body_title.setGravity(Gravity.TOP);
			body_box.addView(body_title);
				body_text = new EditText(context);
				LinearLayout.LayoutParams body_text_lp = new LinearLayout.LayoutParams(MP,MP);
					body_text_lp.setMargins(0, oTools.d2p(1), oTools.d2p(10), oTools.d2p(5));
				body_text.setLayoutParams(body_text_lp);
				// This float overload takes the size in scaled pixels, 12sp.
				body_text.setTextSize(12);
				body_text.setBackgroundResource(R.drawable.round_corner);
				// TOP gravity keeps the text at the top of the tall box instead of centred
				// vertically.
				body_text.setGravity(Gravity.TOP);
			body_box.addView(body_text);
		main_box.addView(body_box);
		
		addView(main_box);
	}
	
	public Button getBackBtn(){
		return back_btn;
	}
	
	public Button getEntryBtn(){
		return entry_btn;
	}
	
	public RatingBar getEvaluation(){
		return evaluation;
	}
	
	/**
	 * Returns the EditText typed as TextView, which is enough for a caller to read the text with
	 * getText.
	 */
	public TextView getBodyText(){
		return body_text; 
	}
}
