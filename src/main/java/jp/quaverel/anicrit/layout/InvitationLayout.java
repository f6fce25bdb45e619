/*
 * Builds an invitation screen whose title and top section depend on a top-type value read from
 * shared preferences. The value "1" shows a radio group for choosing the mail type with a caption
 * under each choice; any other value shows a single explanatory text instead. Below that, three
 * stacked buttons (LINE, SMS, mail) sit in their own box. The constructor attaches no listeners:
 * the owner gets the buttons and the radio group through the getters and tells them apart by their
 * Config ids. Vertical space is shared 1:4:6 between the header, the top box and the button box.
 */
package jp.quaverel.anicrit.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.quaverel.anicrit.R;
import jp.quaverel.anicrit.layout.parts.Header;
import jp.quaverel.anicrit.tools.Config;
import jp.quaverel.anicrit.tools.Tools;

public class InvitationLayout extends LinearLayout {
    private int       MP   = LayoutParams.MATCH_PARENT;
    private int       WC   = LayoutParams.WRAP_CONTENT;
    private Tools     tools        = Tools.getInstance();

    /**
     * Read only once, in the constructor, to choose between the two variants of the screen.
     */
    private SharedPreferences sharedPref;

    private Button invite_line_btn;
    private Button invite_sms_btn;
    private Button invite_mail_btn;
    private Button   back_btn;

    private RadioGroup select_mail_type;

    public InvitationLayout(Context context, Point size) {
        super(context);
        tools.setContext(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        sharedPref = tools.getSharedPreferences(context);

        Header header = null;

        // The key joins the user_sex int, the user_id string and "_topType"; for example sex 1 and
        // id "abc" give "1abc_topType", and with both missing it becomes "0_topType". When the key
        // is absent the default "1" selects the first variant.
        String type
            = sharedPref.getString(sharedPref.getInt("user_sex", 0)
                                   + sharedPref.getString("user_id", "") + "_topType", "1");

        // Only the exact string "1" picks this title; any other stored value, including an empty
        // one, gets the second title.
        if(type.equals("1")) {
            header = new Header(context, "アニクリ招待メール", size);
        } else {
            header = new Header(context, "パートナー招待メール", size);
        }

        back_btn = new Button(context);
        back_btn.setBackgroundResource(R.drawable.back_btn);
        LinearLayout.LayoutParams back_btn_lp = new LinearLayout.LayoutParams(tools.d2p(Config.HEADER_BUTTON_WIDTH),
                                                                              tools.d2p(Config.HEADER_BUTTON_HEIGHT));
        back_btn.setLayoutParams(back_btn_lp);
        back_btn.setId(Config.BUTTON_BACK);
        header.setLeftBtn(back_btn);

        // Header, top box and button box all get height 0 with weights 1, 4 and 6, so the height
        // is split in elevenths; on an 1100 px tall layout that is 100, 400 and 600 px.
        LinearLayout.LayoutParams header_lp = new LinearLayout.LayoutParams(MP, 0);
        header_lp.weight = 1.0f;
        header.setLayoutParams(header_lp);
        addView(header);

        LinearLayout top_box = new LinearLayout(context);
        LinearLayout.LayoutParams top_box_lp = new LinearLayout.LayoutParams(MP, 0);
        top_box_lp.weight = 4.0f;
        top_box.setOrientation(LinearLayout.VERTICAL);
        top_box.setGravity(Gravity.CENTER_HORIZONTAL);
        top_box.setLayoutParams(top_box_lp);

        if(type.equals("1")) { // アニクリの場合
            // select_mail_type is only created in this branch, so getSelectMail returns null when
            // the type is not "1".
            select_mail_type = new RadioGroup(context);
            LinearLayout.LayoutParams select_mail_type_lp = new LinearLayout.LayoutParams(MP, WC);
            select_mail_type_lp.setMargins(0, tools.d2p(20f), 0, 0);
            select_mail_type.setLayoutParams(select_mail_type_lp);
            select_mail_type.setOrientation(RadioGroup.HORIZONTAL);
            select_mail_type.setHorizontalGravity(Gravity.CENTER);

            RadioButton anicrit_mail = new RadioButton(context);
            anicrit_mail.setButtonDrawable(R.drawable.invite_anicrit);
            LinearLayout.LayoutParams anicrit_mail_lp = new LinearLayout.LayoutParams(tools.d2p(134f),
                                                                                      tools.d2p(134f));
                                                                      anicrit_mail_lp.setMargins(0, 0, 100, 0);
            anicrit_mail.setLayoutParams(anicrit_mail_lp);
            // Ids 0 and 1 are what getCheckedRadioButtonId reports for the two choices. This
            // button starts checked and the other one is disabled, so the user can only leave 0
            // selected.
            anicrit_mail.setId(0);
            anicrit_mail.setChecked(true);
            select_mail_type.addView(anicrit_mail);

            // A disabled 5-dp-wide radio button with id 99 stands in as a spacer between the two
            // real choices, because a RadioGroup lays out its children in one row.
            RadioButton space_radio = new RadioButton(context);
            space_radio.setButtonDrawable(R.drawable.invite_btn_dummy);
            LinearLayout.LayoutParams space_radio_lp
                = new LinearLayout.LayoutParams(tools.d2p(5f), tools.d2p(134f));
            space_radio.setLayoutParams(space_radio_lp);
            space_radio.setId(99);
            space_radio.setEnabled(false);
            select_mail_type.addView(space_radio);

            RadioButton after_party_mail = new RadioButton(context);
            after_party_mail.setButtonDrawable(R.drawable.invite_after_party);
            LinearLayout.LayoutParams after_party_mail_lp
                = new LinearLayout.LayoutParams(tools.d2p(134f), tools.d2p(134f));
            after_party_mail.setLayoutParams(after_party_mail_lp);
            after_party_mail.setId(1);
            after_party_mail.setEnabled(false);
            select_mail_type.addView(after_party_mail);

            top_box.addView(select_mail_type);

            // The caption row sits under the radio group; each caption is 130 dp wide, close to
            // the width of the choice above it.
            LinearLayout type_text_box = new LinearLayout(context);
            LinearLayout.LayoutParams type_text_box_lp = new LinearLayout.LayoutParams(MP, WC);
            type_text_box.setPadding(0, tools.d2p(7f), 0, 0);
            type_text_box.setLayoutParams(type_text_box_lp);
            type_text_box.setOrientation(LinearLayout.HORIZONTAL);
            type_text_box.setGravity(Gravity.CENTER);

            /////////////////////////////////////////////////////////
            // アニクリテキスト
            /////////////////////////////////////////////////////////
            TextView anicrit_text = new TextView(context);
            LinearLayout.LayoutParams anicrit_text_lp = new LinearLayout.LayoutParams(tools.d2p(130f), WC);
            anicrit_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            anicrit_text.setLayoutParams(anicrit_text_lp);
            anicrit_text.setTextSize(9f);
            anicrit_text.setText("ゲストをアニクリに招待して、\n今までと違う結婚式を作ろう");
            type_text_box.addView(anicrit_text);

            /////////////////////////////////////////////////////////
            // 二次会テキスト
            /////////////////////////////////////////////////////////
            TextView after_party_text = new TextView(context);
            LinearLayout.LayoutParams after_party_text_lp = new LinearLayout.LayoutParams(tools.d2p(130f), WC);
            after_party_text_lp.setMargins(tools.d2p(4f), 0, 0, 0);
            after_party_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            after_party_text.setLayoutParams(after_party_text_lp);
            after_party_text.setTextSize(9f);
            after_party_text.setText("二次会の出欠を確認しよう");
            type_text_box.addView(after_party_text);

            top_box.addView(type_text_box);
        } else { // パートナーの場合
            TextView info_text = new TextView(context);
            // The weight is set on the same params object after it has been handed to the view,
            // and it still takes effect because the object is only read when the view is measured.
            LinearLayout.LayoutParams info_text_lp = new LinearLayout.LayoutParams(MP, 0);
            info_text.setLayoutParams(info_text_lp);
            info_text_lp.weight = 1.0f;
            info_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            info_text.setTextSize(16f);
            info_text.setText("一緒にアプリを使いたいパートナーへ\nアプリ招待メールを送りましょう");
            top_box.addView(info_text);
        }

        addView(top_box);

        // The button box only stacks the three invitation buttons; their top margins (30, 20, 20
        // dp) space them inside its share of the height.
        LinearLayout btn_box = new LinearLayout(context);
        LinearLayout.LayoutParams btn_box_lp = new LinearLayout.LayoutParams(MP, 0);
        btn_box_lp.weight = 6.0f;
        btn_box.setOrientation(LinearLayout.VERTICAL);
        btn_box.setGravity(Gravity.CENTER_HORIZONTAL);
        btn_box.setLayoutParams(btn_box_lp);

        // All three invitation buttons are 276x46 dp and get fixed Config ids, which the owner can
        // use to tell them apart in one shared listener.
        invite_line_btn = new Button(context);
        LinearLayout.LayoutParams invite_line_btn_lp = new LinearLayout.LayoutParams(tools.d2p(276),
                                                                                     tools.d2p(46));
        invite_line_btn_lp.setMargins(0, tools.d2p(30f), 0, 0);
        invite_line_btn.setLayoutParams(invite_line_btn_lp);
        invite_line_btn.setId(Config.BUTTON_INVITATION_LINE);
        invite_line_btn.setBackgroundResource(R.drawable.invite_line_btn);
        btn_box.addView(invite_line_btn);

        invite_sms_btn = new Button(context);
        LinearLayout.LayoutParams invite_sms_btn_lp = new LinearLayout.LayoutParams(tools.d2p(276),
                                                                                    tools.d2p(46));
        invite_sms_btn_lp.setMargins(0, tools.d2p(20f), 0, 0);
        invite_sms_btn.setLayoutParams(invite_sms_btn_lp);
        invite_sms_btn.setId(Config.BUTTON_INVITATION_SMS);
        invite_sms_btn.setBackgroundResource(R.drawable.invite_sms_btn);
        btn_box.addView(invite_sms_btn);

        invite_mail_btn = new Button(context);
        LinearLayout.LayoutParams invite_mail_btn_lp = new LinearLayout.LayoutParams(tools.d2p(276),
                                                                                      tools.d2p(46));
        invite_mail_btn_lp.setMargins(0, tools.d2p(20f), 0, 0);
        invite_mail_btn.setLayoutParams(invite_sms_btn_lp);
        invite_mail_btn.setId(Config.BUTTON_INVITATION_EMAIL);
        invite_mail_btn.setBackgroundResource(R.drawable.invite_mail_btn);
        btn_box.addView(invite_mail_btn);

        addView(btn_box);
    }

    /**
     * 戻るボタンを返します
     */
    public Button getBackBtn() {
        return back_btn;
    }

    public Button getLineBtn() {
        return invite_line_btn;
    }

    /**
     * Returns null for the partner variant, since the radio group is only built when the type is
     * "1".
     */
    public RadioGroup getSelectMail() {
        return select_mail_type;
    }

    public Button getSMSBtn() {
        return invite_sms_btn;
    }

    public Button getEMailBtn() {
        return invite_mail_btn;
    }
}
