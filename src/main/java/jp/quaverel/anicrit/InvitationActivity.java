/*
 * Builds the invite screen, where the user shares an app download invitation through a messaging
 * app, SMS or email, and decides which buttons appear and what each tap does. Two values pick one
 * of three paths for every channel: the per-user preference "<sex><id>_topType" (default "1") and
 * the "ptn" intent extra. When topType is "1", a GetInviteURLAsyncTask is started with the channel
 * and the selected mail radio id. Otherwise, when ptn is "1", a GetInviteTokenAsyncTask is
 * started; in every other case a share intent is launched directly with the fixed text below. Each
 * tap disables the buttons with setTouchUnEnabled and, on most paths, re-enables them with
 * setTouchEnabled.
 */
package jp.quaverel.anicrit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import jp.quaverel.anicrit.asynctask.GetInviteTokenAsyncTask;
import jp.quaverel.anicrit.asynctask.GetInviteURLAsyncTask;
import jp.quaverel.anicrit.layout.InvitationLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * 招待画面Activityクラス<br>
 * この画面から招待をする
 *
 */
public class InvitationActivity extends Activity implements View.OnClickListener{
	private SharedPreferences sharedPref;
	/**
	 * Set from the "ptn" extra in onCreate. It is compared with "1" to choose the token path when
	 * topType is not "1".
	 */
	private String ptn = "";
	private Tools tools = Tools.getInstance();

	/** LAYOUT */
	private InvitationLayout layout;
	
	/* 招待文の変数 */
	private String mail_title = "アニクリアプリダウンロード";
	/**
	 * Sent as-is in the SMS and email bodies, and joined after mail_title with a newline for the
	 * messaging-app text.
	 */
	private String mail_body = "カップル・夫婦専用無料アプリ「アニクリ」タップしてインストールしてね♪\n" +
			 "App Store： https://itunes.apple.com/ja/app/anicrit/id899419237?l=ja&ls=1&mt=8 \n" +
			 "Google Play： https://play.google.com/store/apps/details?id=jp.quaverel.anicrit \n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* TITLE バーは非表示 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		sharedPref = tools.getSharedPreferences(this);
		/* 招待の可能性を判断 */
		Intent intent = getIntent();
		ptn = intent.getStringExtra("ptn");
		
		Display display = getWindowManager().getDefaultDisplay();
		Point p = tools.getDisplaySize(display);
		// The layout is built for the measured display size. Its buttons are wired to this
		// activity's onClick, which dispatches on view id.
		layout = new InvitationLayout(this,p);
		
		/* イベントリスナの登録 */
		layout.getBackBtn().setOnClickListener(this);
		layout.getLineBtn().setOnClickListener(this);
		layout.getSMSBtn().setOnClickListener(this);
		layout.getEMailBtn().setOnClickListener(this);
		// The messaging button starts hidden and is shown again only on the topType "1" path
		// below.
		layout.getLineBtn().setVisibility(View.GONE);
		// 招待の可能性を判断
		if(sharedPref.getString(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id", "")+
				"_topType", "1").
				equals("1")){
			// The key joins the stored sex int, the user id and "_topType"; for example, sex 1 and
			// id "abc" give "1abc_topType". A missing key counts as "1", so both the SMS and
			// messaging buttons show.
			layout.getSMSBtn().setVisibility(View.VISIBLE);
			layout.getLineBtn().setVisibility(View.VISIBLE);
		}else if(ptn.equals("1")){
			// This line runs only when topType is not "1". It hides SMS for the ptn "1" case, and
			// the messaging button stays hidden from above.
			layout.getSMSBtn().setVisibility(View.GONE);
		}
	    setContentView(layout);
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		/* 戻るボタン */
		case Config.BUTTON_BACK:
			finish();
			break;
		/* LINEボタンのイベント処理 */
		case Config.BUTTON_INVITATION_LINE:
			/*
			 * LINEのインストールの有無を確認し，なければインストールするようアラートを出す
			 * あるなら Intent を呼び出す
			 */
			boolean lineFlg = false;

			// Scans every launcher activity on the device and sets lineFlg when one belongs to the
			// messaging app's package. The loop stops at the first match.
			PackageManager pm = this.getPackageManager();
			Intent check_intent = new Intent(Intent.ACTION_MAIN,null);
			check_intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> list = pm.queryIntentActivities(check_intent,0);
			if(list != null) {
				for(ResolveInfo info:list) {
					Log.i("アプリ名",info.loadLabel(pm).toString());
					Log.i("パッケージ名",info.activityInfo.packageName);
					if(info.activityInfo.packageName.equals("jp.naver.line.android")) {
						lineFlg = true;
						break;
					}
				}
			}

			if(lineFlg) {
				/* ボタンタッチ不可 */
				setTouchUnEnabled();
				/* LINEが存在している場合の処理を記述 */
				 // 招待の可能性を判断
				if(sharedPref.getString(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id", "")+
						"_topType","1").
						equals("1")){
					// The URL task receives the channel id so it knows which share to start, plus
					// the checked radio id from the mail selector.
					new GetInviteURLAsyncTask(this,this,Config.BUTTON_INVITATION_LINE,layout.getSelectMail().
							getCheckedRadioButtonId()).execute("Param1");
					// This break leaves the switch before setTouchEnabled, so the buttons are
					// still disabled when onClick returns; the other two paths re-enable them at
					// once.
					break;
				}else if(ptn.equals("1")){
					new GetInviteTokenAsyncTask(this,this,Config.BUTTON_INVITATION_LINE).execute("Param1");
				}else{
					try {
						/* 文字のエンコード */
						String body = URLEncoder.encode(mail_title+"\n"+mail_body,"UTF-8");
						/* LINE起動 */
						Intent intent = Intent.parseUri("line://msg/text/" + body, Intent.URI_INTENT_SCHEME);
						startActivity(intent);
					
					} catch (URISyntaxException e) {
						// Encoding or URI failures are only printed. No intent is started, and the
						// buttons are re-enabled below.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				/* ボタンタッチ可 */
				setTouchEnabled();
			}else{
				/* LINEが存在していない場合の処理を記述 */
				/* ダイアログを作成しインストールを催促する */
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				// Shown when no matching launcher activity was found. The OK listener does
				// nothing, so the dialog simply closes.
				alertDialogBuilder.setTitle("Lineアプリ確認");
				alertDialogBuilder.setMessage("Lineがインストールされていません。GooglePlayからインストールしてください。");
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {} });
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
			break;
		/* SMSボタンのイベント処理 */
		case Config.BUTTON_INVITATION_SMS:
			// The try covers the whole SMS branch, so a missing SMS handler raised by
			// startActivity lands in the catch.
			try{
				/* ボタンタッチ不可 */
				setTouchUnEnabled();
				// 招待の可能性を判断
				if(sharedPref.getString(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id", "")+
						"_topType","1").
						equals("1")){
					new GetInviteURLAsyncTask(this,this,Config.BUTTON_INVITATION_SMS,layout.getSelectMail().
							getCheckedRadioButtonId()).execute("Param1");
					// Same early break as in the messaging case: on the URL path the buttons stay
					// disabled.
					break;
				}else if(ptn.equals("1")){
					new GetInviteTokenAsyncTask(this,this,Config.BUTTON_INVITATION_SMS).execute("Param1");
				}else{
					// ACTION_VIEW with the vnd.android-dir/mms-sms type targets the SMS app, with
					// the text prefilled through the "sms_body" extra. No recipient is set.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", mail_body);
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				}
				/* ボタンタッチ可 */
				setTouchEnabled();
			}catch (ActivityNotFoundException e){
				/* SMSアプリが見つからない場合ダイアログを表示しておわる */
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("SMSアプリ確認");
				alertDialogBuilder.setMessage("SMSがインストールされていません。GooglePlayからインストールしてください。");
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {} });
				alertDialogBuilder.setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				// Needed here because the exception skips the setTouchEnabled call inside the try.
				setTouchEnabled();
			}
			break;
		/* メールボタンのイベント処理を記述 */
		case Config.BUTTON_INVITATION_EMAIL:
			/* ボタンタッチ不可 */
			setTouchUnEnabled();
			// 招待の可能性を判断
			if(sharedPref.getString(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id", "")+
					"_topType","1").
					equals("1")){
				Log.i("INFO","checkRun HttpRequestStart----------");
				new GetInviteURLAsyncTask(this,this,Config.BUTTON_INVITATION_EMAIL,layout.getSelectMail().
						getCheckedRadioButtonId()).execute("Param1");
				// As in the other cases, this break skips setTouchEnabled.
				break;
			}else if(ptn.equals("1")){
				new GetInviteTokenAsyncTask(this,this,Config.BUTTON_INVITATION_EMAIL).execute("Param1");
			}else{
				Intent intentMail = new Intent();
				intentMail.setAction(Intent.ACTION_SENDTO);
				// ACTION_SENDTO with a bare "mailto:" URI limits handlers to email apps and leaves
				// the recipient empty. The subject and text are prefilled.
				intentMail.setData(Uri.parse("mailto:"));
				intentMail.putExtra(Intent.EXTRA_SUBJECT, mail_title);
				intentMail.putExtra(Intent.EXTRA_TEXT, mail_body);
				try{
					startActivity(intentMail);
				}catch (ActivityNotFoundException e){
					// Without an email app only a toast is shown, and the buttons are still
					// re-enabled below.
					Toast.makeText(this, "メールアプリがインストールされていません。", Toast.LENGTH_LONG).show();
				}
			}
			/* ボタンタッチ可 */
			setTouchEnabled();
			break;
		}
	}
	
	/* ボタンタッチ不可処理 */
	public void setTouchUnEnabled(){
		// Disables all four buttons, back included, so a second tap can't start another task or
		// intent while one is being launched.
		layout.getBackBtn().setEnabled(false);
		layout.getLineBtn().setEnabled(false);
		layout.getSMSBtn().setEnabled(false);
		layout.getEMailBtn().setEnabled(false);
	}
	/* ボタンタッチ可処理 */
	public void setTouchEnabled(){
		layout.getBackBtn().setEnabled(true);
		layout.getLineBtn().setEnabled(true);
		layout.getSMSBtn().setEnabled(true);
		layout.getEMailBtn().setEnabled(true);
	}
	
	@Override
	protected void onDestroy() {
		Log.e(this.getClass().getName(),"onDestroy");
		// The listeners are detached before the layout is passed to Tools.cleanupView, which drops
		// the views' references to this activity.
		layout.getBackBtn().setOnClickListener(null);
		layout.getLineBtn().setOnClickListener(null);
		layout.getSMSBtn().setOnClickListener(null);
		layout.getEMailBtn().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
