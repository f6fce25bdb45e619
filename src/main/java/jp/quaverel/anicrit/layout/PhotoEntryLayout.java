/*
 * Builds a vertical form for registering a photo. It has a header with back and register buttons,
 * an image preview that takes the leftover height, and title and comment text fields. Callers
 * place the picture with setBmp or setImageUri, read the typed text through getTitle and
 * getComment, and reach the two buttons by their getters. No click listeners are attached here.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class PhotoEntryLayout extends LinearLayout {
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	private Button back_btn;
	private Tools tools = Tools.getInstance();
	private ImageView image;
	private Button entry_btn;
	private EditText image_title;
	private EditText image_comment;

	public PhotoEntryLayout(Context context, Point p) {
		super(context);
		tools.setContext(context);
		
		// このレイアウトの設定
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// ヘッダーの配置
		Header header = new Header(context, "写真の登録",p);
		// 戻るボタンの生成
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		back_btn.setId(Config.BUTTON_BACK);
		// ヘッダーに追加
		header.setLeftBtn(back_btn);

		// 登録ボタンの生成
		entry_btn = new Button(context);
		entry_btn.setBackgroundResource(R.drawable.entry_btn);
		LinearLayout.LayoutParams entry_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		entry_btn.setLayoutParams(entry_btn_lp);
		entry_btn.setId(Config.BUTTON_PHOTO_ENTRY);
		// ヘッダーに追加
		header.setRightBtn(entry_btn);
		addView(header);
		
		//写真の配置
		image = new ImageView(context);
		// A bundled sample picture shows until setBmp or setImageUri replaces it.
		image.setImageResource(R.drawable.photo_sample);
		// Height 0 with weight 1 makes the preview fill the height left below the header and above
		// the title and comment.
		LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(MP, 0);
		image_lp.weight = 1;
		image_lp.setMargins(tools.d2p(5), tools.d2p(5), tools.d2p(5), 0);
		image.setLayoutParams(image_lp);
		addView(image);
		
		//タイトル入力補助の生成
		image_title = new EditText(context);
		// Both text fields have a fixed width of d2p(300) rather than matching the parent. The
		// layout's horizontal centring places them in the middle.
		LinearLayout.LayoutParams image_title_lp = new LinearLayout.LayoutParams(tools.d2p(300), WC);
		image_title_lp.setMargins(tools.d2p(5), tools.d2p(10), tools.d2p(5), 0);
		image_title.setLayoutParams(image_title_lp);
		image_title.setHint(R.string.photo_entry_title_hint);
		addView(image_title);
		
		//説明文入力補助の生成
		image_comment = new EditText(context);
		LinearLayout.LayoutParams image_comment_lp = new LinearLayout.LayoutParams(tools.d2p(300), WC);
		image_comment_lp.setMargins(tools.d2p(5), tools.d2p(10), tools.d2p(5), 0);
		image_comment.setLayoutParams(image_comment_lp);
		image_comment.setHint(R.string.photo_entry_comment_hint);
		addView(image_comment);
	}

	/**
	 * 画像のセット
	 */
	public void setBmp(Bitmap bmp){
		// Either setter replaces the preview, so the one called last wins.
		image.setImageBitmap(bmp);
	}
	/**
	 * 画像のセット
	 */
	public void setImageUri(Uri uri){
		// ImageView decodes the URI itself, on the thread that calls this method.
		image.setImageURI(uri);
	}
	
	/**
	 * 戻るボタンのゲッター
	 */
	public Button getBackBtn() {
		return back_btn;
	}

	/**
	 * 登録ボタンのゲッター
	 */
	public Button getEntryBtn() {
		return entry_btn;
	}
	
	/**
	 * タイトルのゲッター
	 */
	public String getTitle(){
		// Returns the field's current text, which is an empty string rather than null when nothing
		// was typed.
		return image_title.getText().toString();
	}
	
	/**
	 * コメントのゲッター
	 */
	public String getComment(){
		// Follows the same rule as getTitle: blank input gives an empty string.
		return image_comment.getText().toString();
	}

}
