/*
 * Shows a pager of images passed in through the launching intent's "data" and "page_num" extras,
 * and routes each button tap by view id to an action on the page currently shown. Each action
 * finds its image the same way: it indexes the layout's page array with the pager's current item
 * and uses that page's image view id as the image id. Delete hands that id and the stored token to
 * DeletePhotoAsyncTask. Background, save and mail work locally through Tools and shared
 * preferences. endProc closes with RESULT_OK, while a successful INQUIRY_DELETE_PHOTO result
 * closes with 99.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import jp.quaverel.anicrit.apiitems.ImageItem;
import jp.quaverel.anicrit.apiitems.ImagesItem;
import jp.quaverel.anicrit.asynctask.DeletePhotoAsyncTask;
import jp.quaverel.anicrit.layout.PhotoDetailLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class PhotoDetailActivity extends Activity implements View.OnClickListener{
	private PhotoDetailLayout layout;
	private ImagesItem list;
	private Tools tools=Tools.getInstance();
	/**
	 * Index of the page to open first, read from "page_num" and handed to the layout.
	 */
	private int current_page;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPref=tools.getSharedPreferences(this);
		Intent intent=getIntent();
		Bundle extras=intent.getExtras();
		// The caller must supply extras, because get is called on the bundle without a null check.
		list=(ImagesItem)extras.get("data");
		current_page=extras.getInt("page_num");

		Display disp=getWindowManager().getDefaultDisplay();
		Point size=tools.getDisplaySize(disp);
		layout=new PhotoDetailLayout(this, list, current_page,size);

		// Each button is matched in onClick by its view id against a Config constant, so a new
		// button needs both a listener here and a case there.
		layout.getBackBtn().setOnClickListener(this);
		layout.getDeleteBtn().setOnClickListener(this);
		layout.getTopsetBtn().setOnClickListener(this);
		layout.getFacebookBtn().setOnClickListener(this);
		layout.getMailBtn().setOnClickListener(this);
		layout.getCommentBtn().setOnClickListener(this);
		layout.getTakePhotoBtn().setOnClickListener(this);

		setContentView(layout);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override 
	protected void onResume() { 
	 super.onResume();

	}

	@Override 
	protected void onPause() { 
	 super.onPause();

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case Config.BUTTON_BACK:
			//戻るボタンが押された時
			finish();
			break;
		case Config.BUTTON_PHOTO_TAKE:
			int res;
			// The current image id is passed as a decimal string; the result code picks the toast:
			// 0 saved, 1 already saved, 9 failed, and any other code shows nothing.
			res=tools.copyImageToExtStorage(this, Integer.toString(layout.getPage()[layout.getViewPager().getCurrentItem()].getImageView().getId()));
			if(res==0){
				Toast.makeText(this, "ＳＤカードへ保存しました。", Toast.LENGTH_LONG).show();
			}
			else if(res==1){
				Toast.makeText(this, "すでにＳＤカードに保存されています。", Toast.LENGTH_LONG).show();
			}
			else if(res==9){
				Toast.makeText(this, "正常に保存されませんでした。再度保存を行うか、管理者にお問い合わせください。", Toast.LENGTH_LONG).show();
			}
			break;

		case Config.BUTTON_PHOTO_DELETE:
			//削除ボタンが押された時
			ImageItem image_item=new ImageItem();

			// An empty token is sent if none is stored.
			image_item.setToken(sharedPref.getString("token", ""));
			image_item.setImageId(layout.getPage()
					[layout.getViewPager().getCurrentItem()].getImageView().getId());

			// The request code matches the case handled in onActivityResult.
			new DeletePhotoAsyncTask(this, this, image_item, Config.INQUIRY_DELETE_PHOTO).execute("Param1");
			break;

		case Config.BUTTON_PHOTO_DETAIL_TOPSET:
			//表示中の画像を背景に設定
			try{
				// The file name joins user_sex (default 0) and user_id (default empty) so each
				// user has their own background; for example sex 1 and id "42" give
				// "142_anicrit_bg", and the two preference keys below become "142_top_bg" and
				// "142_topsetUse".
				String img_path=tools.getImagePath(this,sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id","")+ "_anicrit_bg");

				File bg_file = new File(img_path);
				FileOutputStream out = new FileOutputStream(bg_file);

				// The cast assumes the page holds a BitmapDrawable; anything else throws and ends
				// in the catch below.
				BitmapDrawable img_bmp = (BitmapDrawable)layout.getPage()
						[layout.getViewPager().getCurrentItem()].getImageView().getDrawable();
				Bitmap bg_bitmap=img_bmp.getBitmap();

				//圧縮(３つめの引数は0～100)
				bg_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();

				SharedPreferences.Editor editor = sharedPref.edit();
      			editor.putString(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id","")+ "_top_bg", img_path);
      			editor.putBoolean(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id","")+ "_topsetUse",true);
      			// commit writes synchronously, so the path and the flag are stored before the
      			// toast appears.
      			editor.commit();

      			Toast.makeText(this, "背景に設定しました", Toast.LENGTH_LONG).show();

			}catch(Exception e){
				// Any failure is only logged: no toast is shown, and the preferences keep their
				// old values if the failure comes before commit.
				Log.e("Error", "" + e.toString());
			}
			break;
		case Config.BUTTON_ALBUM_FACEBOOK:
			Intent intentFacebook=new Intent(this, FacebookSubmitActivity.class);
			intentFacebook.putExtra(Intent.EXTRA_SUBJECT, "");
			intentFacebook.putExtra(Intent.EXTRA_TEXT, "");

			// An id of 0 is treated as no image, so FacebookSubmitActivity then gets no "image_id"
			// extra.
			if(layout.getPage()[layout.getViewPager().getCurrentItem()].getImageView().getId()!=0){
				intentFacebook.putExtra("image_id", layout.getPage()
						[layout.getViewPager().getCurrentItem()].getImageView().getId());
			}

			startActivity(intentFacebook);
			break;
		case Config.BUTTON_ALBUM_MAIL:
			Intent intentMail=new Intent();
			intentMail.setAction(Intent.ACTION_SENDTO);
			intentMail.setData(Uri.parse("mailto:"));

			intentMail.putExtra(Intent.EXTRA_SUBJECT, "");
			intentMail.putExtra(Intent.EXTRA_TEXT, "");


			// If Tools has no Uri for the image yet, the image is first copied to external storage
			// and the Uri is asked for again.
			if(tools.getImageUri(this, Integer.toString(layout.getPage()
					[layout.getViewPager().getCurrentItem()].getImageView().getId()))!=null){
				intentMail.putExtra(Intent.EXTRA_STREAM,tools.getImageUri(this, Integer.toString(layout.getPage()
					[layout.getViewPager().getCurrentItem()].getImageView().getId())));
			}
			else{
				tools.copyImageToExtStorage(this, Integer.toString(layout.getPage()
						[layout.getViewPager().getCurrentItem()].getImageView().getId()));
				intentMail.putExtra(Intent.EXTRA_STREAM,tools.getImageUri(this, Integer.toString(layout.getPage()
						[layout.getViewPager().getCurrentItem()].getImageView().getId())));
			}

			startActivity(intentMail);
			break;
		case Config.BUTTON_ALBUM_COMMENT:
			// Opens a messaging app with no recipient and nothing attached.
			Intent intentSms = new Intent(Intent.ACTION_SENDTO);
			intentSms.setData(Uri.parse("smsto:"));
			startActivity(intentSms);
			break;
		default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){

		case Config.INQUIRY_DELETE_PHOTO:
			switch (resultCode){
			case RESULT_OK:
				// 99 is a custom result code that tells the caller the image was deleted, as
				// distinct from RESULT_OK.
				setResult(99);
				finish();
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onDestroy(){
		// The adapter and listeners are detached before cleanupView, so the pager and buttons stop
		// referring to this activity.
		layout.getViewPager().setAdapter(null);
		layout.getBackBtn().setOnClickListener(null);
		layout.getDeleteBtn().setOnClickListener(null);
		layout.getTopsetBtn().setOnClickListener(null);
		layout.getFacebookBtn().setOnClickListener(null);
		layout.getMailBtn().setOnClickListener(null);
		layout.getCommentBtn().setOnClickListener(null);
		layout.getTakePhotoBtn().setOnClickListener(null);

		Tools.cleanupView(layout);
		super.onDestroy();
	}

	public void endProc(){
		setResult(RESULT_OK);
		finish();
	}
}
