/*
 * Shows the user's photos as paged thumbnail grids and, on a second screen, album pages with seven
 * image slots and a comment each, switching between them by replacing the content view and
 * recording the choice in DISPLAY. Data comes from the AnicritDatas singleton, and images come
 * from ImageCache or from SetImageAsyncTask loads that are kept in arrays so they can be cancelled
 * when the screen changes, stops or is destroyed. An album page is saved by reading each slot
 * box's view id, which holds its image id, together with the comment text into an AlbumsListItem
 * and passing it to EditAlbumAsyncTask. New photos come from the camera or the gallery and go
 * through PhotoEntryActivity, and the results handled in onActivityResult either rebuild the photo
 * list or update one album slot.
 */
package jp.quaverel.anicrit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;

import jp.quaverel.anicrit.apiitems.AlbumsItem;
import jp.quaverel.anicrit.apiitems.AlbumsListItem;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.ImagesItem;
import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.asynctask.EditAlbumAsyncTask;
import jp.quaverel.anicrit.asynctask.EditAlbumImageAsyncTask;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.PhotoAlbumLayout;
import jp.quaverel.anicrit.layout.PhotoListLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

/**
 * 写真リスト画面アクティビティ
 */
@SuppressLint("NewApi")
public class PhotoListActivity extends Activity implements OnClickListener,OnCheckedChangeListener,OnPageChangeListener{

	/**
	 * Photo list view; ListRefresh replaces it with a new instance, so its listeners are attached
	 * again there each time.
	 */
	private PhotoListLayout layout;
	/**
	 * Passed whole to PhotoDetailActivity; image_list below is its item list.
	 */
	private ImagesItem images_item;
	/**
	 * Searched by image id when a thumbnail is clicked.
	 */
	private ArrayList<ImagesListItem> image_list;
	/**
	 * Fills the album pages; setEditEnd reloads it from AnicritDatas.
	 */
	private ArrayList<AlbumsListItem> album_list;

	/**
	 * Thumbnail loads created by setPhotoData, with one slot per image view but filled from the
	 * front only for images missing from the cache.
	 */
	private SetImageAsyncTask[] setImageAsyncTask;
	/**
	 * Loads per album row and slot, allocated in setAlbumData; it stays null until then, which is
	 * why onStop and onDestroy check it.
	 */
	private SetImageAsyncTask[][] setImageAlbumAsyncTask;

    /* アルバム系 追記 begin */
    private GestureDetector mGestureDetector;
	/**
	 * Album screen; setEditEnd builds a new one each time the album screen is opened.
	 */
	private PhotoAlbumLayout album_layout;

	private final int DISP_PHOTO = 0;
	private final int DISP_ALBUM = 1;
	/**
	 * Holds DISP_PHOTO or DISP_ALBUM and decides what onStart reloads, what onStop saves and which
	 * pager the radio and page callbacks drive.
	 */
	private int DISPLAY;

	private final int MODE_VIEW = 0;
	private final int MODE_EDIT = 1;

	/**
	 * MODE_VIEW or MODE_EDIT for each album page, indexed by album pager position; BUTTON_BACK
	 * asks for confirmation when the current page is in MODE_EDIT.
	 */
	private int[] mode;

	/**
	 * Display size from Tools, passed to every layout built here.
	 */
	private Point p;

	/**
	 * Albums that save operations write into, indexed by album pager position; it is fetched again
	 * from AnicritDatas before single-slot edits.
	 */
	private ArrayList<AlbumsListItem> edit_album_list;

	/**
	 * The slot box and its ImageView chosen by the latest click or touch; onActivityResult and the
	 * long-press dialog write the new image into them, while selectImagePos holds the slot index 0
	 * to 6.
	 */
	private ImageView selectImageView;
	private FrameLayout selectImageBox;

	private Context context;

    private Tools tools = Tools.getInstance();

    /* アルバム系 追記 end */

	private int selectImagePos = 0;
	/**
	 * When false, the next onStart skips setAlbumData once and sets this back to true, so the
	 * album page is not redrawn from the stored list right after a slot change.
	 */
	private boolean albumStartSetFlg = true;

	/**
	 * Last settled page of each pager: photo_current restores the page after ListRefresh, and
	 * album_current is both the page saved when the album pager settles elsewhere and the page
	 * setEditEnd opens at.
	 */
	private int photo_current = 0;
	private int album_current = 0;

	private AlbumsItem albums_item;

	/**
	 * Shared data singleton; it is fetched again before each reload so that changes made by other
	 * screens are seen.
	 */
	private AnicritDatas datas = AnicritDatas.getInstance();

	// 全画面共通変数
	private Uri imageUri;

    /**
     * Builds both screens once, wires their buttons, pagers and radio groups to this activity, and
     * shows the photo list first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // Window features can only be requested before any content is set, so this has to come
            // before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            context = this;
            // the camera's file, when the screen was recreated while the camera ran
            if(savedInstanceState != null){
            	// Restores the camera output Uri, so a capture result can still be matched to its
            	// file after the activity has been recreated.
            	imageUri = savedInstanceState.getParcelable("imageUri");
            }

            // The detector receives events from the slot touch listeners set in setEditEnd and
            // reports them to mOnGestureListener.
            mGestureDetector = new GestureDetector(this, mOnGestureListener);

            images_item = datas.getImages();
            image_list = images_item.getImageItem();

            albums_item = datas.getAlbums();
            album_list = albums_item.getAlbumItem();
    		// Starts out from the same source as album_list; save operations write into these
    		// items.
    		edit_album_list = albums_item.getAlbumItem();

            /* アルバム系 追記 begin */
            final Display display = getWindowManager().getDefaultDisplay();
            // Screen size that every layout uses to size itself.
            p = tools.getDisplaySize(display);

            // 選択画面の場合
        	DISPLAY = DISP_PHOTO;

    		// Built from the current image list; ListRefresh replaces it whenever the photos
    		// change.
    		layout = new PhotoListLayout(this,image_list,p);

            album_layout = new PhotoAlbumLayout(this,album_list.size(),p);
            /* アルバム系 追記 end */

            layout.getBackBtn().setOnClickListener(this);
            layout.getTakePhotoBtn().setOnClickListener(this);
            layout.getSelectAlbumBtn().setOnClickListener(this);
            layout.getPager().setOnPageChangeListener(this);
            layout.getRadio().setOnCheckedChangeListener(this);

            album_layout.getBackBtn().setOnClickListener(this);
            album_layout.getSelectListBtn().setOnClickListener(this);
            album_layout.getAlbumPager().setOnPageChangeListener(this);
            album_layout.getRadio().setOnCheckedChangeListener(this);

            // One page more than there are albums, capped at five; for example 3 albums give 4 and
            // 7 albums give 5, and this count also sizes mode.
            int albumCount = album_list.size() + 1;
            if(albumCount > 5){
            	albumCount = 5;
            }

            mode = new int[albumCount];
            for(int j=0;j<albumCount;j++){
            	mode[j] = MODE_EDIT;

            	// Every page has seven slots; pos is captured per slot so the click handler knows
            	// which index from 0 to 6 was chosen.
            	for(int i=0;i<7;i++){
        			final int pos = i;
        			album_layout.getImages()[j][i].setOnClickListener(new OnClickListener() {
        				@Override
        				public void onClick(View v) {
        		            selectImagePos = pos;
        		            // A slot is a FrameLayout whose first child is the ImageView that
        		            // receives the picked image.
        		            selectImageBox = (FrameLayout)v;
        					selectImageView = (ImageView)selectImageBox.getChildAt(0);
        			        Intent sdCardView = new Intent(PhotoListActivity.this,PhotoSelectActivity.class);
        			        // The chosen image comes back in onActivityResult under
        			        // FUNC_SELECT_PHOTO.
        			        startActivityForResult(sdCardView,Config.FUNC_SELECT_PHOTO);
        				}

        			});
            	}

            	album_layout.setEditMode(this, j);
            }

	        // The photo list is shown first, which matches DISPLAY being set to DISP_PHOTO above.
	        setContentView(layout);
    }

	/**
	 * クリック時のイベント
	 */
	@Override
	public void onClick(View v) {

		// Fixed buttons are recognised by their Config ids; any other id is taken as the image id
		// that a thumbnail view carries.
		int imageId = v.getId();

		switch(imageId){
		// Before switching to albums, thumbnail loads are cancelled so they stop updating the list
		// that is about to be hidden.
		case Config.BUTTON_PHOTO_ALBUM:
			// アルバム画面へ

			// 非同期処理を停止する
			for(int i=0;i<setImageAsyncTask.length;i++){
				if(setImageAsyncTask[i] != null){
					setImageAsyncTask[i].cancel(true);
				}
			}

			// 表示・モード設定 アルバム
			DISPLAY = DISP_ALBUM;
			// setEditEnd rebuilds the album layout from fresh data and already sets it as content;
			// the next line sets the same layout again.
			setEditEnd();
			setContentView(album_layout);
			break;
		// Offers camera, gallery or cancel; the index of the tapped item picks the branch, and
		// index 2 falls to default and does nothing.
		case Config.BUTTON_PHOTO_TAKE:
			// 写真の追加
		    final String[] str_items = {
		                "カメラで撮影",
		                "ギャラリーから選択",
		                "キャンセル"
		            };

		            new AlertDialog.Builder(this)
		                .setTitle("選択")
		                .setItems(str_items, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {

		                        // 選択されたアイテムのインデックス
		                        switch(which){
		                        case 0:

	                                // 画像除去
	                                Tools.cleanupView(layout);
	                                // Images are released from both layouts before the camera app
	                                // starts.
	                                Tools.cleanupView(album_layout);

	                                // 保存先のフォルダ
	                                File pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

	                                // ファイルに書き出すときの写真名
	                                String pictureNameString = new String(System.currentTimeMillis() + ".jpg");

	                                // The file name is the current time in milliseconds plus
	                                // ".jpg", placed in the public DCIM directory.
	                                File myPicture = new File(pathExternalPublicDir, pictureNameString);

	                                // URIを生成
	                                imageUri = Uri.fromFile(myPicture);

		                            // カメラ立ち上げ
		                            Intent cameraIntent = new Intent();
		                            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		                            cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                            // The Uri is also kept in imageUri and saved in
		                            // onSaveInstanceState, because the camera writes to it and the
		                            // result intent may carry no data.
		                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		                            startActivityForResult(cameraIntent, Config.INTENT_CAPTURE_IMAGE);
		                            break;
		                        case 1:
		                            Intent galleryIntent = new Intent();
		                            // 画像を選択
		                            galleryIntent.setType("image/*");
		                            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		                            startActivityForResult(galleryIntent,Config.INTENT_CODE_GALLERY);
		                            break;
		                        default:
		                        	break;
		                        }
		                    }
		                })
		                .show();
			break;

		// Leaving the album screen: album slot loads are cancelled, then the current page is saved
		// if it belongs to an existing album.
		case Config.BUTTON_PHOTO_LIST:
			// 写真リスト画面へ

			// 非同期処理を停止する
			for(int i=0;i<setImageAlbumAsyncTask.length;i++){
				// Rows hold null entries where a slot was cached or empty; only the tasks that
				// were actually created are cancelled.
				for(int j=0;j<setImageAlbumAsyncTask[i].length;j++){
					if(setImageAlbumAsyncTask[i][j] != null){
						setImageAlbumAsyncTask[i][j].cancel(true);
					}
				}
			}

			// Albumの保存 (pages past the last album have none)
			if(album_layout.getAlbumPager().getCurrentItem() < edit_album_list.size()){
				AlbumsListItem album_item = edit_album_list.get(album_layout.getAlbumPager().getCurrentItem());

				album_item.setComment(album_layout.getAlbumComment()[album_layout.getAlbumPager().getCurrentItem()].getText().toString());

				// Each slot's view id holds its image id (0 when empty, as set in setAlbumData),
				// so the id array is read straight from the views, one entry per slot.
				int[] albumImageId = new int[album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()].length];
				for(int j=0;j<album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()].length;j++){
					albumImageId[j] = album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()][j].getId();
				}

				album_item.setImageId(albumImageId);

				new EditAlbumAsyncTask(this,context,album_item).execute("Param1...");
			}

			// 表示・モード設定 写真リスト
			DISPLAY = DISP_PHOTO;
			// ListRefresh rebuilds the photo list from the latest data and shows it.
			ListRefresh();
	        setContentView(layout);
			break;
		// Back asks for confirmation only when the album pager's current page is in MODE_EDIT; the
		// check uses the album pager even while the photo list is shown.
		case Config.BUTTON_BACK:
			// 戻る
			// 動作状態判定処理

			if(mode[album_layout.getAlbumPager().getCurrentItem()] == MODE_EDIT){
		        // 編集中
		        new AlertDialog.Builder(this)
		        .setMessage("編集が保管されておりません。トップ画面に戻りますか？")
		        .setCancelable(false)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Leaves without saving the album page.
						finish();
					}
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				})
				.show();
			}else{
				finish();
			}

			break;

		// Toggles the current page: from MODE_VIEW it switches the layout to edit mode, otherwise
		// it asks whether to save.
		case Config.BUTTON_ALBUM_EDIT:
			// 編集を開始する

			if(mode[album_layout.getAlbumPager().getCurrentItem()] == MODE_VIEW){
				album_layout.setEditMode(this,album_layout.getAlbumPager().getCurrentItem());
				mode[album_layout.getAlbumPager().getCurrentItem()] = MODE_EDIT;
			}else{

				AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
				saveDialog.setMessage("アルバムを保存します。");
				saveDialog.setCancelable(false);
				saveDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					// Writes the comment and slot ids of the current page, starts
					// EditAlbumAsyncTask, then returns the page to view mode.
					public void onClick(DialogInterface dialog, int which){

						// アルバムを保存し、閲覧モードに戻す。
						AlbumsListItem album_item = edit_album_list.get(album_layout.getAlbumPager().getCurrentItem());

						album_item.setComment(album_layout.getAlbumComment()[album_layout.getAlbumPager().getCurrentItem()].getText().toString());

						int[] albumImageId = new int[album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()].length];
						for(int j=0;j<album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()].length;j++){
							albumImageId[j] = album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()][j].getId();
						}

						album_item.setImageId(albumImageId);

						new EditAlbumAsyncTask(PhotoListActivity.this,context,album_item).execute("Param1...");

						album_layout.setViewMode(context,album_layout.getAlbumPager().getCurrentItem());
						mode[album_layout.getAlbumPager().getCurrentItem()] = MODE_VIEW;
					}
				});
				saveDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				saveDialog.show();

			}
			break;

		// Thumbnail views carry their image's id, so a linear search finds its position; for
		// example, clicking the view of the third image opens PhotoDetailActivity with page_num 2.
		default:
			// 写真クリック
			ImagesListItem item;

			for(int i=0;i<image_list.size();i++){
				item = image_list.get(i);
				if(item.getImageId() == v.getId()){
					// 選択時に詳細に移る
			        Intent nextView = new Intent(PhotoListActivity.this,PhotoDetailActivity.class);
			        nextView.putExtra("data", images_item);
			        nextView.putExtra("page_num", i);
			        startActivityForResult(nextView,Config.FUNC_DETAIL_PHOTO);

					// This break leaves only the search loop.
					break;
				}
			}
			break;
		}
	}

	/**
	 * 画像取得
	 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file Uri across recreation; onCreate reads it back.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Dispatches results by request code: each branch either passes a picked image on to
     * PhotoEntryActivity or refreshes what the returning screen changed.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case Config.INTENT_CAPTURE_IMAGE:
            switch(resultCode) {
            case RESULT_OK:
            	// The photo Uri is taken from the result intent's data first, then from the Uri
            	// stored before the camera was started, and last a fresh time-based DCIM file Uri
            	// is built.
            	Uri photoUri = null;

            	Intent photoIntent = new Intent(this,PhotoEntryActivity.class);

                // 画像が取得できているか
                if(data != null && data.getData() != null){
                       photoUri = data.getData();
                }else if(imageUri != null){
                	photoUri = imageUri;
                }else{
                	// 保存先のフォルダ
                	File pathExternalPublicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

                	// ファイルに書き出すときの写真名
                	String pictureNameString = new String(System.currentTimeMillis() + ".jpg");

                	File myPicture = new File(pathExternalPublicDir, pictureNameString);

                	// URIを生成
                	photoUri = Uri.fromFile(myPicture);
                }

            	// "1" marks a camera photo for PhotoEntryActivity; the gallery branch sends "2".
            	photoIntent.putExtra("type", "1");
            	photoIntent.setData(photoUri);
            	// PhotoEntryActivity's result comes back under FUNC_ADD_PHOTO.
            	startActivityForResult(photoIntent,Config.FUNC_ADD_PHOTO);
            	break;
            default:
            	break;
            }
            break;
        case Config.INTENT_CODE_GALLERY:
        	Intent galleryIntent = new Intent(this,PhotoEntryActivity.class);

        	Cursor cursor = null;
        	// Resolves the content Uri to a file path through the MediaStore DATA column and sends
        	// a file Uri; any failure, such as no result intent or an empty cursor, is printed and
        	// nothing is started.
        	try {
        		ContentResolver resolver = getContentResolver();
        		String[] columns = { Images.Media.DATA };
        		cursor = resolver.query(data.getData(), columns, null, null, null);
        		cursor.moveToFirst();
        		String path = cursor.getString(0);
        		Uri uri = Uri.fromFile(new File(path));
        		galleryIntent.setData(uri);
        		galleryIntent.putExtra("type", "2");
            	startActivityForResult(galleryIntent,Config.FUNC_ADD_PHOTO);
        	} catch(Exception e) {
        		e.printStackTrace();
        	} finally {
        		// The cursor is closed on both the success and the failure path.
        		if(cursor != null) {
        			cursor.close();
        		}
        	}

        	break;

        case Config.FUNC_ADD_PHOTO:
        	switch(resultCode) {
        	case RESULT_OK:

        		// Fetched again so that ListRefresh sees the list with the new photo.
        		datas = AnicritDatas.getInstance();

        		// 画面再読み込み
           		ListRefresh();
        		break;

        	default:
        		break;
        	}
        	break;

        // The detail screen may have changed the photos; RESULT_OK reloads the list in the same
        // way.
        case Config.FUNC_DETAIL_PHOTO:
        	switch(resultCode) {
        	case RESULT_OK:

        		datas = AnicritDatas.getInstance();

        		// 画面再読み込み
           		ListRefresh();
        		break;
        	default:
        		break;
        	}
        	break;
        case Config.FUNC_SELECT_PHOTO:
        	switch(resultCode){
        	case RESULT_OK:
        		// アルバム編集で写真を選択して戻った
            	edit_album_list = datas.getAlbums().getAlbumItem();

        		// Id of the chosen image, or 0 when the extra is missing.
        		int image_id = data.getIntExtra("image_id", 0);

       			// ループ中フラグを使用して再描画しないように調整
                albumStartSetFlg = false;
                // The image id is stored on the slot box so that later whole-page saves, which
                // read getId(), include it.
                selectImageBox.setId(image_id);
                ImageCache imageCache = ImageCache.getInstance();

                // Uses the cached bitmap when there is one, otherwise loads it in the background
                // into the same view.
                if(imageCache.getImage(Integer.toString(image_id)) == null){
   	        		SetImageAsyncTask setSelectImageAlbumAsyncTask
   		    		= new SetImageAsyncTask(this,image_id,selectImageView,true);
   	        		setSelectImageAlbumAsyncTask.execute("Param1");
                }else{
                	selectImageView.setImageBitmap(imageCache.getImage(Integer.toString(image_id)));
                }

        		// Albumの保存
         		AlbumsListItem album_item = edit_album_list.get(album_layout.getAlbumPager().getCurrentItem());

         		album_item.setComment(album_layout.getAlbumComment()[album_layout.getAlbumPager().getCurrentItem()].getText().toString());

         		// Only the changed slot is saved: a one-element id array and selectImagePos go to
         		// EditAlbumImageAsyncTask for the album on the current page, so picking image 42
         		// for slot 3 sends [42] and position 3.
         		int[] albumImageId = new int[1];
         		albumImageId[0] = image_id;

         		album_item.setImageId(albumImageId);

         		new EditAlbumImageAsyncTask(this,context,album_item,selectImagePos).execute("Param1...");

        		break;

        	default:
        		break;
        	}

        	break;
        default:
        	break;
        }
    }

    /**
     * リストをリフレッシュする
     */
    private synchronized void ListRefresh(){

        // Builds a new photo layout from fresh data rather than updating the old one, so every
        // listener is attached again; it then loads images and returns to the last settled page.
        datas = AnicritDatas.getInstance();
    	images_item = datas.getImages();
        image_list = images_item.getImageItem();

    	layout = null;
		layout = new PhotoListLayout(this,image_list,p);
		// リスナーを設定
		layout.getBackBtn().setOnClickListener(this);
		layout.getTakePhotoBtn().setOnClickListener(this);
		layout.getSelectAlbumBtn().setOnClickListener(this);
		layout.getPager().setOnPageChangeListener(this);
		layout.getRadio().setOnCheckedChangeListener(this);

    	setPhotoData();
        layout.getPager().setCurrentItem(photo_current);
        // Radio ids are the page plus one, so page 0 checks id 1.
        layout.getRadio().check(photo_current + 1);

        setContentView(layout);
    }

    /**
     * 再開処理
     */
    @Override
    protected void onStart(){
    	  // Reloads images for the screen that DISPLAY names each time the activity starts; the
    	  // album reload is skipped once after a slot change.
    	  super.onStart();
    	  Log.e(getClass().getName(), "onStart");

  		if(DISPLAY == DISP_PHOTO){
   			setPhotoData();
  		}else{
            if(albumStartSetFlg == true){
            	setAlbumData();
            }else{
                albumStartSetFlg = true;
            }
  		}
   }

    /**
     * 一時停止処理
     */
    @Override
    protected void onStop(){
    	super.onStop();
  	  	Log.e(getClass().getName(), "onStop");

  	  	// 非同期処理を停止する
  	  	int i;
	  	// Pending image loads are cancelled on every stop, and the album on the current page is
	  	// saved while the album screen is shown.
	  	for(i=0;i<setImageAsyncTask.length;i++){
			if(setImageAsyncTask[i] != null){
				setImageAsyncTask[i].cancel(true);
			}
		}
	  	// The album task array exists only after setAlbumData has run.
	  	if(setImageAlbumAsyncTask != null){
		  	for(i=0;i<setImageAlbumAsyncTask.length;i++){
		  		for(int j=0;j<setImageAlbumAsyncTask[i].length;j++){
					if(setImageAlbumAsyncTask[i][j] != null){
						setImageAlbumAsyncTask[i][j].cancel(true);
					}
				}
			}
	  	}

  	  	// Albumの保存 (the album view always has 5 pages, which can be more than the albums)
  	  	if(DISPLAY == DISP_ALBUM && album_layout.getAlbumPager().getCurrentItem() < edit_album_list.size()){
         	AlbumsListItem album_item = edit_album_list.get(album_layout.getAlbumPager().getCurrentItem());

         	album_item.setComment(album_layout.getAlbumComment()[album_layout.getAlbumPager().getCurrentItem()].getText().toString());

         	int[] albumImageId = new int[album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()].length];
         	for(i=0;i<album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()].length;i++){
         		albumImageId[i] = album_layout.getImages()[album_layout.getAlbumPager().getCurrentItem()][i].getId();
         	}

         	album_item.setImageId(albumImageId);

         	new EditAlbumAsyncTask(this,context,album_item).execute("Param1...");
  	  	}
  	  }

    /**
     * 終了処理
     */
    @Override
    public void onDestroy(){

  	  	// バインドを外す
	  	// 非同期処理を停止する
  	  	int i,j;
	  	// All loads are cancelled first, then pager adapters and every listener set here are
	  	// detached and images released through Tools.cleanupView.
	  	for(i=0;i<setImageAsyncTask.length;i++){
			if(setImageAsyncTask[i] != null){
				setImageAsyncTask[i].cancel(true);
			}
		}
	  	if(setImageAlbumAsyncTask != null){
		  	for(i=0;i<setImageAlbumAsyncTask.length;i++){
		  		for(j=0;j<setImageAlbumAsyncTask[i].length;j++){
					if(setImageAlbumAsyncTask[i][j] != null){
						setImageAlbumAsyncTask[i][j].cancel(true);
					}
				}
			}
	  	}

  	  	layout.getPager().setAdapter(null);
  	  	album_layout.getAlbumPager().setAdapter(null);

    	layout.getBackBtn().setOnClickListener(null);
    	layout.getTakePhotoBtn().setOnClickListener(null);
    	layout.getSelectAlbumBtn().setOnClickListener(null);

    	layout.getPager().setOnPageChangeListener(null);
    	layout.getRadio().setOnCheckedChangeListener(null);

    	album_layout.getBackBtn().setOnClickListener(null);
    	album_layout.getSelectListBtn().setOnClickListener(null);

    	album_layout.getAlbumPager().setOnPageChangeListener(null);
    	album_layout.getRadio().setOnCheckedChangeListener(null);

        /* アルバム系 追記 begin */
        int albumCount = album_list.size() + 1;
        // Same page count as in onCreate, capped at five, so slot listeners are cleared on exactly
        // those pages.
        if(albumCount > 5){
        	albumCount = 5;
        }

        for(i=0;i<albumCount;i++){
        	for(j=0;j<7;j++){
    			album_layout.getImages()[i][j].setOnClickListener(null);
        	}
        }
        /* アルバム系 追記 end */

        Tools.cleanupView(layout);
        Tools.cleanupView(album_layout);

    	super.onDestroy();
	}


    /**
     * ViewにPhotoの画像を設定する
     */
    public void setPhotoData(){
    	  // For each thumbnail view, shows the cached bitmap for its view id or starts a load;
    	  // task_num packs started tasks at the front, so with 6 views of which 2 are uncached,
    	  // entries 0 and 1 hold tasks and the rest stay null for the cancel loops to skip.
    	  ImageView[] images = layout.getImages();
          // 取得している写真の数だけ見ていく
  		ImageCache imageCache = ImageCache.getInstance();

  		int task_num = 0;
	    setImageAsyncTask = new SetImageAsyncTask[images.length];

          for(int i=0;i<images.length;i++){

        	  	if(imageCache.getImage(Integer.toString(images[i].getId())) == null){
      	  			setImageAsyncTask[task_num] = new SetImageAsyncTask(this,images[i].getId(),images[i],true);
      	  			setImageAsyncTask[task_num].execute("Param1");
      	  			task_num++;
        	  	}else{
        	  		images[i].setImageBitmap(imageCache.getImage(Integer.toString(images[i].getId())));
        	  	}
        	  	// Each thumbnail leads to the default branch of onClick.
        	  	images[i].setOnClickListener(this);
          }
    }

    /**
     * ViewにAlbumの画像を設定する
     */
    public void setAlbumData(){
  	  	// Fills the seven slots and the comment of each album page from album_list, for at most
  	  	// five albums.
  	  	ImageCache imageCache = ImageCache.getInstance();

  	  	// Rows are sized by the album count in AnicritDatas with 7 columns; Array.newInstance
  	  	// builds the two-dimensional array reflectively.
  	  	int[] dimensions_album={datas.getAlbums().getAlbumItem().size(),7};
  	  	setImageAlbumAsyncTask =
        		(SetImageAsyncTask[][])Array
        		.newInstance(SetImageAsyncTask.class, dimensions_album);

  	  	int albumCount = album_list.size();

  	  	if(albumCount > 5){
  	  		albumCount = 5;
  	  	}

        for(int i=0;i<albumCount;i++){

    	  	// Per-row counter that packs started tasks at the front of that row.
    	  	int album_task_num = 0;

    	  	// 画像を設定
    	  	for(int j=0;j<7;j++){

    	  		FrameLayout album_image_box
      	  			= album_layout.getImages()[i][j];
      	  		ImageView album_image = (ImageView)album_image_box.getChildAt(0);

    	  		// Only positive ids count as images; a null id array or an id of 0 or less leaves
    	  		// the slot with id 0 and the placeholder drawable.
    	  		if(album_list.get(i).getImageId() != null && album_list.get(i).getImageId()[j] > 0){

          	  		// The slot box keeps the image id as its view id, which is what the save
          	  		// operations read back.
          	  		album_image_box.setId(album_list.get(i).getImageId()[j]);

    	  			if(imageCache.getImage(Integer.toString(album_list.get(i).getImageId()[j])) == null){
          	  			setImageAlbumAsyncTask[i][album_task_num]
          	  			                            = new SetImageAsyncTask(this,album_list.get(i).getImageId()[j],album_image,true);
          	  			setImageAlbumAsyncTask[i][album_task_num].execute("Param1");
          	  			album_task_num++;
            	  	}else{
            	  		album_image.setImageBitmap(imageCache.getImage(Integer.toString(album_list.get(i).getImageId()[j])));
            	  	}
      	  		}else{
      	  			album_image_box.setId(0);
    	  			album_image.setImageResource(R.drawable.photoal_noimage_01);
      	  		}
    	  	}

    	  	album_layout.getAlbumComment()[i].setText(album_list.get(i).getComment());
        }
    }

    /**
     * 編集終了時の処理
     */
    public void setEditEnd(){

        // Runs each time the album screen opens: it rebuilds the album layout from the latest
        // album list, fills it, restores the last page, sets mode to MODE_VIEW for five pages and
        // sends slot touches through the gesture detector.
        datas = AnicritDatas.getInstance();
    	album_list = datas.getAlbums().getAlbumItem();
        album_layout = null;
        album_layout = new PhotoAlbumLayout(context,album_list.size(),p);
        album_layout.getBackBtn().setOnClickListener(this);
        album_layout.getAlbumPager().setOnPageChangeListener(this);
        album_layout.getRadio().setOnCheckedChangeListener(this);
        album_layout.getSelectListBtn().setOnClickListener(this);

    	setAlbumData();

        album_layout.getAlbumPager().setCurrentItem(album_current);
        // Album radio ids are the page plus 101, so album_current 2 checks id 103.
        album_layout.getRadio().check(album_current + 101);

        // One entry for each of up to five album pages.
        int albumCount = 5;
        mode = new int[albumCount];

        for(int j=0;j<albumCount;j++){
        	mode[j] = MODE_VIEW;

	        for(int i=0;i<7;i++){

				final int pos = i;
				album_layout.getImages()[j][i].setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
			            // The slot is recorded before the event reaches the detector, so
			            // onSingleTapConfirmed and onLongPress act on this slot.
			            selectImagePos = pos;
			            selectImageBox = (FrameLayout)v;

			            // タッチイベントをジェスチャー検出に渡す
			    		mGestureDetector.onTouchEvent(event);
						// Returning false leaves the event unconsumed.
						return false;
					}
				});

			}

	        album_layout.setEditMode(this, j);
        }
        setContentView(album_layout);
    }

    /**
     * ページャースクロール
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
	@Override
	public void onPageScrollStateChanged(int state) {
		// ページスクロール

		if(state == ViewPager.SCROLL_STATE_SETTLING){
			// Acts when the pager starts settling, reading the pager's current item as the new
			// page.
			if(DISPLAY == DISP_PHOTO){
				photo_current = layout.getPager().getCurrentItem();
				layout.getRadio().check(
						layout.getPager().getCurrentItem() + 1);
			}else if(DISPLAY == DISP_ALBUM){

				// アルバムを保存する (pages past the last album have none)
				if(album_current < edit_album_list.size()){
					// Saves the page being left, which album_current still holds, before
					// album_current moves on; pages past the last album are not saved.
					AlbumsListItem item = edit_album_list.get(album_current);

					item.setComment(album_layout.getAlbumComment()[album_current].getText().toString());

					int[] imageId = new int[album_layout.getImages()[album_current].length];
					for(int j=0;j<album_layout.getImages()[album_current].length;j++){
						imageId[j] = album_layout.getImages()[album_current][j].getId();
					}

					item.setImageId(imageId);
					new EditAlbumAsyncTask(this,context,item).execute("Param1...");
				}

				// The radio check uses the page plus 101, matching onCheckedChanged.
				album_current = album_layout.getAlbumPager().getCurrentItem();
				album_layout.getRadio().check(
						album_layout.getAlbumPager().getCurrentItem() + 101);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * ラジオボタンチェック
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup radio, int checkedId) {
    	// Reverses the radio numbering: photo ids start at 1 and album ids at 101, so checkedId
    	// 103 on the album screen selects page 2.
    	if(DISPLAY == DISP_PHOTO){
			layout.getPager().setCurrentItem(
					checkedId - 1);
    	}else if(DISPLAY == DISP_ALBUM){
			album_layout.getAlbumPager().setCurrentItem(
					checkedId - 101);
    	}
	}

	/**
	 * ジェスチャーリスナー
	 */
	private final SimpleOnGestureListener mOnGestureListener
    = new SimpleOnGestureListener() {
		/**
		 * フリック
		 */
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,float velocityX, float velocityY) {
			// Of these callbacks only onSingleTapConfirmed and onLongPress act; the others log or
			// return.
			return false;
		}

		/**
		 * ダブルイベント
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.v("Gesture", "onDoubleTap");
			// ダブルイベント
			return false;
		}

		/**
		 * ダブルイベントイベント
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.v("Gesture", "onDoubleTapEvent");
			// ダブルイベント
			return false;
		}

		/**
		 * ダウンイベント
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			Log.v("Gesture", "onDown");
			// ダウンイベント
			return false;
		}

		/**
		 * ロングプレス
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			Log.v("Gesture", "onLongPress");

			// ロングプレス
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			// Asks whether to clear the image from the slot recorded by the touch listener.
			alertDialogBuilder.setTitle("写真の解除");
			alertDialogBuilder.setMessage("設定されている写真を解除しますか？");
			alertDialogBuilder.setPositiveButton("削除する", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Clearing follows the select flow in onActivityResult with image id 0: box id
					// 0, the placeholder image, and a one-element [0] array with the slot position
					// sent to EditAlbumImageAsyncTask.
					edit_album_list = datas.getAlbums().getAlbumItem();
					int image_id = 0;

					// ループ中フラグを使用して再描画しないように調整
	                albumStartSetFlg = false;
	                // The id 0 marks the slot as empty for later whole-page saves.
	                selectImageBox.setId(image_id);
	                selectImageView = (ImageView)selectImageBox.getChildAt(0);

	                selectImageView.setImageResource(R.drawable.photoal_noimage_01);

	        		// Albumの保存
	         		AlbumsListItem album_item = edit_album_list.get(album_layout.getAlbumPager().getCurrentItem());

	         		album_item.setComment(album_layout.getAlbumComment()[album_layout.getAlbumPager().getCurrentItem()].getText().toString());

	         		int[] albumImageId = new int[1];
	         		albumImageId[0] = image_id;

	         		album_item.setImageId(albumImageId);

	           		new EditAlbumImageAsyncTask(PhotoListActivity.this,context,album_item,selectImagePos).execute("Param1...");
				}
			});
			alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialogBuilder.setCancelable(true);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			super.onLongPress(e);
		}

		/**
		 * スクロール
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.v("Gesture", "onScroll");

			return false;
		}

		/**
		 * 押した
		 */
		@Override
		public void onShowPress(MotionEvent e) {
			Log.v("Gesture", "onShowPress");
			super.onShowPress(e);
		}


		/**
		 * タッチアップ（ここで確定）
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// selectImageBox was set by the touch listener; the chosen image returns under
			// FUNC_SELECT_PHOTO.
			Log.v("Gesture", "onSingleTapConfirmed");
			// タッチ処理(タップがここで確定する)

			selectImageView = (ImageView)selectImageBox.getChildAt(0);

	        Intent sdCardView = new Intent(PhotoListActivity.this,PhotoSelectActivity.class);
	        startActivityForResult(sdCardView,Config.FUNC_SELECT_PHOTO);

			return false;
		}

		/**
		 * 離れたことを通知
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v("Gesture", "onSingleTapUp");
			return true;
		}
	};
}
