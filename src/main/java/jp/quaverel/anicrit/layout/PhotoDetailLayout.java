/*
 * Builds a top-to-bottom photo viewer. It has a header with back and delete buttons, a swipeable
 * pager with one page per image, a wide button under the pager, and a bottom row of four equal
 * buttons. Page images are not loaded up front. The constructor starts a load for the starting
 * page, and a scroll-state listener starts one for each page the pager settles on. Both loads
 * write into that page's image view. No click listeners are attached here; callers reach each
 * button through its getter, and each button carries a Config id.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.adapter.PhotoDetailPagerAdapter;
import jp.quaverel.anicrit.apiitems.ImagesItem;
import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.asynctask.SetImageAsyncTask;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.layout.parts.PhotoDetailPage;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.ImageCache;
import jp.quaverel.anicrit.tools.Tools;

public class PhotoDetailLayout extends LinearLayout {
	private int MP = LayoutParams.MATCH_PARENT;
	private int WC = LayoutParams.WRAP_CONTENT;
	private Tools tools = Tools.getInstance();
	private Header header;
	private PhotoDetailPagerAdapter pdAdp;
	private ViewPager oViewPager;
	/**
	 * Holds one page per image item, at the same index as in mList, so the pager listener can
	 * reach the image view for any position.
	 */
	private PhotoDetailPage page[];
	private ImagesItem mList;
	private Context mContext;
	/**
	 * Holds only the most recently started load, since each new load replaces this reference.
	 */
	private SetImageAsyncTask setImageAsyncTask;
	private Button back_btn, delete_btn;
	private Button topset_btn;
	private Button facebook_btn;
	private Button mail_btn;
	private Button comment_btn;
	private Button take_btn;
	private ImageCache imageCache = ImageCache.getInstance();

	/**
	 * Builds no views, so every getter returns null for a layout made this way.
	 */
	public PhotoDetailLayout(Context context) {
		super(context);
	}

	/**
	 * The list must hold at least one item, and current_page must be a valid index into it. An
	 * empty list or an out-of-range page throws when the starting item is looked up below.
	 */
	public PhotoDetailLayout(Context context, final ImagesItem list, int current_page, Point p) {
		super(context);
		tools.setContext(context);
		mList = list;
		mContext = context;

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(MP, MP));

		// ヘッダーの配置
		header = new Header(context,"フォト詳細",p);
		// 戻るボタンの生成
		back_btn = new Button(context);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		back_btn.setLayoutParams(back_btn_lp);
		back_btn.setId(Config.BUTTON_BACK);
		// ヘッダーに追加
		header.setLeftBtn(back_btn);

		// 削除ボタンの生成
		delete_btn = new Button(context);
		delete_btn.setBackgroundResource(R.drawable.photo_detail_delete_btn);
		LinearLayout.LayoutParams delete_btn_lp = new LinearLayout.LayoutParams(
				tools.d2p(Config.HEADER_BUTTON_WIDTH), tools.d2p(Config.HEADER_BUTTON_HEIGHT));
		delete_btn.setLayoutParams(delete_btn_lp);
		delete_btn.setId(Config.BUTTON_PHOTO_DELETE);
		// ヘッダーに追加
		header.setRightBtn(delete_btn);
		addView(header);

		// 写真一覧
		page = new PhotoDetailPage[list.getImageItem().size()];
		pdAdp = new PhotoDetailPagerAdapter(context);
		for (int i = 0; i < list.getImageItem().size(); i++) {
			ImagesListItem item = list.getImageItem().get(i);
			page[i] = new PhotoDetailPage(context, item);
			pdAdp.add(page[i]);
		}
		oViewPager = new ViewPager(context);
		LinearLayout.LayoutParams viewPager_lp = new LinearLayout.LayoutParams(
				MP, 0);
		viewPager_lp.weight = 13;
		oViewPager.setLayoutParams(viewPager_lp);
		oViewPager.setAdapter(pdAdp);
		oViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 2 is ViewPager.SCROLL_STATE_SETTLING. Once a swipe is released,
				// getCurrentItem already names the target page, and that page's image is loaded.
				// Settling on a page again starts another load.
				if (state == 2) {
					int current_page = oViewPager.getCurrentItem();
					ImagesListItem item = mList.getImageItem().get(
							current_page);
					setImageAsyncTask = new SetImageAsyncTask(mContext,
							item.getImageId(), page[current_page].getImageView(), false);
					setImageAsyncTask.execute("Param1");
				}
			}
		});

		// The listener above reacts only to scroll-state changes, so the starting page's image is
		// requested here directly.
		ImagesListItem item = list.getImageItem().get(current_page);
		setImageAsyncTask = new SetImageAsyncTask(context, item.getImageId(),
				page[current_page].getImageView(), false);
		setImageAsyncTask.execute("Param1");
		// This call must come after setAdapter, because ViewPager ignores setCurrentItem while it
		// has no adapter.
		oViewPager.setCurrentItem(current_page);
		addView(oViewPager);

		// トップセットボタン
		topset_btn = new Button(context);
		topset_btn.setBackgroundResource(R.drawable.photo_detail_topset_btn);
		LinearLayout.LayoutParams topset_btn_lp = new LinearLayout.LayoutParams(
				WC, 0);
		topset_btn_lp.weight = 1;
		topset_btn_lp.setMargins(tools.d2p(10), tools.d2p(5), tools.d2p(10), 0);
		topset_btn.setLayoutParams(topset_btn_lp);
		topset_btn.setId(Config.BUTTON_PHOTO_DETAIL_TOPSET);
		addView(topset_btn);

		// フォトナビゲーションの生成
		LinearLayout photo_navi_box = new LinearLayout(context);
		photo_navi_box.setGravity(Gravity.CENTER_HORIZONTAL);
		photo_navi_box.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams photo_navi_box_lp = new LinearLayout.LayoutParams(
				MP, 0);
		photo_navi_box_lp.weight = 1;
		photo_navi_box_lp.setMargins(tools.d2p(5), tools.d2p(10),
				tools.d2p(5), tools.d2p(10));
		photo_navi_box_lp.gravity = Gravity.BOTTOM;
		photo_navi_box_lp.weight = 1;
		photo_navi_box.setLayoutParams(photo_navi_box_lp);

		// photoview : facebook
		facebook_btn = new Button(context);
		facebook_btn.setBackgroundResource(R.drawable.photoal_facebook_btn);
		// Each of the four buttons has zero width and weight 1, so they split the row evenly. A
		// 400 px row gives each button 100 px, whatever its background size.
		LinearLayout.LayoutParams facebook_btn_lp = new LinearLayout.LayoutParams(
				0, WC);
		facebook_btn_lp.weight = 1;
		facebook_btn_lp.gravity = Gravity.BOTTOM;
		facebook_btn.setLayoutParams(facebook_btn_lp);
		facebook_btn.setId(Config.BUTTON_ALBUM_FACEBOOK);
		photo_navi_box.addView(facebook_btn);

		// photoview : mail
		mail_btn = new Button(context);
		mail_btn.setBackgroundResource(R.drawable.photoal_mail_btn);
		LinearLayout.LayoutParams mail_btn_lp = new LinearLayout.LayoutParams(
				0, WC);
		mail_btn_lp.weight = 1;
		mail_btn_lp.gravity = Gravity.BOTTOM;
		mail_btn.setLayoutParams(mail_btn_lp);
		mail_btn.setId(Config.BUTTON_ALBUM_MAIL);
		photo_navi_box.addView(mail_btn);

		// photoview : comment
		comment_btn = new Button(context);
		comment_btn.setBackgroundResource(R.drawable.photoal_comment_btn);
		LinearLayout.LayoutParams comment_btn_lp = new LinearLayout.LayoutParams(
				0, WC);
		comment_btn_lp.weight = 1;
		comment_btn_lp.gravity = Gravity.BOTTOM;
		comment_btn.setLayoutParams(comment_btn_lp);
		comment_btn.setId(Config.BUTTON_ALBUM_COMMENT);
		photo_navi_box.addView(comment_btn);

		// photoview : take
		take_btn = new Button(context);
		take_btn.setBackgroundResource(R.drawable.photoal_take_btn);
		LinearLayout.LayoutParams take_btn_lp = new LinearLayout.LayoutParams(
				0, WC);
		take_btn_lp.gravity = Gravity.BOTTOM;
		take_btn_lp.weight = 1;
		take_btn.setLayoutParams(take_btn_lp);
		take_btn.setId(Config.BUTTON_PHOTO_TAKE);
		photo_navi_box.addView(take_btn);

		addView(photo_navi_box);
	}

	/**
	 * 戻るボタンのゲッター
	 */
	public Button getBackBtn() {
		return back_btn;
	}

	/**
	 * 削除ボタンのゲッター
	 */
	public Button getDeleteBtn() {
		return delete_btn;
	}

	/**
	 * トップセットのゲッター
	 */
	public Button getTopsetBtn() {
		return topset_btn;
	}

	/**
	 * Pageのゲッター
	 */
	public PhotoDetailPage[] getPage() {
		// Returns the layout's own array, indexed like the image list.
		return page;

	}

	/**
	 * ViewPagerのゲッター
	 */
	public ViewPager getViewPager() {
		// setOnPageChangeListener on the returned pager would replace the image-loading listener
		// set in the constructor.
		return oViewPager;
	}

	/**
	 * FacebookBtnのゲッター
	 */
	public Button getFacebookBtn() {
		return facebook_btn;
	}

	/**
	 * MailBtnのゲッター
	 */
	public Button getMailBtn() {
		return mail_btn;
	}

	/**
	 * CommentBtnのゲッター
	 */
	public Button getCommentBtn() {
		return comment_btn;
	}

	/**
	 * TakePhotoBtnのゲッター
	 */
	public Button getTakePhotoBtn() {
		return take_btn;
	}

}
