/*
 * Turns an overlay of on-screen mouse buttons, keyboard keys, a joystick and a touch area into
 * keyboard and mouse events sent through WLinkConfig, and lets the user drag those controls
 * elsewhere and keep the layout. Touches on the controls reach onTouch. In edit mode (isMOVE) they
 * drag the control through moveView. Otherwise keys go to onkeyMethod, the touch area goes to
 * sendOnTouch, and joystick directions go to getShiZhiKeyStr, which tracks the held WASD keys in
 * keynum. saveParams stores positions in the SharedPreferences file "mouse_config" and updateView
 * reads them back, keyed by a prefix plus the view id. onAttachedToWindow fills the static
 * screen_W and screen_H before initGamePad places the controls, and saveParams and moveView
 * measure against those same values.
 */
package com.obrevo.mobile.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.obrevo.game.R;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.utils.NotchScreeUtils;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 鼠标键盘布局：8210 为按下，8211 为抬起
 */
public class ObrevoMouseView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Set from inflate with attachToRoot true, which returns the root passed in, so this refers to
     * this view itself and lookups through it search the inflated children.
     */
    private View rootView;
    private ImageView btn_mouse_right;/*右鼠标键*/
    private ImageView btn_mouse_left;/*左鼠标键*/
    private ImageView btn_mouse_down;/*中鼠标向下滑动*/
    private ImageView btn_mouse_up;/*中鼠标向上滑动*/
    private ImageView btn_mouse_middle;/*中鼠标*/
    private TextView btn_x;/*X*/
    private TextView btn_y;/*Y*/

    private TextView btn_f;/*F*/
    private TextView btn_t;/*T*/
    private TextView btn_r;/*R*/
    private TextView btn_e;/*E*/
    private TextView btn_esc;/*Esc*/
    private TextView btn_space;/*空格*/
    private TextView btn_ctrl;/*ctrl*/
    private TextView btn_enter;/*Enter*/
    /**
     * Its direction callbacks drive getShiZhiKeyStr; findView looks it up and initView looks it up
     * again by the same id.
     */
    private JoystickView button_yaogan;/*摇杆*/
    private TextView save_btn;/*保存键*/
    /**
     * Keys are a prefix ("change" or "defatule") followed by a view id; values are six
     * colon-separated integers written by saveParams and read by updateView.
     */
    private SharedPreferences preferences;
    /**
     * Code string that onTouch picks for the touched control; it is reset to empty on every touch,
     * so a control with no mapping sends nothing.
     */
    private String keyId;
    /**
     * Latched Ctrl state: one click sends the press and the next click sends the release, so Ctrl
     * stays held on the receiving side between clicks.
     */
    private boolean isCtrlDown = false;
    private boolean isLeftDown = true;
    /**
     * When true, sendOnTouch reports touch-area events with button code 8195 instead of 8194;
     * clicks on the right-button image toggle it and also swap that image's drawable.
     */
    private boolean isRightDown = false;
    /**
     * While true, onTouch consumes every touch that reaches it and drags the control instead of
     * sending input; the save button clears it after saving.
     */
    private boolean isMOVE;/*是否进入调整模式*/
    /**
     * Ids of the sixteen controls whose positions are saved and restored, filled once by addView;
     * the touch area and pointPos are not among them, so their positions are not stored.
     */
    private List<Integer> listView;
    /**
     * Static, so all instances share the last size measured by getWindowWidht; both start at zero.
     * init, moveView and saveParams compute margins and clamps against these values.
     */
    public static int screen_W;
    public static int screen_H;
    /**
     * Pointer image that sendOnTouch moves so it sits centred under the finger in the touch area;
     * setPointPos can replace it.
     */
    private ImageView pointPos;
    private Context context;
    private ImageView fangxiang_view;
    /**
     * Joystick direction whose WASD keys are currently held (1 to 8, as in getShiZhiKeyStr's
     * table), or -1 when none are held; it lets getShiZhiKeyStr send only the changes.
     */
    private int  keynum = -1;

    public boolean isMOVE() {
        return isMOVE;
    }

    /**
     * Turns edit mode on or off, but shows the save button whatever value is passed; only the
     * button's own click handler hides it again, after saving.
     */
    public void setMOVE(boolean MOVE) {
        isMOVE = MOVE;
        save_btn.setVisibility(VISIBLE);

    }

    public ImageView getPointPos() {
        return pointPos;
    }

    public void setPointPos(ImageView pointPos) {
        this.pointPos = pointPos;
    }

    /**
     * Each constructor keeps the context and runs initView, so the view is wired the same way
     * whether it is built from code or from XML; placement happens later, in onAttachedToWindow.
     */
    public ObrevoMouseView(Context context) {
        super(context);
        this.context = context;
        initView();

    }

    public ObrevoMouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ObrevoMouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates the controls, caches them, builds the id list and connects the listeners. Every
     * control gets a touch listener so edit mode can drag it. Ctrl and the right button also get
     * click listeners, which run through the view's own touch handling and are reached only when
     * onTouch returns false.
     */
    private void initView() {


        rootView = LayoutInflater.from(getContext()).inflate(R.layout.obrevo_game_mouse_view_demo, this, true);
        // This list must exist before addView fills it; saveParams and updateView walk it later.
        listView = new ArrayList<>();
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("mouse_config", 0);
        findView();
        addView();
        // Found after findView; because it is not in listView, saveParams and updateView leave it
        // alone.
        pointPos = findViewById(R.id.pointPos);
        // Touch-area events go through onTouch to sendOnTouch. onTouch returns true for this view,
        // so the whole gesture keeps arriving here, moves included.
        rootView.findViewById(R.id.fangxiang_view).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_button_mouse_right).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_button_mouse_left).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_button_mouse_downslide).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_middle_upslide).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_button_mouse_middle).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_X).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_Y).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_F).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_T).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_R).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_E).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_Esc).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_Space).setOnTouchListener(this);
        rootView.findViewById(R.id.obrevo_game_btn_mouse_Ctrl).setOnTouchListener(this);
        // Ctrl is a toggle rather than a hold. Outside edit mode onTouch returns false for Ctrl,
        // so this listener runs and flips isCtrlDown. The first click sends 8210 and the next
        // sends 8211, and the label colour shows the latched state.
        rootView.findViewById(R.id.obrevo_game_btn_mouse_Ctrl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCtrlDown) {
                    btn_ctrl.setTextColor(getResources().getColor(R.color.obrevo_game_text_btn_down_color));
                    WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_CTRL_LEFT, 8210);
                    isCtrlDown = true;
                } else {
                    btn_ctrl.setTextColor(getResources().getColor(R.color.obrevo_game_text_btn_up_color));
                    WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_CTRL_LEFT, 8211);
                    isCtrlDown = false;
                }
            }
        });

        // Clicking the right-button image sends no mouse event by itself. It flips isRightDown and
        // the drawable, and that flag decides which button code sendOnTouch attaches to touch-area
        // events.
        rootView.findViewById(R.id.obrevo_game_button_mouse_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRightDown) {
                    btn_mouse_right.setBackground(getResources().getDrawable(R.drawable.obrevo_game_mouse_button_right_on));
                    isRightDown = true;
                } else {
                    btn_mouse_right.setBackground(getResources().getDrawable(R.drawable.obrevo_game_mouse_button_right));
                    isRightDown = false;
                }
            }
        });



        rootView.findViewById(R.id.obrevo_game_btn_mouse_Enter).setOnTouchListener(this);
        // Outside edit mode onTouch returns false for the joystick, leaving the touch to
        // JoystickView's own handling. In edit mode it returns true, so the joystick is dragged
        // rather than steered.
        rootView.findViewById(R.id.obrevo_game_button_wsad).setOnTouchListener(this);
        button_yaogan = (JoystickView) rootView.findViewById(R.id.obrevo_game_button_wsad);
        // Each reported direction goes to getShiZhiKeyStr, which turns it into WASD presses and
        // releases; angle and power are ignored, bar clicks do nothing, and 120L is passed to
        // JoystickView as given.
        button_yaogan.setOnJoystickMoveListener(new JoystickView.OnJoystickMoveListener() {
            @Override
            public void onValueChanged(int angle, int power, int direction) {
                getShiZhiKeyStr(direction);
            }

            @Override
            public void onBarClick(int position) {

            }
        }, 120L);
        save_btn = rootView.findViewById(R.id.save_btn);
        // Saves under the "change" prefix, then hides itself and leaves edit mode; outside edit
        // mode a click does nothing.
        save_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMOVE) {
                    saveParams("change");
                    save_btn.setVisibility(GONE);
                    isMOVE = false;
                }
            }
        });

    }

    /**
     * 保存手柄的参数
     *
     * @param change
     */
    public void saveParams(String change) {
        // Writes one entry per id in listView as "left:top:right:bottom:width:height", where right
        // and bottom are distances from the screen edges. "change" overwrites the user layout,
        // while "defatule" is written only where no entry exists yet.
        for (int viewId : listView) {
            // With the "defatule" prefix, the first control that already has an entry ends the
            // whole method, so controls later in listView are skipped too; an existing default
            // layout is therefore kept.
            if (change.contains("defatule") && StringUtils.isNotEmpty(preferences.getString(change + viewId, ""))) {
                return;
            }


            // A GONE control is stored as all zeros, which updateView reads back as GONE.
            // INVISIBLE controls fail this test and keep their real position.
            if (findViewById(viewId).getVisibility() == GONE) {
                preferences.edit().putString(change + viewId, "0:0:0:0:0:0").commit();
            } else {

                int left = findViewById(viewId).getLeft();
                int top = findViewById(viewId).getTop();
                // Example: on a 2340x1080 screen, a control with left 100, top 800, right 220 and
                // bottom 920 is stored as "100:800:2120:160:120:120".
                int right = screen_W - findViewById(viewId).getRight();
                int bottom = screen_H - findViewById(viewId).getBottom();
                int width = findViewById(viewId).getWidth();
                int height = findViewById(viewId).getHeight();
                // commit writes synchronously, once for each control.
                preferences.edit().putString(change + viewId, left + ":" + top + ":" + right + ":" + bottom + ":" + width + ":" + height).commit();
            }


        }


    }

    /**
     * Picks the layout to apply on attach: the user's "change" layout first, then the "defatule"
     * one, and init's computed defaults only when neither exists.
     */
    private void initGamePad() {
        // The X key's entry stands for the whole layout. If it exists for a prefix, that prefix is
        // applied even when other controls lack entries, and updateView then leaves those controls
        // where they are.
        if (StringUtils.isNotEmpty(preferences.getString("change" + R.id.obrevo_game_btn_mouse_X, ""))) {
            updateView("change");
        } else if (StringUtils.isNotEmpty(preferences.getString("defatule" + R.id.obrevo_game_btn_mouse_X, ""))) {
            updateView("defatule");
        } else
            init();

    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Edit mode moves the control, and returning true stops the view's own handling. While
        // editing, the Ctrl toggle, the right-button toggle and joystick input therefore do not
        // fire.
        if (isMOVE) {
            moveView(v, event);
            return true;
        } else {
            // The unmasked action is passed on; onkeyMethod reacts only to ACTION_DOWN and
            // ACTION_UP and ignores ACTION_MOVE and all other actions.
            int action = event.getAction();
            keyId = "";
            int id = v.getId();
            // Each branch maps a control to a code for onkeyMethod's switch. The right and left
            // images leave keyId empty, so nothing is sent here and returning false lets their
            // click handling run.
            if (id == R.id.obrevo_game_button_mouse_right || id == R.id.obrevo_game_button_mouse_left) {
                //左右键由点击事件处理
            } else  if (id == R.id.obrevo_game_button_mouse_downslide) {
                //向下
                keyId = "8";

            } else if (id == R.id.obrevo_game_btn_mouse_middle_upslide) {
                //向上
                keyId = "9";

            } else if (id == R.id.obrevo_game_button_mouse_middle) {
                //中键
                keyId = "20";

            } else if (id == R.id.obrevo_game_btn_mouse_X) {
                // x
                keyId = "30";


            } else if (id == R.id.obrevo_game_btn_mouse_Y) {
                // y
                keyId = "40";
            } else if (id == R.id.obrevo_game_btn_mouse_F) {
                // F
                keyId = "50";
            } else if (id == R.id.obrevo_game_btn_mouse_T) {
                // T
                keyId = "60";

            } else if (id == R.id.obrevo_game_btn_mouse_R) {
                // R
                keyId = "70";


            } else if (id == R.id.obrevo_game_btn_mouse_E) {
                // E
                keyId = "80";

            } else if (id == R.id.obrevo_game_btn_mouse_Esc) {
                // esc
                keyId = "90";
            } else if (id == R.id.obrevo_game_btn_mouse_Space) {
                // space
                keyId = "100";
            } else if (id == R.id.obrevo_game_btn_mouse_Ctrl) {
                // control 由点击事件处理
                return false;
            } else  if (id == R.id.obrevo_game_btn_mouse_Enter) {
                // enter
                keyId = "120";
            } else if (id == R.id.fangxiang_view){
                // The touch area skips onkeyMethod; sendOnTouch forwards the action and screen
                // coordinates itself and returns true.
                return sendOnTouch(v,event);
            }

            // The joystick and the left and right images arrive here with an empty keyId and send
            // nothing.
            if (StringUtils.isNotEmpty(keyId)) {
                onkeyMethod(action, Integer.parseInt(keyId),event);
            }
            // Returning false hands the event on to the view's own touch handling.
            return false;

        }



    }

    /**
     * Forwards a touch-area event as a mouse event with screen coordinates, then moves pointPos to
     * the touch point. The MotionEvent action value (0 down, 1 up, 2 move) is sent as it is,
     * whereas onkeyMethod sends 8210 and 8211.
     */
    private boolean sendOnTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // isRightDown picks the button code: 8194 by default and 8195 after the right image is
        // toggled on. These match the codes onkeyMethod sends for left (7) and right (6).
        if (!isRightDown) {
            WLinkConfig.onCustomMouseEvent(8194,action, (int) event.getRawX(),(int) event.getRawY());
        } else {
            WLinkConfig.onCustomMouseEvent(8195,action, (int) event.getRawX(),(int) event.getRawY());

        }
        LayoutParams layoutParams = (LayoutParams) pointPos.getLayoutParams();
        // pointPos is centred on the view-local touch point. Example: x 200 with width 40 gives
        // leftMargin 180.
        layoutParams.leftMargin = (int) event.getX() - layoutParams.width / 2;
        layoutParams.topMargin = (int) event.getY() - layoutParams.height / 2;
        pointPos.setLayoutParams(layoutParams);

        // Consuming the event keeps the later move and up events of the gesture coming to this
        // view.
        return true;
    }

    /**
     * Drags a control in edit mode. On each move the finger's position becomes the control's
     * centre, clamped so the control stays inside screen_W by screen_H, and
     * setRelativeViewLocation applies the new edges. Up does nothing, and positions persist only
     * when saveParams runs.
     */
    private void moveView(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Moves the control to the end of the parent's child order so it draws over the
                // others while being dragged.
                v.bringToFront();
                break;
            case MotionEvent.ACTION_MOVE:
                // getX and getY are relative to the control, so adding its left and top gives the
                // finger's position in parent coordinates, which is then used as the new centre.
                int left = (int) (v.getLeft() + event.getX());
                int top = (int) (v.getTop() + event.getY());
                int width = v.getWidth();
                int height = v.getHeight();
                int i1 = width / 2;
                // The centre is clamped by half the size. Example: screen_W 2340 and width 120
                // give i1 60. A centre at 2320 hits 2320 + 60 >= 2340 and becomes 2280, giving
                // edges 2220 to 2340; a centre at 30 becomes 60, giving edges 0 to 120.
                if (left + i1 >= screen_W) {
                    left = screen_W - i1;
                }
                if (left < i1) {
                    left = i1;
                }
                int i2 = height / 2;
                if (top + i2 >= screen_H) {
                    top = screen_H - i2;
                }
                if (top < i2) {
                    top = i2;
                }


                // Converts the centre back to edges, so the size passed on is 2 * i1 by 2 * i2.
                setRelativeViewLocation(v, left - i1, top - i2, left + i1, top + i2);

                break;
            case MotionEvent.ACTION_UP:
                break;
        }

    }

    /**
     * Places a control absolutely through its top-left margins inside this RelativeLayout.
     */
    private void setRelativeViewLocation(View view, int left, int top, int right, int bottom) {
        // A fresh LayoutParams is built, so any rules the control had from its layout are dropped.
        // Only parent-left and parent-top alignment remain, and the right and bottom margins are
        // 0.
        LayoutParams layoutParams = new LayoutParams(right - left, bottom - top);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.setMargins(left, top, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sends the press or release for a control code: event is the MotionEvent action and id is the
     * code from onTouch. Keyboard keys send the Android key code with 8210 on ACTION_DOWN and 8211
     * on ACTION_UP. Mouse codes go through onCustomMouseEvent with a button code, 8210 or 8211,
     * and a position; any other action sends nothing.
     */
    public void onkeyMethod(int event, int id,MotionEvent ev) {
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                // Codes 6 and 7 send view-local coordinates from getX and getY, while 20 sends
                // screen coordinates from getRawX and getRawY.
                switch (id) {
                    case 6:
                        //右键
                        WLinkConfig.onCustomMouseEvent(8195,8210, (int) ev.getX(),(int) ev.getY());
                        break;
                    case 7:
                        //左键
                        WLinkConfig.onCustomMouseEvent(8194,8210, (int) ev.getX(),(int) ev.getY());
                        break;
                    case 8:
                    case 9:
                        //滚轮只在抬起时发送
                        break;
                    case 20:
                        WLinkConfig.onCustomMouseEvent(8196,8210, (int) ev.getRawX(),(int) ev.getRawY());
                        break;
                    // Codes 30 to 120 are keyboard keys. They are pressed here and, apart from
                    // Space, released in the ACTION_UP branch.
                    case 30:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_X, 8210);
                        break;
                    case 40:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_Y, 8210);
                        break;
                    case 50:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_F, 8210);
                        break;
                    case 60:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_T, 8210);
                        break;
                    case 70:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_R, 8210);
                        break;
                    case 80:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_E, 8210);
                        break;
                    case 90:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_ESCAPE, 8210);
                        break;
                    // Space is sent as a full press and release on touch down, so holding the
                    // button still gives one keystroke; the ACTION_UP case for 100 sends nothing.
                    case 100://for space
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_SPACE, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_SPACE, 8211);

                        break;
                    case 110://for CTRL
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_CTRL_LEFT, 8210);
                        break;
                    case 120://for enter
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_ENTER, 8210);
                        break;

                }
                break;
            // The releases mirror the presses above, and the wheel codes send their single event
            // here.
            case MotionEvent.ACTION_UP:
                switch (id) {
                    case 6:
                        //右键
                        WLinkConfig.onCustomMouseEvent(8195,8211, (int) ev.getX(),(int) ev.getY());
                        break;
                    case 7:
                        //左键
                        WLinkConfig.onCustomMouseEvent(8194,8211, (int) ev.getX(),(int) ev.getY());
                        break;
                    case 8:
                        // Wheel events carry screen coordinates from getRawX/getRawY, like the
                        // middle button.
                        WLinkConfig.onCustomMouseEvent(8198,8211, (int) ev.getRawX(),(int) ev.getRawY());
                        break;
                    case 9:
                        // Code 9 sends button code 8197 and code 8 sends 8198, each only once and
                        // only with 8211.
                        WLinkConfig.onCustomMouseEvent(8197,8211, (int) ev.getRawX(),(int) ev.getRawY());
                        break;
                    case 20:
                        WLinkConfig.onCustomMouseEvent(8196,8211, (int) ev.getRawX(),(int) ev.getRawY());
                        break;
                    case 30:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_X, 8211);
                        break;
                    case 40:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_Y, 8211);
                        break;
                    case 50:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_F, 8211);
                        break;
                    case 60:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_T, 8211);
                        break;
                    case 70:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_R, 8211);
                        break;
                    case 80:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_E, 8211);
                        break;
                    case 90:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_ESCAPE, 8211);
                        break;
                    // Space was already released on touch down.
                    case 100://for space
                        break;
                    case 110://for CTRL

                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_CTRL_LEFT, 8211);
                        break;
                    case 120://for enter
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_ENTER, 8211);
                        break;

                }
                break;
        }


    }

    /**
     * 首次初始化按键位置
     */
    private void init() {
        // Default placement, used when no layout is stored. Each control keeps its layout size and
        // gets top-left margins. Bottom-anchored controls use screen_H minus an offset minus their
        // height, and right-anchored ones use screen_W minus an offset minus their width. Offsets
        // go through UIUtil.dip2px. The arithmetic needs explicit pixel sizes, because
        // MATCH_PARENT and WRAP_CONTENT are negative constants.
        LayoutParams layoutParams = (LayoutParams) button_yaogan.getLayoutParams();
        // Example: with screen_H 1080, a converted offset of 117 and a height of 300, topMargin is
        // 1080 - 117 - 300 = 663, leaving 117 pixels below the joystick.
        layoutParams.topMargin = screen_H - UIUtil.dip2px(context, 39.0) - layoutParams.height;
        layoutParams.leftMargin = UIUtil.dip2px(context, 40.0);
        button_yaogan.setLayoutParams(layoutParams);
        button_yaogan.setVisibility(VISIBLE);

        LayoutParams layoutParams_esc = (LayoutParams) btn_esc.getLayoutParams();
        layoutParams_esc.topMargin = UIUtil.dip2px(context, 41.0);
        layoutParams_esc.leftMargin = UIUtil.dip2px(context, 11.0);
        btn_esc.setLayoutParams(layoutParams_esc);
        btn_esc.setVisibility(VISIBLE);

        LayoutParams layoutParams_enter = (LayoutParams) btn_enter.getLayoutParams();
        layoutParams_enter.topMargin = UIUtil.dip2px(context, 41.0);
        // Right-anchored, so Enter's right edge ends a fixed offset short of screen_W; its left
        // margin is reused as the column for the middle button, X and F.
        layoutParams_enter.leftMargin =screen_W - UIUtil.dip2px(context, 11.0)-layoutParams_enter.width;
        btn_enter.setLayoutParams(layoutParams_enter);
        // INVISIBLE rather than GONE: Enter is hidden but keeps its place, and saveParams stores
        // its real position instead of zeros.
        btn_enter.setVisibility(INVISIBLE);

        LayoutParams layoutParams_middle = (LayoutParams) btn_mouse_middle.getLayoutParams();
        // The middle button sits in Enter's column, its top shifted down from Enter's top by the
        // middle button's own height.
        layoutParams_middle.topMargin = layoutParams_enter.topMargin + layoutParams_middle.height;
        layoutParams_middle.leftMargin = layoutParams_enter.leftMargin;
        btn_mouse_middle.setLayoutParams(layoutParams_middle);
        // Controls set GONE here (middle, left, F, R and E) are written as zeros whenever
        // saveParams runs, and so stay hidden when that layout is restored.
        btn_mouse_middle.setVisibility(GONE);

        LayoutParams layoutParams_ctrl = (LayoutParams) btn_ctrl.getLayoutParams();
        // Ctrl fixes the bottom row: wheel-up follows it directly, and Space and wheel-down take
        // its top margin.
        layoutParams_ctrl.topMargin = screen_H - UIUtil.dip2px(context, 12.0) - layoutParams_ctrl.height;
        layoutParams_ctrl.leftMargin = UIUtil.dip2px(context, 193.0);
        btn_ctrl.setLayoutParams(layoutParams_ctrl);
        btn_ctrl.setVisibility(VISIBLE);

        LayoutParams layoutParams_mouse_up = (LayoutParams) btn_mouse_up.getLayoutParams();
        layoutParams_mouse_up.topMargin = layoutParams_ctrl.topMargin;
        // Placed flush against Ctrl's right edge.
        layoutParams_mouse_up.leftMargin = layoutParams_ctrl.leftMargin + layoutParams_ctrl.width;
        btn_mouse_up.setLayoutParams(layoutParams_mouse_up);
        btn_mouse_up.setVisibility(VISIBLE);

        LayoutParams layoutParams_space = (LayoutParams) btn_space.getLayoutParams();
        layoutParams_space.topMargin = layoutParams_ctrl.topMargin;
        // Space is placed from the right edge; the wheel-down button is then set just past
        // Space's right edge.
        layoutParams_space.leftMargin = screen_W - UIUtil.dip2px(context, 199.0)-layoutParams_space.width;
        btn_space.setLayoutParams(layoutParams_space);
        btn_space.setVisibility(VISIBLE);

        LayoutParams layoutParams_mouse_down = (LayoutParams) btn_mouse_down.getLayoutParams();
        layoutParams_mouse_down.topMargin = layoutParams_ctrl.topMargin;
        layoutParams_mouse_down.leftMargin = layoutParams_space.leftMargin + layoutParams_space.width;
        btn_mouse_down.setLayoutParams(layoutParams_mouse_down);
        btn_mouse_down.setVisibility(VISIBLE);

        LayoutParams layoutParams_mouse_right = (LayoutParams) btn_mouse_right.getLayoutParams();
        // The right button sits near the bottom-right corner; the left button is placed above and
        // inward from it but starts GONE.
        layoutParams_mouse_right.topMargin = screen_H - UIUtil.dip2px(context, 14.0) - layoutParams_mouse_right.height;
        layoutParams_mouse_right.leftMargin = screen_W - UIUtil.dip2px(context, 35.0)-layoutParams_mouse_right.width;
        btn_mouse_right.setLayoutParams(layoutParams_mouse_right);
        btn_mouse_right.setVisibility(VISIBLE);


        LayoutParams layoutParams_mouse_left = (LayoutParams) btn_mouse_left.getLayoutParams();
        layoutParams_mouse_left.topMargin = screen_H - UIUtil.dip2px(context, 64.0) - layoutParams_mouse_left.height;
        layoutParams_mouse_left.leftMargin = screen_W - UIUtil.dip2px(context, 48.0)-layoutParams_mouse_left.width;
        btn_mouse_left.setLayoutParams(layoutParams_mouse_left);
        btn_mouse_left.setVisibility(GONE);


        LayoutParams layoutParams_x = (LayoutParams) btn_x.getLayoutParams();
        layoutParams_x.topMargin = screen_H - UIUtil.dip2px(context, 145.0) - layoutParams_x.height;
        // X shares Enter's column, as does F further down.
        layoutParams_x.leftMargin = layoutParams_enter.leftMargin;
        btn_x.setLayoutParams(layoutParams_x);
        btn_x.setVisibility(VISIBLE);

        LayoutParams layoutParams_f = (LayoutParams) btn_f.getLayoutParams();
        layoutParams_f.topMargin = screen_H - UIUtil.dip2px(context, 99.0) - layoutParams_f.height;
        layoutParams_f.leftMargin = layoutParams_enter.leftMargin;
        btn_f.setLayoutParams(layoutParams_f);
        btn_f.setVisibility(GONE);

        LayoutParams layoutParams_y = (LayoutParams) btn_y.getLayoutParams();
        layoutParams_y.topMargin = screen_H - UIUtil.dip2px(context, 130.0) - layoutParams_y.height;
        layoutParams_y.leftMargin = screen_W - UIUtil.dip2px(context, 58.0)-layoutParams_y.width;
        btn_y.setLayoutParams(layoutParams_y);
        btn_y.setVisibility(VISIBLE);

        LayoutParams layoutParams_t = (LayoutParams) btn_t.getLayoutParams();
        layoutParams_t.topMargin = screen_H - UIUtil.dip2px(context, 108.0) - layoutParams_t.height;
        layoutParams_t.leftMargin = screen_W - UIUtil.dip2px(context, 106.0)-layoutParams_t.width;
        btn_t.setLayoutParams(layoutParams_t);
        btn_t.setVisibility(VISIBLE);

        LayoutParams layoutParams_r = (LayoutParams) btn_r.getLayoutParams();
        layoutParams_r.topMargin = screen_H - UIUtil.dip2px(context, 76.0) - layoutParams_r.height;
        layoutParams_r.leftMargin = screen_W - UIUtil.dip2px(context, 147.0)-layoutParams_r.width;
        btn_r.setLayoutParams(layoutParams_r);
        btn_r.setVisibility(GONE);

        LayoutParams layoutParams_e = (LayoutParams) btn_e.getLayoutParams();
        layoutParams_e.topMargin = screen_H - UIUtil.dip2px(context, 53.0) - layoutParams_e.height;
        layoutParams_e.leftMargin = screen_W - UIUtil.dip2px(context, 104.0)-layoutParams_e.width;
        btn_e.setLayoutParams(layoutParams_e);
        btn_e.setVisibility(GONE);


    }

    /**
     * Caches the controls by id; it must run after inflation and before init or the click
     * listeners, which use these fields.
     */
    private void findView() {
        fangxiang_view = findViewById(R.id.fangxiang_view);
        btn_mouse_right = (ImageView) findViewById(R.id.obrevo_game_button_mouse_right);
        btn_mouse_left = (ImageView) findViewById(R.id.obrevo_game_button_mouse_left);
        btn_mouse_down = (ImageView) findViewById(R.id.obrevo_game_button_mouse_downslide);
        btn_mouse_up = (ImageView) findViewById(R.id.obrevo_game_btn_mouse_middle_upslide);
        btn_mouse_middle = (ImageView) findViewById(R.id.obrevo_game_button_mouse_middle);

        btn_x = (TextView) findViewById(R.id.obrevo_game_btn_mouse_X);
        btn_y = (TextView) findViewById(R.id.obrevo_game_btn_mouse_Y);
        btn_f = (TextView) findViewById(R.id.obrevo_game_btn_mouse_F);
        btn_t = (TextView) findViewById(R.id.obrevo_game_btn_mouse_T);
        btn_r = (TextView) findViewById(R.id.obrevo_game_btn_mouse_R);
        btn_e = (TextView) findViewById(R.id.obrevo_game_btn_mouse_E);
        btn_esc = (TextView) findViewById(R.id.obrevo_game_btn_mouse_Esc);
        btn_space = (TextView) findViewById(R.id.obrevo_game_btn_mouse_Space);
        btn_ctrl = (TextView) findViewById(R.id.obrevo_game_btn_mouse_Ctrl);
        btn_enter = (TextView) findViewById(R.id.obrevo_game_btn_mouse_Enter);
        button_yaogan = (JoystickView) findViewById(R.id.obrevo_game_button_wsad);

    }

    /**
     * Display.getRealSize requires API 17, which this annotation declares.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getWindowWidht() {
        // Measures the full display, system bars included, into the static screen_W and screen_H.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        //获取屏幕大小,需要一副屏幕的长度和宽度
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getRealSize(outSize);
        int statusBarHeight = getStatusBarHeight(context);

        screen_W = outSize.x ;
        screen_H = outSize.y;
        // When NotchScreeUtils flags the device, the width shrinks by the reported notch height,
        // or by the status bar height when that is 0; the height stays at the full value.
        if (NotchScreeUtils.getDeviceBrand(context) || NotchScreeUtils.controlView(context)) {
            int notchHeight = NotchScreeUtils.getNotchHeight(context);
            if (notchHeight == 0) {
                screen_W = outSize.x - statusBarHeight;
            } else {
                screen_W = outSize.x - notchHeight;
            }
        }
    }
    /**
     * Looks up the platform dimension "status_bar_height" by name and returns its pixel size, or 0
     * when getIdentifier finds no such resource and returns 0.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * This order is the order saveParams and updateView walk. With "defatule", saveParams stops at
     * the first control that already has an entry, so the order decides which controls are
     * reached.
     */
    private void addView() {
        listView.add(R.id.obrevo_game_button_mouse_right);
        listView.add(R.id.obrevo_game_button_mouse_left);
        listView.add(R.id.obrevo_game_button_mouse_downslide);
        listView.add(R.id.obrevo_game_btn_mouse_middle_upslide);
        listView.add(R.id.obrevo_game_button_mouse_middle);
        listView.add(R.id.obrevo_game_btn_mouse_X);
        listView.add(R.id.obrevo_game_btn_mouse_Y);
        listView.add(R.id.obrevo_game_btn_mouse_F);
        listView.add(R.id.obrevo_game_btn_mouse_T);
        listView.add(R.id.obrevo_game_btn_mouse_R);
        listView.add(R.id.obrevo_game_btn_mouse_E);
        listView.add(R.id.obrevo_game_btn_mouse_Esc);
        listView.add(R.id.obrevo_game_btn_mouse_Space);
        listView.add(R.id.obrevo_game_btn_mouse_Ctrl);
        listView.add(R.id.obrevo_game_btn_mouse_Enter);
        listView.add(R.id.obrevo_game_button_wsad);


    }

    /**
     * Re-applies the stored layout: "change" if the X key has an entry, otherwise "defatule".
     * Unlike initGamePad it has no fallback to init, so nothing moves when neither layout is
     * stored.
     */
    public void updateView() {
        if (StringUtils.isNotEmpty(preferences.getString("change" + R.id.obrevo_game_btn_mouse_X, ""))) {
            updateView("change");
        } else {
            updateView("defatule");

        }
    }


    /**
     * 将保存在本地的XY坐标赋值给view
     *
     * @param string
     */
    public void updateView(String string) {
        // Applies each control's stored margins and size; a missing entry leaves that control as
        // it is.
        for (int view : listView) {
            try {
                LayoutParams layoutParams = (LayoutParams) findViewById(view).getLayoutParams();
                String string1 = preferences.getString(string + view, "");
                if (StringUtils.isEmpty(string1)){
                   continue;
                }
                // Example: "100:800:2120:160:120:120" gives margins 100, 800, 2120 and 160 and a
                // size of 120 by 120.
                String[] split = string1.split(":");
                layoutParams.leftMargin = Integer.parseInt(split[0]);
                layoutParams.topMargin = Integer.parseInt(split[1]);
                layoutParams.rightMargin = Integer.parseInt(split[2]);
                layoutParams.bottomMargin = Integer.parseInt(split[3]);
                layoutParams.width = Integer.parseInt(split[4]);
                layoutParams.height = Integer.parseInt(split[5]);
                // Width and height both 0 is the hidden marker that saveParams writes for GONE
                // controls.
                if (layoutParams.width == 0 && layoutParams.height == 0) {
                    findViewById(view).setVisibility(GONE);

                } else {
                    // A non-zero stored size shows a control that is currently GONE, so a control
                    // that init hid comes back if the stored layout includes it.
                    if (findViewById(view).getVisibility() == GONE) {
                        findViewById(view).setVisibility(VISIBLE);
                    }
                    if (string.contains("defatule") && findViewById(view).getVisibility() == GONE) {
                        findViewById(view).setVisibility(VISIBLE);
                    }
                    // Setting the params again triggers a new layout pass with the changed margins
                    // and size.
                    findViewById(view).setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                // A malformed entry, with fewer than six parts or a non-number, throws above; the
                // stack trace is printed and the loop moves on to the next control.
                e.printStackTrace();
            }

        }
    }

    /**
     * 摇杆方向转换为 WASD 按键：
     * 0 松开，1 D，2 D+W，3 W，4 A+W，5 A，6 A+S，7 S，8 S+D
     */
    protected void getShiZhiKeyStr(int direction) {
        // Edge-triggered WASD: keynum holds the previous direction, and each case sends only the
        // difference between the old key set and the new one, releases first, then presses.
        // Example: from 2 (D+W) to 3 (W) only D is released; from -1 to 4, A and W are pressed.
        switch (direction) {
            // Centre releases every key of the held direction; when keynum is -1 nothing is sent.
            case 0:
                switch (keynum){
                    case 1:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        break;
                    case 2:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        break;
                    case 3:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        break;
                    case 4:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        break;
                    case 5:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        break;
                    case 6:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        break;
                    case 7:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        break;
                    case 8:
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        break;
                    default:
                        break;
                }
                // Reset so the next direction starts with no keys held.
                keynum = -1;
                break;
            // To D alone. Example: from 6 (A+S), A and S are released, then D is pressed.
            case 1:
                switch (keynum){
                    case -1:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 2:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        break;
                    case 3:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 4:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 5:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 6:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 7:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 8:
                        keynum = 1;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        break;
                    // The default also covers keynum already being 1, so a repeated report of the
                    // same direction sends nothing; the other directions behave the same way.
                    default:
                        break;
                }
                break;
            // To D+W. Example: from 8 (S+D), S is released and W pressed while D stays down.
            case 2:
                switch (keynum){
                    case -1:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 1:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 3:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 4:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 5:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 6:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 7:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 8:
                        keynum = 2;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    default:
                        break;
                }
                break;
            // To W. Example: from 8 (S+D), S and D are released, then W is pressed.
            case 3:
                switch (keynum){
                    case -1:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 1:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 2:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        break;
                    case 4:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        break;
                    case 5:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 6:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 7:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 8:
                        keynum = 3;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    default:
                        break;
                }
                break;
            // To A+W. Example: from 5 (A), only W is pressed.
            case 4:
                switch (keynum){
                    case -1:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 1:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 2:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 3:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 5:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 6:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 7:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    case 8:
                        keynum = 4;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8210);
                        break;
                    default:
                        break;
                }
                break;
            // To A. Example: from 4 (A+W), only W is released.
            case 5:
                switch (keynum){
                    case -1:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 1:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 2:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 3:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 4:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        break;
                    case 6:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        break;
                    case 7:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 8:
                        keynum = 5;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    default:
                        break;
                }
                break;
            // To A+S. Example: from 8 (S+D), D is released and A pressed while S stays down.
            case 6:
                switch (keynum){
                    case -1:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 1:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 2:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 3:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 4:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 5:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 7:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    case 8:
                        keynum = 6;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
                        break;
                    default:
                        break;
                }
                break;
            // To S. Example: from 4 (A+W), A and W are both released before S is pressed.
            case 7:
                switch (keynum){
                    case -1:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 1:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 2:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 3:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 4:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 5:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 6:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        break;
                    case 8:
                        keynum = 7;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8211);
                        break;
                    default:
                        break;
                }
                break;
            // To S+D. Example: from 7 (S), only D is pressed.
            case 8:
                switch (keynum){
                    case -1:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 1:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 2:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 3:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 4:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_W, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 5:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_S, 8210);
                        break;
                    case 6:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8211);
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    case 7:
                        keynum = 8;
                        WLinkConfig.onKeyBoardEvent(KeyEvent.KEYCODE_D, 8210);
                        break;
                    default:
                        break;
                }
                break;
            // Any other direction value sends nothing and leaves keynum unchanged.
            default:
                break;

        }

    }

    /**
     * Runs on every attach. It measures the screen first because init and initGamePad's layout
     * choice use screen_W and screen_H, then places the controls, so each re-attach positions them
     * again from preferences or defaults.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindowWidht();
        initGamePad();
    }
}
