/*
 * Lists the user's images from the shared AnicritDatas store in a pager with radio buttons for
 * paging, and returns a chosen image id to the caller. Thumbnails come from ImageCache when
 * present; each missing one is loaded by its own SetImageAsyncTask, and these tasks are cancelled
 * before the screen ends. Tapping a thumbnail returns its view id as "image_id". The take-photo
 * button offers the camera or the gallery, and either result goes on to PhotoEntryActivity, whose
 * RESULT_OK is passed back. imageUri keeps the camera's target file across recreation through
 * onSaveInstanceState.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;

import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.ImagesItem;
import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.PhotoSelectLayout;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class PhotoSelectActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{
	private PhotoSelectLayout layout;
	private ImagesItem images_item;
	private ArrayList<ImagesListItem> image_list;
	private Tools tools=Tools.getInstance();
	private AnicritDatas datas=AnicritDatas.getInstance();
	private int photo_current=0;
	private Uri imageUri;
	/**
	 * Sized to the image count, but only the first task_num slots are filled; the rest stay null,
	 * which is why every loop checks for null.
	 */
	private SetImageAsyncTask[] setImageSelectAsyncTask;
	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// the camera's file, when the screen was recreated while the camera ran
		if(savedInstanceState != null){
			imageUri = savedInstanceState.getParcelable("imageUri");
		}

		sharedPref=tools.getSharedPreferences(this);

		datas = AnicritDatas.getInstance();
		images_item=datas.getImages();

		image_list=images_item.getImageItem();

		Display disp=getWindowManager().getDefaultDisplay();
		Point size=tools.getDisplaySize(disp);

		// The code treats each image view's id as the image id, both for the cache key and for the
		// returned "image_id".
		layout=new PhotoSelectLayout(this,image_list,size);

		layout.getPager().setOnPageChangeListener(this);
		layout.getRadio().setOnCheckedChangeListener(this);

		layout.getBackBtn().setOnClickListener(this);
		layout.getTakePhotoBtn().setOnClickListener(this);

		int task_num=0;
		setImageSelectAsyncTask=new SetImageAsyncTask[datas.getImages().getImageItem().size()];
		ImageCache imageCache=ImageCache.getInstance();

		for(int i=0;i<datas.getImages().getImageItem().size();i++){
			// Cache keys are image ids as decimal strings.
			if(imageCache.getImage(Integer.toString(layout.getImages()[i].getId()))==null){
				setImageSelectAsyncTask[task_num]=new SetImageAsyncTask(this, layout.getImages()[i].getId(), layout.getImages()[i], true);
				setImageSelectAsyncTask[task_num].execute("Param1");
				task_num++;
			}else{
				layout.getImages()[i].setImageBitmap(imageCache.getImage(Integer.toString(layout.getImages()[i].getId())));
			}
			layout.getImages()[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					Bundle  bundle = new Bundle();

					bundle.putInt("image_id", v.getId());
					data.putExtras(bundle);

					// Pending thumbnail loads are cancelled before the screen finishes.
					for(int i=0;i<setImageSelectAsyncTask.length;i++){
						if(setImageSelectAsyncTask[i]!=null){
							setImageSelectAsyncTask[i].cancel(true);
						}
					}

					setResult(RESULT_OK,data);
					finish();
				}
			});

		}


		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case Config.BUTTON_BACK:
			finish();
			break;
		case Config.BUTTON_PHOTO_TAKE:
			//ダイアログ表示
			final String str_items[] = { "カメラで撮影", "ギャラリーから選択", "キャンセル" };

			new AlertDialog.Builder(this)
			.setTitle("選択")
			.setItems(str_items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					//撮影を選択した時
					File fOut,pathExternalPublicDir;
					String filename;
					pathExternalPublicDir
						= Environment.
						getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// The camera is told through EXTRA_OUTPUT to write to this file, so the
					// returned data may carry no Uri; imageUri is kept as the fallback.
					filename =  System.currentTimeMillis() + ".jpg";
					fOut = new File(pathExternalPublicDir, filename);
					imageUri=Uri.fromFile(fOut);


					Intent takepictureIntent = new Intent();
					takepictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//IMAGE_CAPTURE
					takepictureIntent.addCategory(Intent.CATEGORY_DEFAULT);
					takepictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(takepictureIntent, Config.INTENT_CAPTURE_IMAGE);

					break;
				case 1:
					//ギャラリーから選択を選択した時
					Intent pickupGalleryIntent = new Intent();
					// ACTION_GET_CONTENT returns a content Uri, which onActivityResult resolves to
					// a file path.
					pickupGalleryIntent.setType("image/*");
					pickupGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(pickupGalleryIntent,Config.INTENT_CODE_GALLERY);

					break;
				case 2:
					//キャンセルを選択した時
					break;

				default:

				}
				}
			}).show();
		default :
			// Finds the item whose id equals the tapped view's id and opens its detail screen; the
			// break leaves only the loop.
			for(int i=0;i<image_list.size();i++){
				ImagesListItem item=image_list.get(i);
				if(item.getImageId()==v.getId()){
					Intent intent = new Intent(this, PhotoDetailActivity.class);
					intent.putExtra("data", item);
					startActivityForResult(intent,Config.FUNC_DETAIL_PHOTO);
					break;
				}

			}


			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so the camera's target Uri survives if the activity is recreated while the camera
		// runs.
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case Config.INTENT_CAPTURE_IMAGE:
			switch (resultCode){
			case RESULT_OK:
				Intent uploadPictureIntent = new Intent(this, PhotoEntryActivity.class);
				Uri uri;
				// The Uri is chosen in order: from the returned data, else the saved imageUri,
				// else a new time-based DCIM path.
				if (data != null && data.getData() != null) {
					Log.e("check", "data :" +  data.getData());
					uri =  data.getData();
				} else if (imageUri != null) {
					Log.e("check", "Uri : " + imageUri);
					uri = imageUri;
				} else {
					File fOut, pathExternalPublicDir;
					String filename;
					pathExternalPublicDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					filename = System.currentTimeMillis() + ".jpg";
					fOut = new File(pathExternalPublicDir, filename);
					uri = Uri.fromFile(fOut);
				}
				// "1" makes PhotoEntryActivity delete the shot file once it has made its own copy.
				uploadPictureIntent.putExtra("type", "1");
				//選択された画像のURIを登録画面へ
				uploadPictureIntent.setData(uri);
				startActivityForResult(uploadPictureIntent,Config.FUNC_ADD_PHOTO);

			break;
			default:
			}
			break;
		// No result code is checked; a cancelled pick gives null data, and the resulting exception
		// is caught and printed, so nothing opens.
		case Config.INTENT_CODE_GALLERY:
			Intent entryIntent=new Intent(this, PhotoEntryActivity.class);
			Cursor c = null;
			try
			{
				// 画像を読み込みたい場合
				ContentResolver cr = getContentResolver();
				// The DATA column holds the file path; the first row's column 0 is turned into a
				// file Uri.
				String[] columns = {MediaStore.Images.Media.DATA};

				c = cr.query(data.getData(), columns,
				null, null, null);
				c.moveToFirst();

				Uri uri=Uri.fromFile(new File(c.getString(0)));
				// "2" makes PhotoEntryActivity keep the gallery original.
				entryIntent.putExtra("type", "2");
				//選択された画像のURIを登録画面へ
				entryIntent.setData(uri);
				startActivityForResult(entryIntent,Config.FUNC_ADD_PHOTO);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The cursor is closed whether or not the query succeeded.
				if(c != null){
					c.close();
				}
			}


			break;
		case Config.FUNC_ADD_PHOTO:
			switch(resultCode){
				case RESULT_OK:
					// The id that PhotoEntryActivity's endProc put into its result.
					int image_id=data.getIntExtra("image_id", 0);
					Intent intent=new Intent();

					Bundle  bundle = new Bundle();
					bundle.putInt("image_id", image_id);
					//画像の追加
					intent.putExtras(bundle);

					for(int i=0;i<setImageSelectAsyncTask.length;i++){
						if(setImageSelectAsyncTask[i]!=null){
							setImageSelectAsyncTask[i].cancel(true);
						}
					}

					setResult(RESULT_OK,data);
					finish();
				break;
			}
			break;


		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int position) {
		Log.e("check", "checkedChange");
		// Radio ids run one above page indexes, so checked id 1 shows page 0.
		layout.getPager().setCurrentItem(position-1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.e("check", "checkScrollStateChange");
	    // Once a swipe is settling, the stored index and the checked radio are synced to the
	    // target page, which is again offset by one.
	    if(state == ViewPager.SCROLL_STATE_SETTLING){ //最終位置へ移動中
	    	photo_current=layout.getPager().getCurrentItem();//現在のviewpositionを取得
	    	layout.getRadio().check(layout.getPager().getCurrentItem()+1);//ラジオボタンのチェックの変更
        }
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	protected void onDestroy() {
		Log.e(getClass().getName(), "onDestroy");
		layout.getPager().setAdapter(null);
		layout.getPager().setOnPageChangeListener(this);
		layout.getRadio().setOnCheckedChangeListener(this);

		layout.getTakePhotoBtn().setOnClickListener(this);

		ImageCache.getInstance();

		// Loads still running are cancelled so they stop working for this screen.
		for(int i=0;i<setImageSelectAsyncTask.length;i++){
			if(setImageSelectAsyncTask[i]!=null){
				setImageSelectAsyncTask[i].cancel(true);
			}
		}

		// Listeners are cleared before cleanupView, so the views stop referring to this activity.
		layout.getPager().setOnPageChangeListener(null);
		layout.getRadio().setOnCheckedChangeListener(null);

		layout.getBackBtn().setOnClickListener(null);
		layout.getTakePhotoBtn().setOnClickListener(null);


		//レイアウトの解放
		Tools.cleanupView(layout);
		super.onDestroy();
	}

}
