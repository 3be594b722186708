/*
 * A non-cancelable Dialog that can show one of three layouts: a download prompt, a one-button
 * message or a two-button choice. Each constructor picks a theme style and installs a
 * DialogKeyListener, then runs initScreen to hide the navigation bar. The caller then calls one
 * show* method. That method only sets the content view and binds text and listeners, so show()
 * must still be called to display the dialog. Touches outside the dialog and the back-cancel path
 * are both disabled, so it closes only through the listeners the caller supplies.
 */
package com.obrevo.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrevo.game.input.DialogKeyListener;
import com.obrevo.game.R;
import com.obrevo.mobile.utils.NavigionBarUtils;
import com.obrevo.mobile.utils.StringUtils;

public class MyDialog extends Dialog {
    private Context mContext;
    private String apk_url;

    /**
     * The apk_url argument is accepted here but is not stored in the field of the same name.
     */
    public MyDialog(Context context, String apk_url) {
        super(context, R.style.ObreVo_ZennoRio_GloudDialog);
        this.mContext=context;
        setOnKeyListener(new DialogKeyListener());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initScreen();
    }

    /**
     * Uses the transparent theme instead of the dialog theme. The isTrans value itself is never
     * read.
     */
    public MyDialog(Context context, boolean isTrans){
        super(context, R.style.ObreVo_ZennoRio_Transparent);
        this.mContext=context;
        setOnKeyListener(new DialogKeyListener());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initScreen();
    }

    public MyDialog(Context context) {
        super(context, R.style.ObreVo_ZennoRio_GloudDialog);
        this.mContext=context;
        setOnKeyListener(new DialogKeyListener());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initScreen();
    }

    /**
     * dialogPos is passed through to the key listener, which is the only difference from the
     * one-argument constructor.
     */
    public MyDialog(Context context,int dialogPos) {
        super(context, R.style.ObreVo_ZennoRio_GloudDialog);
        this.mContext=context;
        setOnKeyListener(new DialogKeyListener(dialogPos));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initScreen();
    }

    /**
     * Runs in every constructor after super(), when getWindow() already exists. The listener
     * re-hides the bar each time the system UI returns to fully visible (flags equal
     * SYSTEM_UI_FLAG_VISIBLE). Otherwise a swipe that reveals the bar would leave it showing.
     */
    private void initScreen() {
        boolean hasNavigationBar = NavigionBarUtils.checkDeviceHasNavigationBar(mContext);
        if (hasNavigationBar) {
            NavigionBarUtils.hideBottomUIMenu(this.getWindow());
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        NavigionBarUtils.hideBottomUIMenu(getWindow());
                    }
                }
            });
        }
    }

    /**
     * Versions are inserted into resource format strings through String.format. A null or empty
     * version, or empty notes, leave that TextView with whatever text the layout defines.
     */
    public void showDownLoadDialog(String currentVersion, String newVersion,
                                   String uplistData, View.OnClickListener confirmListener,
                                   View.OnClickListener cancelListener) {
        setContentView(R.layout.obrevo_game_dialog_download);
        TextView current = (TextView) findViewById(R.id.obrevo_game_downlod_view_current);
        TextView newversion = (TextView) findViewById(R.id.obrevo_game_downlod_view_new);
        TextView view_update_info = (TextView) findViewById(R.id.obrevo_game_download_view_update_info);
        if(!StringUtils.isEmpty(currentVersion)) {
            String sub_versionlocal = String.format(mContext.getString(R.string.obrevo_game_current_version), currentVersion);
            current.setText(sub_versionlocal);
        }
        if(!StringUtils.isEmpty(newVersion)) {
            String sub_versionservice = String.format(mContext.getString(R.string.obrevo_game_newversion), newVersion);
            newversion.setText(sub_versionservice);
        }
        if(!StringUtils.isEmpty(uplistData)) {
            view_update_info.setText(uplistData);
        }
        Button okBtn = (Button) findViewById(R.id.obrevo_game_ok_btn);
        okBtn.setOnClickListener(confirmListener);
        Button cancelBtn = (Button) findViewById(R.id.obrevo_game_cancel_btn);
        cancelBtn.setOnClickListener(cancelListener);
        // Focus goes to the confirm button so that key or gamepad navigation starts there.
        okBtn.requestFocus();
    }
    public void showOneBtnDialog(String message,View.OnClickListener singleListener, String btnTxt) {
        setContentView(R.layout.obrevo_game_dialog_one_button);
        TextView content = (TextView) findViewById(R.id.obrevo_game_download_view_update_info);
        if(!StringUtils.isEmpty(message)) {
            content.setText(message);
        }
        TextView singleBtn = (TextView) findViewById(R.id.obrevo_game_ok_btn);
        // btnTxt is applied even when empty, unlike message, which is skipped when empty.
        singleBtn.setText(btnTxt);
        singleBtn.setOnClickListener(singleListener);
    }

    public void showTwoBtnDialog(String title,String msg,View.OnClickListener cancelListener,String cancelTxt,View.OnClickListener confirmListener,String confirmTxt){
        setContentView(R.layout.obrevo_game_dialog_two_button);
        TextView content = (TextView) findViewById(R.id.obrevo_game_download_view_update_info);
        TextView single_title = (TextView) findViewById(R.id.obrevo_game_download_view_title_id);
        if(!StringUtils.isEmpty(title)) {
            single_title.setText(title);
        } else {
            // GONE rather than INVISIBLE, so an empty title takes no space in the layout.
            single_title.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(msg)) {
            content.setText(msg);
        }
        // The view with id obrevo_game_ok_btn gets the confirm text and listener, and
        // obrevo_game_cancel_btn gets the cancel ones, whatever the local names say.
        TextView cancelBtn = (TextView) findViewById(R.id.obrevo_game_ok_btn);
        cancelBtn.setText(confirmTxt);
        cancelBtn.setOnClickListener(confirmListener);
        TextView exitBtn = (TextView) findViewById(R.id.obrevo_game_cancel_btn);
        exitBtn.setText(cancelTxt);
        exitBtn.setOnClickListener(cancelListener);
    }

}
