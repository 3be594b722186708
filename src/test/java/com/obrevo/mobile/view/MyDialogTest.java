/*
 * Shows MyDialog in each of its three constructor forms, fills it through showDownLoadDialog,
 * showOneBtnDialog or showTwoBtnDialog, reads the texts back by view id, then presses the pad A
 * button. Each click listener records a name in one shared list, so a test can assert exactly
 * which button took the click. The main looper is idled after filling the dialog and after each
 * key press, so that posted work has run before the assertions.
 */
package com.obrevo.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obrevo.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** MyDialog's three forms show their texts, and a pad's A button clicks the focused button. */
@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View.OnClickListener recorder(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    /**
     * Throws if the id is not in the dialog's layout or the view is not a TextView, which makes
     * the test fail.
     */
    private static String text(MyDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses and releases a pad button on the dialog, the way the system hands it keys. */
    private static void pad(MyDialog dialog, int keyCode) {
        // Sends both key halves, so the dialog sees a full press whether it acts on down or on up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadPromptShowsBothVersionsAndPadAConfirms() {
        // No button is focused by hand here, so the expected [ok] depends on the focus the dialog
        // sets up itself.
        MyDialog dialog = new MyDialog(activity, "");
        dialog.show();
        dialog.showDownLoadDialog("1.0.3", "1.1.0", "修复若干问题", recorder("ok"), recorder("cancel"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("当前版本：1.0.3", text(dialog, R.id.obrevo_game_downlod_view_current));
        assertEquals("最新版本：1.1.0", text(dialog, R.id.obrevo_game_downlod_view_new));
        assertEquals("修复若干问题", text(dialog, R.id.obrevo_game_download_view_update_info));
        assertTrue(dialog.isShowing());

        pad(dialog, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals("[ok]", clicks.toString());
    }

    @Test
    public void oneButtonDialogShowsMessageAndButtonText() {
        MyDialog dialog = new MyDialog(activity, 1);
        dialog.show();
        dialog.showOneBtnDialog("网络已断开", recorder("single"), "知道了");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("网络已断开", text(dialog, R.id.obrevo_game_download_view_update_info));
        assertEquals("知道了", text(dialog, R.id.obrevo_game_ok_btn));
        // The ok button is focused first so the A press targets it.
        dialog.findViewById(R.id.obrevo_game_ok_btn).requestFocus();
        pad(dialog, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals("[single]", clicks.toString());
    }

    @Test
    public void twoButtonDialogPutsConfirmOnOkAndHidesAnEmptyTitle() {
        MyDialog dialog = new MyDialog(activity, true);
        dialog.show();
        // The arguments are the title, the message, the cancel listener, the cancel text, the
        // confirm listener and the confirm text; the asserts below show the confirm text on the ok
        // button and the cancel text on the cancel button.
        dialog.showTwoBtnDialog("", "确定退出游戏吗？", recorder("cancel"), "取消", recorder("confirm"), "退出");
        shadowOf(Looper.getMainLooper()).idle();

        // An empty title hides the title view entirely (GONE) rather than showing blank text.
        assertEquals(View.GONE, dialog.findViewById(R.id.obrevo_game_download_view_title_id).getVisibility());
        assertEquals("确定退出游戏吗？", text(dialog, R.id.obrevo_game_download_view_update_info));
        assertEquals("退出", text(dialog, R.id.obrevo_game_ok_btn));
        assertEquals("取消", text(dialog, R.id.obrevo_game_cancel_btn));
        // The cancel button is focused first, so the A press must give [cancel], not [confirm],
        // which shows that A follows focus and not a fixed button.
        dialog.findViewById(R.id.obrevo_game_cancel_btn).requestFocus();
        pad(dialog, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals("[cancel]", clicks.toString());
    }
}
