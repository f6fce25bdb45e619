/*
 * Builds a screen for posting to Facebook: a header with a back button, an optional image loaded
 * in the background by SetImageAsyncTask for a given photo number, a multi-line text body and a
 * submit button. The caller gets these views and the running image task through getters.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Point;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

public class FacebookSubmitLayout extends LinearLayout{
	/**
	 * Field initializers run before either constructor body, so tools already exists when
	 * setContext is called.
	 */
	private Tools tools = Tools.getInstance();
	private ImageCache imageCache = ImageCache.getInstance();
	
	private int MP = LinearLayout.LayoutParams.MATCH_PARENT;
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private Header header;
	private Button back_btn;
	private ImageView image;
	private Button submit_btn;
	private EditText body;
	private SetImageAsyncTask setImageAsyncTask;
	
	/**
	 * This constructor builds no child views, so every getter returns null for a layout made this
	 * way.
	 */
	public FacebookSubmitLayout(Context context) {
		super(context);
	}		
	public FacebookSubmitLayout(Context context,int photoNo,Point display_size) {
		super(context);
		
		tools.setContext(context);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
		
		
		header = new Header(context,"Facebookへ投稿",display_size);
		/** back_button */
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		back_btn.setId(Config.BUTTON_BACK);
		header.setLeftBtn(back_btn);
		

		this.addView(header);
		/** 貼り付け画像 */
		image = new ImageView(context);
		LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(tools.d2p(300),tools.d2p(300));
		image_lp.setMargins(tools.d2p(10), tools.d2p(5), tools.d2p(10), 0);
		image.setLayoutParams(image_lp);
		
		// A photo number of 0 hides the image without starting a task. Any other number becomes
		// the view's id and is passed to the task, which loads that image into the view.
		if(photoNo == 0){
			image.setVisibility(View.GONE);
		}else{			
			image.setId(photoNo);
			setImageAsyncTask = new SetImageAsyncTask(context,photoNo,image,false);
			setImageAsyncTask.execute("Param1");
		}
		this.addView(image);

		/** Facebookに投稿する文字列 */
		body = new EditText(context);
		LinearLayout.LayoutParams body_lp = new LinearLayout.LayoutParams(MP,WC);
		body_lp.setMargins(tools.d2p(5), 0, tools.d2p(10), 0);
		// A weight of 1 with a WRAP_CONTENT height lets the body take whatever height the header,
		// image and submit button leave.
		body_lp.weight = 1;
		body.setLayoutParams(body_lp);
		body.setGravity(Gravity.TOP | Gravity.LEFT);
		body.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		body.setBackgroundResource(R.drawable.round_corner);
		this.addView(body);


		/** Facebookに投稿するボタン */
		submit_btn = new Button(context);
		// Unlike the back button, the submit button gets no id; it is reached through
		// getSubmitBtn.
		LinearLayout.LayoutParams submit_btn_lp = new LinearLayout.LayoutParams(WC,WC);
		submit_btn.setLayoutParams(submit_btn_lp);
		submit_btn.setText("投稿");
		this.addView(submit_btn);
	}
	
	public Button getBackBtn(){
		return back_btn;
	}
	public ImageView getImage(){
		return image;
	}
	public EditText getBody(){
		return body;
	}
	
	public Button getSubmitBtn(){
		return submit_btn;
	}
	/**
	 * Null when photoNo was 0 or when the one-argument constructor was used, since no task is
	 * created in either case.
	 */
	public SetImageAsyncTask getAsyncTask(){
		return setImageAsyncTask;
	}
}
