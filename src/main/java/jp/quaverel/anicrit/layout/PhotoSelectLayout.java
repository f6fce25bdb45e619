/*
 * Builds the photo picker screen as a vertical stack of a header, a paging grid of image
 * thumbnails and a row of radio buttons with one per page. The constructor splits the image list
 * into pages of 4 rows by 3 columns, adds each page to a PhotoPagerAdapter and then hands that
 * adapter to a ViewPager. It attaches no click listeners to the header buttons or images. Callers
 * reach the buttons, images, pager and radio group through the getters to wire behaviour.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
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

public class PhotoSelectLayout extends LinearLayout{
	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private Tools oTools = Tools.getInstance();
	
	private Button back_btn,take_photo_btn;
	private ViewPager oViewPager;
	private PhotoPagerAdapter oAdp;
	/**
	 * One ImageView per input image, in list order, so iv[k] always shows arrImages.get(k).
	 */
	private ImageView[] iv;
	private RadioGroup radio;


	public PhotoSelectLayout(Context context) {
		super(context);
	}
	public PhotoSelectLayout(Context context,ArrayList<ImagesListItem> arrImages,Point oSize) {
		super(context);
		oTools.setContext(context);
		setOrientation(LinearLayout.VERTICAL);
		//ヘッダー
		Header oHeader = new Header(context,"フォト",oSize);
			// The buttons get only a background, size and Config id here, so a caller must fetch
			// them through getBackBtn and getTakePhotoBtn to react to taps.
			back_btn = new Button(context);
				back_btn.setBackgroundResource(R.drawable.back_btn);
				LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(Config.HEADER_BUTTON_WIDTH),oTools.d2p(Config.HEADER_BUTTON_HEIGHT));
				back_btn.setLayoutParams(back_btn_lp);
				back_btn.setId(Config.BUTTON_BACK);
				oHeader.setLeftBtn(back_btn);
			take_photo_btn = new Button(context);
				take_photo_btn.setBackgroundResource(R.drawable.photo_btn);
				LinearLayout.LayoutParams take_photo_btn_lp = new LinearLayout.LayoutParams(oTools.d2p(Config.HEADER_BUTTON_WIDTH),oTools.d2p(Config.HEADER_BUTTON_HEIGHT));
				take_photo_btn.setLayoutParams(take_photo_btn_lp);
				take_photo_btn.setId(Config.BUTTON_PHOTO_TAKE);
				oHeader.setRightBtn(take_photo_btn);
		addView(oHeader);
		
		
		oAdp = new PhotoPagerAdapter(context);
		
		//メインLayout
			//pagingに入れるためImageViewを並べ替えます（1ページ 4行×3列）
			iv = new ImageView[arrImages.size()];

			// Shared cursor into arrImages across all pages and cells, so each image is placed
			// exactly once and in order.
			int i = 0;

			// Each pass builds one 12-cell page. With 14 images the first page takes indexes 0 to
			// 11, and the second takes 12 and 13 followed by 10 empty cells. An empty list builds
			// no page at all.
			while(i < arrImages.size()){
				LinearLayout Outlayout = new LinearLayout(context);
				Outlayout.setGravity(Gravity.CENTER_HORIZONTAL);
				Outlayout.setOrientation(LinearLayout.VERTICAL);
				for(int row = 0; row < 4; row++){
					LinearLayout P_layout = new LinearLayout(context);
					P_layout.setOrientation(LinearLayout.HORIZONTAL);

					// A height of 0 with weight 1 makes the four rows split the page height
					// equally.
					LinearLayout.LayoutParams s_lp = new LinearLayout.LayoutParams(MP,0);
					s_lp.weight = 1;
					P_layout.setLayoutParams(s_lp);
					Outlayout.addView(P_layout);

					for(int col = 0; col < 3; col++){
						LinearLayout Ls_layout = new LinearLayout(context);
						Ls_layout.setOrientation(LinearLayout.VERTICAL);
						// A width of 0 with weight 1 gives each of the three columns a third of
						// the row width.
						LinearLayout.LayoutParams Ls_lp = new LinearLayout.LayoutParams(0,MP);
						Ls_lp.weight = 1;
						Ls_layout.setLayoutParams(Ls_lp);

						// Cells past the last image stay empty but are still added, which keeps a
						// short final page aligned to the same grid.
						if(i < arrImages.size()){
							iv[i] = Make_ImageView(context,arrImages.get(i).getImageId(),arrImages.get(i).getImage(String.valueOf(arrImages.get(i).getImageId())));
							Ls_layout.addView(iv[i]);
						}
						P_layout.addView(Ls_layout);
						// The cursor advances for empty cells too, so after the loop it is a
						// multiple of 12 and the while condition stops.
						i++;
					}
				}

				//アダプタへ追加
				oAdp.add(Outlayout);
			}
	
		
		
		
		
		oViewPager = new ViewPager(context);
		oViewPager.setAdapter(oAdp);
		// Height 0 with weight 13 against the radio row's weight 1 gives the pager 13/14 of the
		// height left under the header.
		LinearLayout.LayoutParams oViewPager_lp = new LinearLayout.LayoutParams(MP,0);
		oViewPager_lp.weight = 13;
		oViewPager.setLayoutParams(oViewPager_lp);
		oViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {

			}
		});
		addView(oViewPager);
		
		LinearLayout pager_layout = new LinearLayout(context);
		pager_layout.setOrientation(LinearLayout.HORIZONTAL);
		pager_layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams pager_layout_lp = new LinearLayout.LayoutParams(MP,0);
		pager_layout_lp.weight = 1;
		pager_layout.setLayoutParams(pager_layout_lp);
			radio = new RadioGroup(context);
			radio.setOrientation(LinearLayout.HORIZONTAL);
			// Reuses i to give the radio buttons ids 1 through the adapter's page count, one per
			// page.
			for(i =1;i<=oAdp.getCount();i++){
				RadioButton btn_radio = new RadioButton(context);
				btn_radio.setId(i);
				radio.addView(btn_radio);
			}
			// Selects id 1, the first page's button, to match the pager's starting page.
			radio.check(1);
			
			pager_layout.addView(radio);
		addView(pager_layout);

	}
	
	/**
	 * Sets the view id to the image id so the view carries which item it shows. It matches the
	 * parent size, and FIT_XY stretches the bitmap to fill the grid cell regardless of aspect
	 * ratio.
	 */
	private ImageView Make_ImageView(Context context,int id,Bitmap bit){
		ImageView oIv = new ImageView(context);
			oIv.setId(id);
			LinearLayout.LayoutParams oIv_lp = new LinearLayout.LayoutParams(MP,MP);
			oIv.setLayoutParams(oIv_lp);
			oIv.setScaleType(ImageView.ScaleType.FIT_XY);
			oIv.setImageBitmap(bit);
		return oIv;
	}
	
	public ImageView[] getImages(){
		return iv;
	}
	
	public ViewPager getPager(){
		return oViewPager;
	}
	
	public RadioGroup getRadio(){
		return radio;
	}
	
	public Button getBackBtn(){
		return back_btn;
	}
	
	public Button getTakePhotoBtn(){
		return take_photo_btn;
	}
}
