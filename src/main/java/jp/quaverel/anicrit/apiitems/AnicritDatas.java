package jp.quaverel.anicrit.apiitems;

/**
 * API返り値データ保存（シングルトン）
 */
public class AnicritDatas
{
	/** インスタンス */
	private static AnicritDatas instance = new AnicritDatas();

	/** ログイン */
	private LoginItem login;

	/** イベントリスト */
	private EventsItem events;

	/** 写真リスト */
	private ImagesItem images;

	/** アルバムリスト */
	private AlbumsItem albums;

	/** アルバムデータ */
	private AlbumsItem album_edit_res;

	/** 直近アルバムの写真リスト */
	private AlbumImageItem album_image_res;

	/** 単一品物写真アクセス */
	private ImageItem image_res;

	/** イベントアイテム */
	private EventItem latest_item, event_item;

	/** 招待コード */
	private InviteTokenItem invite_token_item;

	/** URL */
	private InviteURLItem invite_url_item;

	/** バナー */
	private BannersItem banners;

	/** 不具合通知戻り値 */
	private BugReportItem bug_res;

	/** レビュー */
	private ReviewItem review_res;

	/** anicritからのログイン時戻り値 */
	private AnicritLoginItem anicrit_login_res;

	/** クーポン認証 */
	private CouponItem coupon_res;

	/** DeviceToken登録 */
	private DeviceTokenItem device_token_res;

	/**
	 * インスタンス取得
	 * 
	 * @return インスタンス
	 */
	public static AnicritDatas getInstance()
	{
		// Created when the class loads, so this never returns null. Every caller shares this one
		// store.
		return instance;
	}
	
	/**
	 * ログインデータ設定
	 * 
	 * @param data ログインデータ
	 */
	public void setLoginItem(LoginItem data)
	{
		// Each setter replaces the previous response for its slot, and passing null empties it.
		this.login = data;
	}

	/**
	 * イベントリストデータ設定
	 * 
	 * @param data イベントリストデータ
	 */
	public void setEvents(EventsItem data)
	{
		this.events = data;
	}

	/**
	 * 写真リスト（ダウンロードなし）データ設定
	 * 
	 * @param data 写真リスト（ダウンロードなし）データ
	 */
	public void setImages(ImagesItem data)
	{
		this.images = data;
	}

	/**
	 * アルバムリストデータ設定
	 * 
	 * @param data アルバムリストデータ
	 */
	public void setAlbums(AlbumsItem data)
	{
		this.albums = data;
	}

	/**
	 * アルバムデータ設定
	 * 
	 * @param data アルバムデータ
	 */
	public void setAlbumEditRes(AlbumsItem data)
	{
		// Uses the same AlbumsItem type as setAlbums but a separate slot, so neither overwrites
		// the other.
		this.album_edit_res = data;
	}

	/**
	 * デフォルトのアルバム写真データ設定
	 * 
	 * @param data アルバム写真データ
	 */
	public void setAlbumImageRes(AlbumImageItem data)
	{
		this.album_image_res = data;
	}

	/**
	 * アルバム写真データ設定
	 * 
	 * @param data アルバム写真データ
	 */
	public void setImageRes(ImageItem data)
	{
		this.image_res = data;
	}

	/**
	 * 登録直後のイベントの設定
	 * 
	 * @param data イベントデータ
	 */
	public void setEventItem(EventItem data)
	{
		// event_item and latest_item are separate slots; setting one leaves the other unchanged.
		this.event_item = data;
	}

	/**
	 * 新しいイベントの設定
	 * 
	 * @param data イベントデータ
	 */
	public void setLatestItem(EventItem data)
	{
		// Kept apart from event_item; getLatestItem and getEventItem may return different events.
		this.latest_item = data;
	}

	/**
	 * 招待コード（友達紹介）データ設定
	 * 
	 * @param data 招待コード（友達紹介）データ
	 */
	public void setInviteTokenItem(InviteTokenItem data)
	{
		this.invite_token_item = data;
	}

	/**
	 * 招待URL（友達紹介）データ設定
	 * 
	 * @param data 招待URL（友達紹介）データ
	 */
	public void setInviteURLItem(InviteURLItem data)
	{
		this.invite_url_item = data;
	}

	/**
	 * バナー設定
	 * 
	 * @param data バナーデータ
	 */
	public void setBanners(BannersItem data)
	{
		this.banners = data;
	}

	/**
	 * 不具合通知戻り値設定
	 * 
	 * @param res 不具合通知戻り値
	 */
	public void setBugReportRes(BugReportItem res)
	{
		this.bug_res = res;
	}

	/**
	 * レビュー返り値設定
	 * 
	 * @param res レビューデータ
	 */
	public void setReviewRes(ReviewItem res)
	{
		this.review_res = res;
	}

	/**
	 * anicritからのログイン時戻り値設定
	 * 
	 * @param res anicritからのログイン時戻り値
	 */
	public void setAnicritLoginRes(AnicritLoginItem res)
	{
		this.anicrit_login_res = res;
	}

	/**
	 * クーポン認証設定
	 * 
	 * @param res クーポン認証
	 */
	public void setCouponRes(CouponItem res)
	{
		this.coupon_res = res;
	}

	/**
	 * DeviceToken登録設定
	 * 
	 * @param res DeviceToken登録
	 */
	public void setDeviceTokenRes(DeviceTokenItem res)
	{
		this.device_token_res = res;
	}

	/**
	 * ログインデータ取得
	 * 
	 * @return ログインデータ
	 */
	public LoginItem getLoginItem()
	{
		// Each getter returns null until its setter has run, and again after clear() for the
		// fields it resets.
		return login;
	}

	/**
	 * イベントリストデータ取得
	 * 
	 * @return イベントリストデータ
	 */
	public EventsItem getEvents()
	{
		return events;
	}

	/**
	 * 写真リスト（ダウンロードなし）データ取得
	 * 
	 * @return 写真リスト（ダウンロードなし）データ
	 */
	public ImagesItem getImages()
	{
		return images;
	}

	/**
	 * アルバムリストデータ取得
	 * 
	 * @return アルバムリストデータ
	 */
	public AlbumsItem getAlbums()
	{
		return albums;
	}

	/**
	 * アルバムデータ取得
	 * 
	 * @return アルバムデータ
	 */
	public AlbumsItem getAlbumEditRes()
	{
		return album_edit_res;
	}

	/**
	 * デフォルトのアルバム写真データ取得
	 * 
	 * @return アルバム写真データ
	 */
	public AlbumImageItem getAlbumImageRes()
	{
		return album_image_res;
	}

	/**
	 * アルバム写真データ取得
	 * 
	 * @return アルバム写真データ
	 */
	public ImageItem getImageRes()
	{
		return image_res;
	}

	/**
	 * 新しいイベント取得
	 * 
	 * @return イベントデータ
	 */
	public EventItem getLatestItem()
	{
		// Returns the latest_item slot only, never event_item.
		return latest_item;
	}

	/**
	 * 登録直後のイベント取得
	 * 
	 * @return イベントデータ
	 */
	public EventItem getEventItem()
	{
		return event_item;
	}

	/**
	 * 招待コード（友達紹介）データ取得
	 * 
	 * @return 招待コードデータ
	 */
	public InviteTokenItem getInviteTokenItem()
	{
		return invite_token_item;
	}

	/**
	 * 招待URL（友達紹介）データ取得
	 * 
	 * @return 招待URLデータ
	 */
	public InviteURLItem getInviteURLItem()
	{
		return invite_url_item;
	}

	/**
	 * バナーデータ取得
	 * 
	 * @return バナーデータ
	 */
	public BannersItem getBanners()
	{
		return banners;
	}

	/**
	 * 不具合通知戻り値データ取得
	 * 
	 * @return 不具合通知戻り値
	 */
	public BugReportItem getBugReportRes()
	{
		return bug_res;
	}

	/**
	 * レビュー戻り値データ取得
	 * 
	 * @return レビュー戻り値
	 */
	public ReviewItem getReviewRes()
	{
		return review_res;
	}

	/**
	 * anicritからのログイン時データ取得
	 * 
	 * @return anicritからのログイン時データ
	 */
	public AnicritLoginItem getAnicritLoginRes()
	{
		return anicrit_login_res;
	}

	/**
	 * クーポン認証データ取得
	 * 
	 * @return クーポン認証データ
	 */
	public CouponItem getCouponRes()
	{
		return coupon_res;
	}

	/**
	 * DeviceToken登録
	 * 
	 * @return DeviceToken登録
	 */
	public DeviceTokenItem getDeviceTokenRes()
	{
		return device_token_res;
	}

	/**
	 * 保持データ一式消去
	 */
	public void clear()
	{
		// Resets the fields listed below to null, so their getters return null until new responses
		// are stored.
		login = null;
		events = null;
		images = null;
		albums = null;
		album_edit_res = null;
		latest_item = null;
		event_item = null;
		album_image_res = null;
		image_res = null;
		invite_token_item = null;
		invite_url_item = null;
		banners = null;
		bug_res = null;
		review_res = null;
		anicrit_login_res = null;
		coupon_res = null;
		device_token_res = null;
	}
}
