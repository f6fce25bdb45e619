/*
 * Builds the photo list screen. It has a header with back and take-photo buttons, a tab row with a
 * list marker and an album button, and a pager whose pages each show a 4-by-3 grid of images. A
 * footer radio group holds one button per page. The constructor and photoListRefresh run the same
 * grid pass, filling images by list index and the adapter page by page. The refresh also empties
 * the adapter first and rebuilds the radio buttons to match the new page count. Radio id p + 1
 * stands for pager position p.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.adapter.PhotoPagerAdapter;
import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class PhotoListLayout extends LinearLayout {
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	private Tools tools = Tools.getInstance();
	private Button back_btn;
	private Button take_photo_btn, select_album_btn;
	private ImageView select_list_btn;
	private PhotoPagerAdapter oAdp;
	private ImageView[]images;
	private ViewPager oViewPager;
	private RadioGroup radioGroup;
	/**
	 * Kept so photoListRefresh can create views after construction.
	 */
	private Context context;

	/**
	 * Builds no views, so the getters return null and photoListRefresh throws on the null adapter.
	 */
	public PhotoListLayout(Context context) {
		super(context);
	}

	public PhotoListLayout(Context context, ArrayList<ImagesListItem> list, Point p) {
		super(context);
		tools.setContext(context);
		this.context = context;
		
		// このレイアウトの設定
		setOrientation(LinearLayout.VERTICAL);
		
		//ヘッダーの配置
		Header header = new Header(context,"フォト",p);
		//戻るボタンの生成
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		back_btn.setId(Config.BUTTON_BACK);
		//ヘッダーに追加
		header.setLeftBtn(back_btn);
		
		//写真登録ボタンの生成
		take_photo_btn = new Button(context);
		take_photo_btn.setBackgroundResource(R.drawable.photo_btn);
		LinearLayout.LayoutParams take_photo_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		take_photo_btn.setLayoutParams(take_photo_btn_lp);
		take_photo_btn.setId(Config.BUTTON_PHOTO_TAKE);
		header.setRightBtn(take_photo_btn);
		addView(header);
		
		//リストボタングループ（リスト、アルバム）ボタン
		LinearLayout tab_box = new LinearLayout(context);
		LinearLayout.LayoutParams tab_box_lp = new LinearLayout.LayoutParams(MP, WC);
		tab_box.setLayoutParams(tab_box_lp);
		tab_box.setOrientation(LinearLayout.HORIZONTAL);
		tab_box.setGravity(Gravity.CENTER);
		
		//リストボタンのセット
		select_list_btn = new ImageView(context);
		select_list_btn.setImageResource(R.drawable.photo_list_btn_on);
		LinearLayout.LayoutParams select_list_btn_lp = new LinearLayout.LayoutParams(tools.d2p(150), tools.d2p(30));
		select_list_btn_lp.setMargins(0, tools.d2p(10), 0, tools.d2p(10));
		select_list_btn.setLayoutParams(select_list_btn_lp);
		tab_box.addView(select_list_btn);
		
		//アルバムボタンのセット
		select_album_btn = new Button(context);
		select_album_btn.setBackgroundResource(R.drawable.photo_album_btn);
		LinearLayout.LayoutParams select_album_btn_lp = new LinearLayout.LayoutParams(tools.d2p(150), tools.d2p(30));
		select_album_btn_lp.setMargins(0, tools.d2p(10), 0, tools.d2p(10));
		select_album_btn.setLayoutParams(select_album_btn_lp);
		select_album_btn.setId(Config.BUTTON_PHOTO_ALBUM);
		tab_box.addView(select_album_btn);
		addView(tab_box);

		//写真一覧部分の生成
		oAdp = new PhotoPagerAdapter(context);

		images = new ImageView[list.size()];
		// i advances only in the innermost loop, 12 times per page (4 rows of 3 cells). With 14
		// items, page one shows items 0 to 11 and page two shows 12 and 13 plus ten empty cells. i
		// then ends at 24, and an empty list makes no pages.
		for (int i = 0; i < list.size();) {
			LinearLayout oLayout = new LinearLayout(context);
			oLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			oLayout.setOrientation(LinearLayout.VERTICAL);

			for (int j = 0; j < 4; j++) {
				LinearLayout oL = new LinearLayout(context);
				oL.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams oL_lp = new LinearLayout.LayoutParams(MP, 0);
				oL_lp.weight = 1;
				oL.setLayoutParams(oL_lp);
				oLayout.addView(oL);

				for (int ii = 0; ii < 3; ii++) {
					LinearLayout oll = new LinearLayout(context);
					oll.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams oll_lp = new LinearLayout.LayoutParams(0, MP);
					oll_lp.weight = 1;
					oll.setLayoutParams(oll_lp);
					// Cells past the end of the list are still added, left empty. This keeps the
					// last page at three equal columns and four equal rows, so its images match
					// the size of those on full pages.
					if(i < list.size()){						
						// Each image view uses the item's image id as its view id, and getImage
						// receives that same id as a string.
						images[i] = Make_ImageView(context,list.get(i).getImageId(),list.get(i).getImage(Integer.toString((list.get(i).getImageId()))));//ImageViewにMakeImageView機能でに入れる
						oll.addView(images[i]);
					}
					oL.addView(oll);
					i++;
				}
			}
			oAdp.add(oLayout);
		}
		oViewPager = new ViewPager(context);
		LinearLayout.LayoutParams viewPager_lp = new LinearLayout.LayoutParams(
				MP, 0);
		// Weight 13 against the footer's weight 1 gives the pager 13 of 14 shares of the height
		// left after the header and the tabs.
		viewPager_lp.weight = 13;
		oViewPager.setLayoutParams(viewPager_lp);
		oViewPager.setAdapter(oAdp);
		addView(oViewPager);
		
		/*フッター部分*/
		//ViewPager用のボタンL
		LinearLayout pager_layout = new LinearLayout(context);
		pager_layout.setOrientation(LinearLayout.HORIZONTAL);
		pager_layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams pager_layout_lp = new LinearLayout.LayoutParams(MP, 0);
		pager_layout_lp.weight = 1;
		pager_layout.setLayoutParams(pager_layout_lp);
		
		//RadioGroup生成
		radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		
		// Radio ids run from 1 to the page count. For example, 3 pages give ids 1, 2 and 3.
		for (int i = 1; i <= oAdp.getCount();i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setId(i);
			radioGroup.addView(radioButton);
		}
		// Selects the first page's button. With no pages, no button has id 1.
		radioGroup.check(1);//最初のViewページのボタンを初期選択状態にする
		pager_layout.addView(radioGroup);
		addView(pager_layout);
		

	}
	
	//画像番号をIDに持つImageViewを作成するメソッド
	private ImageView Make_ImageView(Context context,int id,Bitmap image){
		ImageView oIv = new ImageView(context);
		oIv.setId(id);
		LinearLayout.LayoutParams oIv_lp = new LinearLayout.LayoutParams(MP, MP);
		oIv.setLayoutParams(oIv_lp);
		// FIT_XY stretches each bitmap to fill its cell and ignores its aspect ratio.
		oIv.setScaleType(ImageView.ScaleType.FIT_XY);
		oIv.setImageBitmap(image);
		return oIv;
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
	public Button getTakePhotoBtn() {
		return take_photo_btn;
	}
	/**
	 * アルバムボタンのゲッター
	 */
	public Button getSelectAlbumBtn() {
		return select_album_btn;
	}

	/**
	 * ImageViewのゲッター
	 */
	public ImageView[] getImages(){
		// photoListRefresh replaces this array with a new one, so a reference taken earlier keeps
		// the old views.
		return images;
	}
	
	/**
	 * ViewPagerのゲッター
	 */
	public ViewPager getPager(){
		return oViewPager;
	}
	
	/**
	 * RadioGroupのゲッター
	 */
	public RadioGroup getRadio(){
		return radioGroup;
		
	}
	
	/**
	 * リスト表示を更新します。
	 */
	public void photoListRefresh(ArrayList<ImagesListItem> list){
		
		// Empties the adapter's page list in place. The pager is told only after every page has
		// been rebuilt.
		oAdp.getList().clear();
		
		images = new ImageView[list.size()];
		for (int i = 0; i < list.size();) {
			LinearLayout oLayout = new LinearLayout(context);
			oLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			oLayout.setOrientation(LinearLayout.VERTICAL);

			for (int j = 0; j < 4; j++) {
				LinearLayout oL = new LinearLayout(context);
				oL.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams oL_lp = new LinearLayout.LayoutParams(MP, 0);
				oL_lp.weight = 1;
				oL.setLayoutParams(oL_lp);
				oLayout.addView(oL);

				for (int ii = 0; ii < 3; ii++) {
					LinearLayout oll = new LinearLayout(context);
					oll.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams oll_lp = new LinearLayout.LayoutParams(0, MP);
					oll_lp.weight = 1;
					oll.setLayoutParams(oll_lp);
					if(i < list.size()){						
						images[i] = Make_ImageView(context,list.get(i).getImageId(),list.get(i).getImage(Integer.toString((list.get(i).getImageId()))));//ImageViewにMakeImageView機能でに入れる
						oll.addView(images[i]);
					}
					oL.addView(oll);
					i++;
				}
			}
			oAdp.add(oLayout);
		}
	    // ViewPager must be notified after its adapter's count changes, or it throws on its next
	    // layout pass.
	    oAdp.notifyDataSetChanged();
	    // The indicator gets one radio button per page again, ids 1 to the page count.
	    radioGroup.removeAllViews();
	    for (int i = 1; i <= oAdp.getCount(); i++) {
	    	RadioButton radioButton = new RadioButton(context);
	    	radioButton.setId(i);
	    	radioGroup.addView(radioButton);
	    }
	    // Checks the button for the pager's current position instead of resetting to the first
	    // page.
	    radioGroup.check(oViewPager.getCurrentItem() + 1);
	}
}
