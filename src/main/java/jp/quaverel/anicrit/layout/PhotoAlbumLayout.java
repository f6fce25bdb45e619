/*
 * Builds a photo-album screen entirely in code and stacks its parts top to bottom: a header with a
 * hidden back button, a tab row, a ViewPager of five album pages, a hidden Done bar and a row of
 * five radio buttons. Each page comes from Make_Linear, which fills one row of image_box with
 * seven FrameLayouts and one slot of album_comment, so the constructor must allocate both arrays
 * before it builds the pages. Callers reach the views through the getters and switch one page
 * between editing and viewing with setEditMode and setViewMode.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.adapter.PhotoPagerAdapter;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/*
 * ローカル写真選択画面のレイアウト全般を担当するクラス
 * */
public class PhotoAlbumLayout extends LinearLayout
{
	/**
	 * Shorthands for the LinearLayout size constants, used throughout so that each LayoutParams
	 * call stays short.
	 */
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;


	private ImageView select_album_btn;
	private Button select_list_btn;//リスト画面に切り替えようボタン
	private Button back_btn;//戻るボタン
	private ViewPager album_viewPager;//アルバムをページングするviewpager
	/**
	 * Indexed as [page][slot]: five pages of seven slots each, all created in Make_Linear and
	 * toggled per page by setEditMode and setViewMode.
	 */
	private FrameLayout[][] image_box;//画像の配置を行う7つのFrameLayout
	/**
	 * One comment field per page, at the same page index as the image_box row.
	 */
	private EditText[] album_comment;//アルバムのコメント入力欄
	private LinearLayout edit_btn;//編集完了ボタン
	private RadioGroup radioGroup;
	private Tools tools = Tools.getInstance();
/*************************************************************************************************************************
 * コンストラクタ
 * ***********************************************************************************************************************
 */
	public PhotoAlbumLayout(Context context)
	{
		// Only calls super, so every field stays null here: the getters return null, and
		// setEditMode or setViewMode would throw NullPointerException.
		super(context);
	}
/*************************************************************************************************************************
 * コンストラクタ２
 * 引数：メインとなるコンテキスト、アルバムのページ、ウィンドウサイズ
 * ***********************************************************************************************************************
 */
	public PhotoAlbumLayout(Context context,int album_page,Point point)
	{
		super(context);
		// The context is handed to the shared Tools instance before any tools.d2p call below
		// computes a size.
		tools.setContext(context);


		// Children appear in the order addView is called: header, tab row, pager, Done bar, radio
		// row.
		setOrientation(VERTICAL);

		//ヘッダーの作成
		Header header = new Header(context,"アルバム",point);
			back_btn = new Button(context);
			back_btn.setBackgroundResource(R.drawable.back_btn);
			LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
			back_btn.setLayoutParams(back_btn_lp);
			back_btn.setId(Config.BUTTON_BACK);
			// INVISIBLE hides the button but still reserves its space in the header, unlike GONE.
			back_btn.setVisibility(View.INVISIBLE);
			header.setRightBtn(back_btn);
			addView(header);

		LinearLayout tab_box = new LinearLayout(context);
		LinearLayout.LayoutParams tab_box_lp = new LinearLayout.LayoutParams(MP,WC);
		tab_box.setLayoutParams(tab_box_lp);
		tab_box.setOrientation(LinearLayout.HORIZONTAL);
		tab_box.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			//写真リストボタン設定
			select_list_btn = new Button(context);
			select_list_btn.setBackgroundResource(R.drawable.photo_list_btn);
			LinearLayout.LayoutParams select_list_btn_lp = new LinearLayout.LayoutParams(tools.d2p(150), tools.d2p(30));
			select_list_btn_lp.setMargins(0, tools.d2p(10), 0, tools.d2p(10));
			select_list_btn.setLayoutParams(select_list_btn_lp);
			// The id lets a shared click handler tell this button apart from the back and edit
			// buttons.
			select_list_btn.setId(Config.BUTTON_PHOTO_LIST);
			tab_box.addView(select_list_btn);

			//アルバムボタン設定
			select_album_btn = new ImageView(context);
			select_album_btn.setImageResource(R.drawable.photo_album_btn_on);
			LinearLayout.LayoutParams select_album_btn_lp = new LinearLayout.LayoutParams(tools.d2p(150), tools.d2p(30));
			select_album_btn_lp.setMargins(0, tools.d2p(10), 0, tools.d2p(10));
			select_album_btn.setLayoutParams(select_album_btn_lp);
			tab_box.addView(select_album_btn);
			addView(tab_box);

//************************ここに使用するViewPager設定

			PhotoPagerAdapter oAdp = new PhotoPagerAdapter(context);
			int i = 0;
			// Both arrays must exist before Make_Linear writes into them; the size 5 has to agree
			// with the page loop below and with the five radio buttons.
			image_box = new FrameLayout [5][7];
			album_comment = new EditText [5];

			// Pages are added in index order 0 to 4, the same index used for image_box[i] and
			// album_comment[i].
			for(i=0;i<5;i++)
			{
				oAdp.add(Make_Linear(context,i));
			}

			album_viewPager = new ViewPager(context);
			// Height 0 with weight 13 makes the pager share the leftover height with pager_layout
			// (weight 1) in a 13:1 ratio; for example, 700 px of spare height gives the pager 650
			// px and the radio row 50 px.
			LinearLayout.LayoutParams album_viewPager_lp = new LinearLayout.LayoutParams(MP,0);
			album_viewPager_lp.weight = 13;
			album_viewPager.setLayoutParams(album_viewPager_lp);
			album_viewPager.setAdapter(oAdp);
			addView(album_viewPager);
//作成完了


		edit_btn = new LinearLayout(context);
		edit_btn.setBackgroundResource(R.drawable.photo_list_btn);
		LinearLayout.LayoutParams edit_btn_lp = new LinearLayout.LayoutParams(MP,WC);
		edit_btn.setLayoutParams(edit_btn_lp);
		edit_btn.setGravity(Gravity.CENTER);
		edit_btn.setId(Config.BUTTON_ALBUM_EDIT);
		// GONE takes no space, so the pager and radio row fill the screen until a caller shows
		// this bar.
		edit_btn.setVisibility(View.GONE);
		// Marked clickable so that this plain LinearLayout can act as a button identified by
		// Config.BUTTON_ALBUM_EDIT.
		edit_btn.setClickable(true);
		//テキスト設定
		TextView edit_btn_text = new TextView(context);
		edit_btn_text.setText("Done");
		edit_btn_text.setTextColor(Color.BLACK);
		edit_btn.addView(edit_btn_text);
		addView(edit_btn);

			LinearLayout pager_layout = new LinearLayout(context);
			pager_layout.setOrientation(LinearLayout.HORIZONTAL);
			pager_layout.setGravity(Gravity.CENTER);
		    LinearLayout.LayoutParams pager_layout_lp = new LinearLayout.LayoutParams(MP,0);
		    pager_layout_lp.weight = 1;
		    pager_layout.setLayoutParams(pager_layout_lp);

			radioGroup = new RadioGroup(context);
			radioGroup.setOrientation(LinearLayout.HORIZONTAL);

			// Ids run from 101 to 105, that is, page index plus 101; nothing here links a radio
			// button to the pager, so callers must keep the two in step.
			for(i=1;i<=5;i++)
			{
				RadioButton radioButton = new RadioButton(context);
				radioButton.setId(i+100);
				radioGroup.addView(radioButton);
			}
			// Selects the first button, id 101, to match the pager starting on page 0.
			radioGroup.check(101);
			pager_layout.addView(radioGroup);
		addView(pager_layout);
	}
/*************************************************************************************************************************
 * レイアウトを作成するメソッド
 * 引数:メインとなるcontext,ページング表示されているうちのどれを表しているか
 * コメント部分EditTextと、写真枠のFrameLayoutが作成される
 * 戻り値:作成したLinearLayoutを呼び出し先に返す
 * ***********************************************************************************************************************
 */
	private LinearLayout Make_Linear(Context context,int page)
	{
		// The page splits its height by weight into a top row (6), a middle row (9) and the
		// comment box (2); for a 340 px page that gives 120, 180 and 40 px before the comment
		// margins are taken off.
		LinearLayout oLayout = new LinearLayout(context);
		oLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		oLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout oL1 = new LinearLayout(context);
		oL1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams oL1_lp = new LinearLayout.LayoutParams(MP, 0);
		oL1_lp.weight = 6;
		oL1.setLayoutParams(oL1_lp);
	oLayout.addView(oL1);

			//一番目のフレームの作成
		image_box[page][0] = new FrameLayout(context);
		// In the top row slot 0 has weight 3 and the right-hand column weight 2, so slot 0 gets
		// 3/5 of the width; for example, 500 px gives 300 px and 200 px.
		LinearLayout.LayoutParams image_box_lp = new LinearLayout.LayoutParams(0, MP);
		image_box_lp.weight = 3;
		image_box[page][0].setLayoutParams(image_box_lp);
		// Outer edges get 10 dp of padding and edges between slots 4 or 5 dp, which leaves gutters
		// between the photos without touching the screen edge.
		image_box[page][0].setPadding(tools.d2p(10), 0, 0, 0);
		image_box[page][0].setClickable(false);
		// Every slot starts disabled and not clickable; setEditMode enables them for a single
		// page.
		image_box[page][0].setEnabled(false);
			ImageView image1 = new ImageView(context);
				FrameLayout.LayoutParams image1_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image1.setLayoutParams(image1_lp);
				image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each slot starts with exactly one child, this placeholder image, which
				// setViewMode relies on when it removes the last child.
				image1.setImageResource(R.drawable.photoal_noimage_01);
			image_box[page][0].addView(image1);
		oL1.addView(image_box[page][0]);

			LinearLayout oL12 = new LinearLayout(context);
			oL12.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams oL12_lp = new LinearLayout.LayoutParams(0,MP);
			oL12_lp.weight=2;
			oL12.setLayoutParams(oL12_lp);

				//二番目のフレームの作成
			image_box[page][1] = new FrameLayout(context);
			// Slots 1 and 2 both have weight 3 inside the vertical column, so each takes half the
			// column height.
			LinearLayout.LayoutParams image2_box_lp = new LinearLayout.LayoutParams(MP, 0);
			image2_box_lp.weight = 3;
			image_box[page][1].setLayoutParams(image2_box_lp);
			image_box[page][1].setPadding(tools.d2p(4), 0, tools.d2p(10),0);
			image_box[page][1].setClickable(false);
			image_box[page][1].setEnabled(false);
				ImageView image2 = new ImageView(context);
				FrameLayout.LayoutParams image2_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image2.setLayoutParams(image2_lp);
				image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image2.setImageResource(R.drawable.photoal_noimage_02);
				image_box[page][1].addView(image2);
			oL12.addView(image_box[page][1]);

			//3番目のフレーム作成
			image_box[page][2] = new FrameLayout(context);
			LinearLayout.LayoutParams image3_box_lp = new LinearLayout.LayoutParams(MP, 0);
			image3_box_lp.weight = 3;
			image_box[page][2].setLayoutParams(image3_box_lp);
			image_box[page][2].setPadding(tools.d2p(4), tools.d2p(5), tools.d2p(10),0);
			image_box[page][2].setClickable(false);
			image_box[page][2].setEnabled(false);
				ImageView image3 = new ImageView(context);
				FrameLayout.LayoutParams image3_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image3.setLayoutParams(image3_lp);
				image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image3.setImageResource(R.drawable.photoal_noimage_02);
				image_box[page][2].addView(image3);
			oL12.addView(image_box[page][2]);
		oL1.addView(oL12);

	//横並び枠

		LinearLayout oL2 = new LinearLayout(context);
		oL2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams oL2_lp = new LinearLayout.LayoutParams(MP, 0);
		oL2_lp.weight = 9;
		oL2.setLayoutParams(oL2_lp);
	oLayout.addView(oL2);


	// oL21 (weight 1) and slot 6 (weight 1) split the middle row in half; inside oL21, oL22
	// (weight 3) sits above slot 5 (weight 6), so slot 5 takes 2/3 of the column height.
	LinearLayout oL21 = new LinearLayout(context);
	oL21.setOrientation(LinearLayout.VERTICAL);
	LinearLayout.LayoutParams oL21_lp = new LinearLayout.LayoutParams(0,MP);
	oL21_lp.weight=1;
	oL21.setLayoutParams(oL21_lp);

	    //4枚目
		LinearLayout oL22 = new LinearLayout(context);
		oL22.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams oL22_lp = new LinearLayout.LayoutParams(MP,0);
		oL22_lp.weight=3;
		oL22.setLayoutParams(oL22_lp);

			//4枚目作成
			image_box[page][3] = new FrameLayout(context);
			// Slots 3 and 4 both have weight 1 inside oL22, so each takes half of the left
			// column's width.
			LinearLayout.LayoutParams image4_box_lp = new LinearLayout.LayoutParams(0, MP);
			image4_box_lp.weight = 1;
			image_box[page][3].setLayoutParams(image4_box_lp);
			image_box[page][3].setPadding(tools.d2p(10), tools.d2p(4), 0,0);
			image_box[page][3].setClickable(false);
			image_box[page][3].setEnabled(false);
				ImageView image4 = new ImageView(context);
				FrameLayout.LayoutParams image4_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image4.setLayoutParams(image4_lp);
				image4.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image4.setImageResource(R.drawable.photoal_noimage_03);
				image_box[page][3].addView(image4);
			oL22.addView(image_box[page][3]);


			//5枚目追加
			image_box[page][4] = new FrameLayout(context);
			LinearLayout.LayoutParams image5_box_lp = new LinearLayout.LayoutParams(0, MP);
			image5_box_lp.weight = 1;
			image_box[page][4].setLayoutParams(image5_box_lp);
			image_box[page][4].setPadding(tools.d2p(4), tools.d2p(4), 0,0);
			image_box[page][4].setClickable(false);
			image_box[page][4].setEnabled(false);
				ImageView image5 = new ImageView(context);
				FrameLayout.LayoutParams image5_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image5.setLayoutParams(image5_lp);
				image5.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image5.setImageResource(R.drawable.photoal_noimage_03);
				image_box[page][4].addView(image5);
			 oL22.addView(image_box[page][4]);

		oL21.addView(oL22);

			image_box[page][5] = new FrameLayout(context);
			LinearLayout.LayoutParams image6_box_lp = new LinearLayout.LayoutParams(MP, 0);
			image6_box_lp.weight = 6;
			image_box[page][5].setLayoutParams(image6_box_lp);
			image_box[page][5].setPadding(tools.d2p(10), tools.d2p(4), 0,0);
			image_box[page][5].setClickable(false);
			image_box[page][5].setEnabled(false);
				ImageView image6 = new ImageView(context);
				FrameLayout.LayoutParams image6_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image6.setLayoutParams(image6_lp);
				image6.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image6.setImageResource(R.drawable.photoal_noimage_05);
				image_box[page][5].addView(image6);
			oL21.addView(image_box[page][5]);
		oL2.addView(oL21);

			image_box[page][6] = new FrameLayout(context);
			LinearLayout.LayoutParams image7_box_lp = new LinearLayout.LayoutParams(0, MP);
			image7_box_lp.weight = 1;
			image_box[page][6].setLayoutParams(image7_box_lp);
			image_box[page][6].setPadding(tools.d2p(4), tools.d2p(4), tools.d2p(10),0);
			image_box[page][6].setClickable(false);
			image_box[page][6].setEnabled(false);
				ImageView image7 = new ImageView(context);
				FrameLayout.LayoutParams image7_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				image7.setLayoutParams(image7_lp);
				image7.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image7.setImageResource(R.drawable.photoal_noimage_04);
				image_box[page][6].addView(image7);
			oL2.addView(image_box[page][6]);


		LinearLayout album_comment_box = new LinearLayout(context);
		album_comment_box.setOrientation(LinearLayout.HORIZONTAL);
		album_comment_box.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams album_comment_box_lp = new LinearLayout.LayoutParams(MP,0);
		album_comment_box_lp.weight = 2;
		// The 10 dp side margins line the comment box up with the 10 dp outer padding of the photo
		// slots.
		album_comment_box_lp.setMargins(tools.d2p(10),tools.d2p(5),tools.d2p(10),tools.d2p(2));
		album_comment_box.setLayoutParams(album_comment_box_lp);

			// Stored by page index so that setEditMode and setViewMode can enable and disable the
			// comment field of the matching page.
			album_comment[page] = new EditText(context);
			album_comment[page].setHint(R.string.album_comment_hint);
			// Without a unit argument, setTextSize takes scaled pixels, so this is 12 sp.
			album_comment[page].setTextSize(12);
			album_comment[page].setGravity(Gravity.TOP);
			album_comment[page].setBackgroundResource(R.drawable.round_corner);
			LinearLayout.LayoutParams album_comment_lp = new LinearLayout.LayoutParams(MP, MP);
			album_comment_lp.setMargins(0,0,0,0);
			album_comment[page].setLayoutParams(album_comment_lp);
			// Starts read-only like the photo slots; only setEditMode enables it.
			album_comment[page].setEnabled(false);
			album_comment_box.addView(album_comment[page]);
		oLayout.addView(album_comment_box);
		return oLayout;
	}
    public Button getBackBtn(){return back_btn;}

    public Button getSelectListBtn() { return select_list_btn; }

	public LinearLayout getEditBtn(){return edit_btn;}

	/**
	 * Returns the field's own array, so callers reach the same FrameLayouts that setEditMode and
	 * setViewMode toggle.
	 */
	public FrameLayout[][] getImages()
	{
		return image_box;
	}

	public ViewPager getAlbumPager(){return album_viewPager;}

	public EditText[] getAlbumComment(){return album_comment; }

	public RadioGroup getRadio(){return radioGroup;}

	/**
	 * Enables all seven slots and the comment field of one page and leaves the other pages
	 * unchanged; page must be between 0 and 4, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setEditMode(Context context,int page)
	{

	    image_box[page][0].setClickable(true);
		image_box[page][0].setEnabled(true);

		image_box[page][1].setClickable(true);
		image_box[page][1].setEnabled(true);

		image_box[page][2].setClickable(true);
		image_box[page][2].setEnabled(true);

		image_box[page][3].setClickable(true);
		image_box[page][3].setEnabled(true);

		image_box[page][4].setClickable(true);
		image_box[page][4].setEnabled(true);

		image_box[page][5].setClickable(true);
		image_box[page][5].setEnabled(true);

		image_box[page][6].setClickable(true);
		image_box[page][6].setEnabled(true);

		album_comment[page].setEnabled(true);
	}
	public void setViewMode(Context context, int page)
	{
		// Removes the most recently added child of each slot before disabling it. If only the
		// placeholder is present, the placeholder itself is removed; with no children, the index
		// is -1 and removeViewAt fails, so each slot needs at least one child before this call.
		image_box[page][0].removeViewAt(image_box[page][0].getChildCount() - 1);
		image_box[page][0].setClickable(false);
		image_box[page][0].setEnabled(false);

		image_box[page][1].removeViewAt(image_box[page][1].getChildCount() - 1);
		image_box[page][1].setClickable(false);
		image_box[page][1].setEnabled(false);

		image_box[page][2].removeViewAt(image_box[page][2].getChildCount()-1);
		image_box[page][2].setClickable(false);
		image_box[page][2].setEnabled(false);

		image_box[page][3].removeViewAt(image_box[page][3].getChildCount()-1);
		image_box[page][3].setClickable(false);
		image_box[page][3].setEnabled(false);

		image_box[page][4].removeViewAt(image_box[page][4].getChildCount()-1);
		image_box[page][4].setClickable(false);
		image_box[page][4].setEnabled(false);

		image_box[page][5].removeViewAt(image_box[page][5].getChildCount()-1);
		image_box[page][5].setClickable(false);
		image_box[page][5].setEnabled(false);

		image_box[page][6].removeViewAt(image_box[page][6].getChildCount()-1);
		image_box[page][6].setClickable(false);
		image_box[page][6].setEnabled(false);

		// Disabling the field leaves its text in place, so whatever was typed stays visible but
		// can no longer be edited.
		album_comment[page].setEnabled(false);
	}

}
