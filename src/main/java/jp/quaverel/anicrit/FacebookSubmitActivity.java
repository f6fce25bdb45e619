/*
 * Share screen that gathers a subject and text from the starting intent into an editable body and,
 * on submit, hands that body and an optional image to the Facebook app through ACTION_SEND.
 * onCreate reads the image from the integer extra image_id, where 0 means none, and keeps it so
 * that onClick can attach it later. The layout built in onCreate owns the two buttons and an async
 * task, which onDestroy cancels before the view is released.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;

import jp.quaverel.anicrit.layout.FacebookSubmitLayout;
import jp.quaverel.anicrit.tools.Tools;

/**
 * Facebook投稿画面<br>
 * 件名・本文と画像を Facebook へ渡す
 */
public class FacebookSubmitActivity extends Activity implements View.OnClickListener {

	private Tools tools = Tools.getInstance();

	private FacebookSubmitLayout layout;

	/** 画像ID（0 は画像なし） */
	private int image_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// A missing extra also yields 0, so the share falls back to plain text.
		image_id = intent.getIntExtra("image_id", 0);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = tools.getDisplaySize(display);
		layout = new FacebookSubmitLayout(this, image_id, size);

		// 件名と本文を投稿文字列に設定
		String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Subject and text are joined by one newline only when both are non-empty: "A" and "B"
		// give "A\nB", and a null or empty subject gives just "B".
		StringBuilder body = new StringBuilder();
		if (subject != null && subject.length() > 0) {
			body.append(subject);
		}
		if (text != null && text.length() > 0) {
			if (body.length() > 0) {
				body.append("\n");
			}
			body.append(text);
		}
		layout.getBody().setText(body.toString());

		layout.getBackBtn().setOnClickListener(this);
		layout.getSubmitBtn().setOnClickListener(this);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == layout.getBackBtn()) {
			finish();
		} else if (v == layout.getSubmitBtn()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The package restriction sends the intent only to that app; if no activity there
			// handles it, startActivity throws ActivityNotFoundException.
			intent.setPackage("com.facebook.katana");
			intent.putExtra(Intent.EXTRA_TEXT, layout.getBody().getText().toString());
			if (image_id != 0) {
				String id = Integer.toString(image_id);
				// The image is first looked up by its id string; when no URI exists yet, it is
				// copied to external storage and looked up a second time, so the attached URI
				// comes from that copy.
				Uri uri = tools.getImageUri(this, id);
				if (uri == null) {
					tools.copyImageToExtStorage(this, id);
					uri = tools.getImageUri(this, id);
				}
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} else {
				intent.setType("text/plain");
			}
			startActivity(intent);
			// The screen closes right after the hand-off, whether or not the share is then
			// completed.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Only a task the layout actually created is cancelled, with interruption of its thread.
		if (layout.getAsyncTask() != null) {
			layout.getAsyncTask().cancel(true);
		}
		layout.getBackBtn().setOnClickListener(null);
		layout.getSubmitBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
