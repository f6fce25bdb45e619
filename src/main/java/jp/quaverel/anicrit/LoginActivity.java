/*
 * Runs the login screen and the start-up sequence that follows it. onCreate checks the per-user
 * "<sex><id>_login" flag: if it is "1", the form is hidden and initData runs at once; otherwise
 * the user fills in the form. onClick validates the form, stores sex, id and password in
 * preferences and starts a LoginAsyncTask. Results come back through onActivityResult: request
 * code 1 carries a LoginItem and, on status "0", starts InitAsyncTask, while request code 4
 * carries an EventsItem and opens TopActivity. dataCheck tops the album list up to five and sets
 * the login flag.
 */
package jp.quaverel.anicrit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import jp.quaverel.anicrit.apiitems.AlbumsListItem;
import jp.quaverel.anicrit.apiitems.AnicritDatas;
import jp.quaverel.anicrit.apiitems.EventsItem;
import jp.quaverel.anicrit.apiitems.LoginItem;
import jp.quaverel.anicrit.asynctask.InitAlbumAsyncTask;
import jp.quaverel.anicrit.asynctask.InitAsyncTask;
import jp.quaverel.anicrit.asynctask.LoginAsyncTask;
import jp.quaverel.anicrit.layout.LoginLayout;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

/**
 * ログイン画面 Activity<br>
 * ログインをしてTOPへ
 *
 */

@SuppressLint("NewApi")
public class LoginActivity extends Activity implements View.OnClickListener {
	
	/** to Prepare data */
	private AnicritDatas datas;
	
	/** set SharedPreferences */
	private SharedPreferences sharedPref;
	
	/** to use the tools of original */
	private Tools tools = new Tools();
	
	/** LAYOUT */
	private LoginLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharedPref = tools.getSharedPreferences(this);
		Display display = getWindowManager().getDefaultDisplay();
		tools.getDisplaySize(display);
		layout = new LoginLayout(this);
		/* ログイン済みなら画面を隠して初期化処理へ */
		if(sharedPref.getString(sharedPref.getInt("user_sex", 0)+sharedPref.getString("user_id","")+
				"_login","").equals("1")){
			// The key is built from the stored sex and id, so this matches only the last user
			// saved; for example, sex 0 and id "u1" read "0u1_login".
			layout.displayGone();
			initData();
		}
		// Listeners are attached on both paths, so the form works if layoutDisplayVisible shows it
		// again.
		layout.getLoginBtn().setOnClickListener(this);
		layout.getAddAccountBtn().setOnClickListener(this);
		layout.getPasswordRemainder().setOnClickListener(this);
		setContentView(layout);	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case Config.BUTTON_LOGIN :
			// getCheckedRadioButtonId returns -1 when nothing is selected, so only radio ids 0 and
			// 1 pass. The id itself is stored as the sex value.
			if(layout.getSelectSex().getCheckedRadioButtonId() == 0 ||
				layout.getSelectSex().getCheckedRadioButtonId() == 1){
				if(layout.getLoginID().length()>0){
					if(layout.getLoginPassword().length()>0){
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt("user_sex",layout.getSelectSex().getCheckedRadioButtonId());
						editor.putString("user_id", layout.getLoginID());
						editor.putString("user_pass", layout.getLoginPassword());
						// Committed before the request, so the per-user keys built later in
						// initData and dataCheck use this sex and id.
						editor.commit();
						LoginItem loginItem = new LoginItem();
						loginItem.setSexId(layout.getSelectSex().getCheckedRadioButtonId());
						loginItem.setUserId(layout.getLoginID());
						loginItem.setPassword(layout.getLoginPassword());
						
						new LoginAsyncTask(this,this,loginItem).execute("Param1");
					}else{
						Toast.makeText(this, "パスワードを入力してください", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "ユーザーIDを入力してください", Toast.LENGTH_LONG).show();
				}	
			}else{
				Toast.makeText(this, "性別を選択してください", Toast.LENGTH_LONG).show();
			}
			break;
			
		case Config.BUTTON_ADD_ACCOUNT :
			Intent intent = new Intent(this, AddAccountActivity.class);
			startActivity(intent);
			break;

		case Config.BUTTON_PASSWORD_REMAINDER :
			/* パスワードリマインダーのアクティビティに遷移 */
			Intent remainderIntent = new Intent(this,PasswordRemainderActivity.class);
			startActivity(remainderIntent);
			break;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
        case 1:
            switch (resultCode) {
            case RESULT_OK:
                // The extras entry "data" is cast to LoginItem. Status "0" means success; any
                // other status shows the item's status message.
                LoginItem loginItem = (LoginItem) data.getExtras().get("data");
                /* ステータスコードを見て実行処理を分岐 */
                if(loginItem.getStatusCode().equals("0")){
                	new InitAsyncTask(this,this).execute("Param1");
                }else{
                	Toast.makeText(this, loginItem.getStatusMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            default:
            	// Any result code other than RESULT_OK shows a generic failure toast.
            	Toast.makeText(this, "リクエストに失敗しました", Toast.LENGTH_LONG).show();
                break;
            }
            break;
        case 4:
            switch (resultCode) {
            case RESULT_OK:
                EventsItem eventsItem = (EventsItem) data.getExtras().get("data");
                /* ステータスコードを見て実行処理を分岐 */
                if(eventsItem.getStatusCode().equals("0")){
                	/* 次の画面へ遷移 */
                	Intent intent = new Intent(this,TopActivity.class);
                	// The events are passed on as an extra, and finish removes the login screen so
                	// back does not return to it.
                	intent.putExtra("events",eventsItem);
                	startActivity(intent);
                	finish();
                }else{
                	Toast.makeText(this, eventsItem.getStatusMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                /* if fall from result */
            	Toast.makeText(this, "リクエストに失敗しました", Toast.LENGTH_LONG).show();
                break;
            }
            break;
        }
    }
	
    public void initData(){
    	/* to set the datas and Authentication */
    	sharedPref = tools.getSharedPreferences(this);
    	datas = AnicritDatas.getInstance();
	    SharedPreferences.Editor editor = sharedPref.edit();
	    /* 初回起動の場合はユーザごとのプリファレンスの各値を初期化 */
	    if(!sharedPref.getString(sharedPref.getInt("user_sex",0) + sharedPref.getString("user_id","") + 
	    		"_first","").equals("1")){
	    // This user's first run is when "<sex><id>_first" is not "1"; for example, sex 0 and id
	    // "u1" write "0u1_first" = "1", and the "_alert" and "_topsetUse" flags start as false.
	    // The init task below runs on every call.
	    editor.putString(sharedPref.getInt("user_sex",0) + sharedPref.getString("user_id","") + 
	    		"_first",
	    		"1");
	    editor.putBoolean(sharedPref.getInt("user_sex",0) + sharedPref.getString("user_id","") + 
	    		"_alert",
	    		false);
	    editor.putBoolean(sharedPref.getInt("user_sex",0) + sharedPref.getString("user_id","") + 
	    		"_topsetUse",
	    		false);
	    editor.commit();
	    }
	    /* 初期値設定 */
	    new InitAsyncTask(this,this).execute("Param1");
    }
    
    /* データチェック：自身のアルバム作成状況を診断 */
    public void dataCheck(){
    	// If fewer than five albums exist, one InitAlbumAsyncTask with an empty AlbumsListItem is
    	// started per missing slot; three albums give two tasks, for ii 3 and 4.
    	datas = AnicritDatas.getInstance();
	    /* アルバムが揃っていない場合の確認 */
    	if(datas.getAlbums().getAlbumItem().size() < 5){
    		/* 不足分を作成 */
    		for(int ii = datas.getAlbums().getAlbumItem().size() ; ii < 5 ; ii++){
        		/* リクエストで送るアルバムデータの設定 */
        		AlbumsListItem albumsListItem = new AlbumsListItem();
    	    	/* 非同期通信開始 */
    			new InitAlbumAsyncTask(this,this,albumsListItem).execute("Param1...");
    		}
    	}
    	// The login flag is written and the activity finishes right after the album tasks are
    	// started, without waiting for them. The next onCreate then takes the hidden-form path.
    	sharedPref = tools.getSharedPreferences(this);
    	SharedPreferences.Editor editor = sharedPref.edit();
    	editor.putString(sharedPref.getInt("user_sex",0) + sharedPref.getString("user_id","") +
    			"_login", "1");
	    editor.commit();
    	finish();
    }
    
    /* get for super class */
    public void layoutDisplayVisible(){
    	// Public so that code holding this activity can show the form again after onCreate hid it.
    	layout.displayVisible();
    }
    
    @Override
	protected void onDestroy() {
		Log.e(this.getClass().getName(),"onDestroy");
		// The listeners are detached before the layout is passed to Tools.cleanupView.
		layout.getLoginBtn().setOnClickListener(null);
		layout.getAddAccountBtn().setOnClickListener(null);
		layout.getPasswordRemainder().setOnClickListener(null);
		Tools.cleanupView(layout);
		super.onDestroy();
	}
}
