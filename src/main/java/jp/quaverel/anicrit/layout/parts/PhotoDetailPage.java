/*
 * Holds a single ImageView laid out with dp margins under the item's image id. No picture is
 * loaded here, so a caller fills the view through getImageView. The getters return the item's
 * comment and title.
 */
package jp.quaverel.anicrit.layout.parts;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quaverel.anicrit.apiitems.ImagesListItem;
import jp.quaverel.anicrit.tools.Tools;

/**
 * Vertical page showing one image for an ImagesListItem; the item's title and comment are stored
 * but not displayed.
 */
public class PhotoDetailPage extends LinearLayout {
	
	private ImageView image;
	private TextView image_comment; 
	private String title;

	private int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	private int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	private Tools tools = Tools.getInstance();
	
	/**
	 * Creates no children, so getImageView returns null and getImageComment throws
	 * NullPointerException for a page built this way.
	 */
	public PhotoDetailPage(Context context) {
		super(context);
	}
	
	public PhotoDetailPage(Context context, ImagesListItem item){
		super(context);
		tools.setContext(context);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(MP, WC));
		
		// メイン画像
		image = new ImageView(context);
		// Fills the parent's width and height, though the page itself wraps its height.
		LinearLayout.LayoutParams image_lp = new LinearLayout.LayoutParams(MP, MP);
		image_lp.setMargins(tools.d2p(10), tools.d2p(5), tools.d2p(10), 0);
		// Using the item's image id lets the view be found later with findViewById.
		image.setId(item.getImageId());
		image.setLayoutParams(image_lp);
		
		addView(image);
		
		// The comment TextView is never added to the layout; getImageComment reads its text back.
		image_comment = new TextView(context);
		image_comment.setText(item.getComment());
		title = item.getTitle();
	}
	
	public ImageView getImageView(){
		return this.image;
	}
	
	public String getImageComment(){
		return this.image_comment.getText().toString();
	}

	public String getTitle() {
		return this.title;
	}
}
