/*
 * Prepares one photo for upload. It reads a file path from the intent data, rotates the image
 * through Tools.rotateImage, and writes a full-quality JPEG copy into the public DCIM folder under
 * a millisecond-timestamp name, which from then on is imagePath. The layout previews the bitmap
 * and collects a title and comment. The entry button sends these with the stored token to
 * AddPhotoAsyncTask. endProc returns the id of the last image in the shared AnicritDatas list, and
 * onDestroy deletes the file at imagePath and recycles the bitmap.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.ImageItem;
import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.asynctask.AddPhotoAsyncTask;
import jp.quaverel.anicrit.layout.PhotoEntryLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class PhotoEntryActivity extends Activity implements View.OnClickListener{
	private PhotoEntryLayout layout;
	private Tools tools=Tools.getInstance();
	private String imagePath;
	private Bitmap bmp=null;
	private SharedPreferences sharedPref;
	/**
	 * "1" for a camera shot and "2" for a gallery pick, as set by PhotoSelectActivity.
	 */
	private String type;//delete_flag

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		sharedPref=tools.getSharedPreferences(this);

		Intent intent = getIntent();

		String filename=null;
		try{
			imagePath=intent.getData().getPath();
			type=intent.getStringExtra("type");

			bmp=tools.rotateImage(imagePath,false);

			File pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			// The timestamp name gives each copy a distinct file in DCIM.
			filename = pathExternalPublicDir.getPath()+"/"+System.currentTimeMillis()+".jpg";
			FileOutputStream out = new FileOutputStream(filename);
			//圧縮(３つめの引数は0～100)
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if(type.equals("1")){//写真を直接撮った場所の一時ファイルを消す
				File del_file=new File(imagePath);
				del_file.delete();
			}

			// From here imagePath names the DCIM copy, so the upload and onDestroy use the copy
			// rather than the source.
			imagePath=filename;
			out.flush();
			out.close();
		}
		//OutOfMemoryErrorが起きた時
		catch(OutOfMemoryError oom){
			// filename is non-null only once the copy's name was built, so a partly written copy
			// is removed.
			if(filename!=null){
				File file= new File(filename);
				if(file.exists()){
					file.delete();
				}
			}
			File image_file= new File(imagePath);
			// a gallery original is kept, as on success
			if(type.equals("1") && image_file.exists()){
				image_file.delete();
			}
			Toast.makeText(this, "写真の保存に失敗しました。再度撮影してください。", Toast.LENGTH_LONG).show();
			// RESULT_CANCELED tells the caller nothing was added; finish only schedules closing,
			// so the rest of onCreate still runs.
			setResult(RESULT_CANCELED);
			finish();
			oom.printStackTrace();
		}
		catch (Exception e) {
			if(filename!=null){
				File file= new File(filename);
				if(file.exists()){
					file.delete();
				}
			}
			File image_file= new File(imagePath);
			// a gallery original is kept, as on success
			if(type.equals("1") && image_file.exists()){
				image_file.delete();
			}
			Toast.makeText(this, "写真の保存に失敗しました。再度撮影してください。", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			e.printStackTrace();
		}

		Display disp=getWindowManager().getDefaultDisplay();
		Point size=tools.getDisplaySize(disp);

		layout=new PhotoEntryLayout(this,size);
		layout.setBmp(bmp);
		//ボタンクリック時のリスナー登録
		layout.getBackBtn().setOnClickListener(this);
		layout.getEntryBtn().setOnClickListener(this);


		setContentView(layout);



	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case Config.BUTTON_BACK:
			//戻るボタンが押された時
			finish();
			break;
		case Config.BUTTON_PHOTO_ENTRY:
			//登録ボタンが押された時
			ImageItem image_item=new ImageItem();

			image_item.setToken(sharedPref.getString("token", ""));
			// The DCIM copy, not the original picked or shot file.
			image_item.setFileName(imagePath);
			image_item.setTitle(layout.getTitle());
			image_item.setComment(layout.getComment());

			new AddPhotoAsyncTask(this, this, image_item).execute("Params...");

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		}
	}

	public void endProc(){
		Intent intent = new Intent();

		Bundle  bundle = new Bundle();
		AnicritDatas datas=AnicritDatas.getInstance();
		// Takes the last entry of the shared image list as the new image's id; the list must not
		// be empty, or get throws.
		int imageId=datas.getImages().getImageItem().get(datas.getImages().getImageItem().size()-1).getImageId();
		//画像の追加
		bundle.putInt("image_id", imageId);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onDestroy(){

		// The DCIM copy is deleted however the screen ends, whether after upload or on back.
		File file= new File(imagePath);
		file.delete();

		//ピットマップを解放
		if(bmp!=null){
			// recycle frees the pixel memory; nulling the field prevents a second recycle.
			bmp.recycle();
			bmp=null;
		}

		layout.getBackBtn().setOnClickListener(null);
		layout.getEntryBtn().setOnClickListener(null);

		//レイアウトの解放
		Tools.cleanupView(layout);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();//なるべく使いたくないAPI・・・
		// System.gc is only a request; the runtime may ignore it.
		System.gc();//使用していないメモリを解放
	}

}
