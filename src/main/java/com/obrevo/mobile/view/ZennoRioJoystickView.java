/*
 * Shows an on-screen game controller with buttons, two analog sticks and a direction pad, and
 * turns touches on it into gamepad events sent through WLinkConfig for the current userIndex.
 * Touches on buttons go through onTouch, which maps each view id to a numeric code. onkeyMethod
 * then turns that code into press, repeat or release calls, while the stick and pad listeners turn
 * angle and power into axis values. A touch region on the right works as a second stick:
 * right_joy_Method tracks the finger against the point where it went down, and getAngle turns that
 * offset into an angle. Controls are placed from saved preferences or from fixed dp offsets, but
 * only once the view has a nonzero size, so placement is deferred with post and tried again each
 * time the view becomes visible.
 */
package com.obrevo.mobile.view;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrevo.game.R;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏手柄布局
 */

public class ZennoRioJoystickView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	private View rootView;
	private ImageView button_menu;
	private JoystickView button_yaogan, button_right_yaogan;
	private ShiZiView btn_SHIZI;
	private ImageView btn_BACK, btn_START, btn_A, btn_B, btn_X, btn_Y, btn_MENU,btn_LS,
			btn_RS, btn_RT, btn_RB, btn_LT, btn_LB, obrevo_zennorio_view_right;

	/**
	 * Pixel size of this layout. It is filled only while still zero, and init places right- and
	 * bottom-anchored controls by subtracting from it.
	 */
	private int mViewWid, mViewHei;
	/**
	 * Handler bound to the thread that built the view; sendKeyRunnable reschedules itself through
	 * it.
	 */
	private Handler handler = new Handler();
	/**
	 * Layout preferences are stored under keys built as prefix plus decimal view id, for example
	 * VALUE_CHANGE followed by the START button id.
	 */
	private SharedPreferences preferences;
	/**
	 * View ids that updateView(String) walks, in the order addView inserts them.
	 */
	private List<Integer> listView;
	/**
	 * Passed as the first argument of every WLinkConfig call, so changing it sends later events to
	 * a different pad index.
	 */
	private int userIndex = 0;
	private int keynum = -1;
	/**
	 * Set on the first accepted move of the right region. Only when it is set does a release reset
	 * the tracking fields and send a zero axis.
	 */
	boolean rightjoy = false;
	/**
	 * True while a second finger is down on the right region; moves then send a zero axis instead
	 * of a direction.
	 */
	boolean cancleMove = false;
	/**
	 * Reposts itself every 200 ms. Once both position differences it checks are below 5, it sets
	 * cancleMove and stops rescheduling.
	 */
	private Runnable sendKeyRunnable = new Runnable() {
		@Override
		public void run() {
			if (xPosition - lastMotionY < 5 && yPosition - lastMotionY < 5) {
				cancleMove = true;
				return;
			}
			handler.postDelayed(sendKeyRunnable, 200L);
		}
	};

	/**
	 * Scratch text for the button code; onTouch clears it on every event and parses it to an int.
	 */
	private String str;
	private Context context;

	public int getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}

	public ZennoRioJoystickView(Context context) {
		this(context, null);
	}

	public ZennoRioJoystickView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initView must run first, because the deferred placement in initChildState reads the views,
	 * listView and preferences it sets up.
	 */
	public ZennoRioJoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
		initChildState();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Placement is retried on VISIBLE, so a view that had zero size at construction gets laid
		// out when it is shown later.
		if (visibility == View.VISIBLE) {
			initChildState();
		}
	}

	/**
	 * 初始化
	 */
	private void initChildState() {

		// Posted so it runs after a layout pass, when getWidth and getHeight can be nonzero.
		post(new Runnable() {
			@Override
			public void run() {
				// The size is cached only while zero, so once a size is recorded later size
				// changes are not picked up here.
				if (mViewWid == 0) {
					mViewWid = getWidth();
				}
				if (mViewHei == 0) {
					mViewHei = getHeight();
				}
				// With either dimension still zero nothing is placed; the next
				// setVisibility(VISIBLE) tries again.
				if (mViewWid != 0 && mViewHei != 0) {
					initGamePad();
				}

			}
		});

	}

	/* 所有控件 */
	private void initView() {
		// Passing true attaches the inflated layout to this view, so both this.findViewById and
		// rootView.findViewById reach the children.
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.obrevo_game_view_gamejoystick_gamepad, this, true);
		listView = new ArrayList<Integer>();
		preferences = context.getSharedPreferences("joystick_config", Context.MODE_PRIVATE);
		// findView fills the control fields used by init, and addView fills listView used by
		// updateView; both need the inflated layout.
		findView();
		addView();
		// 为遥感之外所有的控件添加监听事件
		rootView.findViewById(R.id.obrevo_game_button_START).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_X).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_LS).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_RS).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_B).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_Y).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_A).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_SELECT).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_LB).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_RB).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_LT).setOnTouchListener(this);
		rootView.findViewById(R.id.obrevo_game_button_RT).setOnTouchListener(this);
		// The right-hand region also goes through onTouch, which hands its events to
		// right_joy_Method instead of mapping them to a button code.
		rootView.findViewById(R.id.obrevo_game_view_right).setOnTouchListener(this);

		button_menu = (ImageView) findViewById(R.id.obrevo_game_button_menu);
		/*
		 * 左方向遥控，遥控摇杆模式
		 */
		button_yaogan = (JoystickView) rootView.findViewById(R.id.obrevo_game_button_left_yaogan);
		// Left stick: the angle is in degrees, with sine giving x and cosine giving y, and power
		// runs 0 to 100.
		button_yaogan.setOnJoystickMoveListener(new JoystickView.OnJoystickMoveListener() {

			@Override
			public void onValueChanged(int angle, int power, int direction) {

				// Example: angle 90 and power 50 give x = 1.0 * 50 / 100 * 32767 = 16383 and y
				// about 0.
				int x = (int) (Math.sin(angle * Math.PI / 180) * power / 100 * 32767);
				int y = (int) (Math.cos(angle * Math.PI / 180) * power / 100 * 32767);

				// A negative value moves down by one, so a full deflection of -32767 becomes
				// -32768 and fills the whole signed 16-bit range.
				x = x < 0 ? x - 1 : x;
				y = y < 0 ? y - 1 : y;
				// 8199: 左摇杆
				WLinkConfig.onGamePadAxis(userIndex, 8199, x, y);
			}

			@Override
			public void onBarClick(int position) {
			}
		}, 120);

		/*
		 * 右方向遥感，遥控摇杆模式
		 */
		button_right_yaogan = (JoystickView) rootView.findViewById(R.id.obrevo_game_button_right_yaogan);
		// Same conversion as the left stick, sent on axis 8200. right_joy_Method also writes to
		// this axis.
		button_right_yaogan.setOnJoystickMoveListener(new JoystickView.OnJoystickMoveListener() {

			@Override
			public void onValueChanged(int angle, int power, int direction) {

				int x = (int) (Math.sin(angle * Math.PI / 180) * power / 100 * 32767);
				int y = (int) (Math.cos(angle * Math.PI / 180) * power / 100 * 32767);
				x = x < 0 ? x - 1 : x;
				y = y < 0 ? y - 1 : y;
				// 8200: 右摇杆
				WLinkConfig.onGamePadAxis(userIndex, 8200, x, y);
			}

			@Override
			public void onBarClick(int position) {
			}
		}, 120);
		// Hidden at start; init shows it again, and updateView shows or hides it based on the
		// saved size.
		button_right_yaogan.setVisibility(GONE);

		/*
		 * 方向拾字
		 */

		btn_SHIZI = (ShiZiView) findViewById(R.id.obrevo_game_button_shizi);
		// Only the direction index is forwarded; angle and power are ignored.
		btn_SHIZI.setOnJoystickMoveListener(new ShiZiView.OnJoystickMoveListener() {
			@Override
			public void onValueChanged(int angle, int power, int direction) {
				getShiZhiKeyStr(direction);
			}
		}, 100);
	}

	/**
	 * The START key marks whether a layout is saved. A "change" layout wins over a default one,
	 * and with neither the fixed layout in init is used.
	 */
	private void initGamePad() {
		if (StringUtils.isNotEmpty(preferences.getString(VALUE_CHANGE + R.id.obrevo_game_button_START, ""))) {
			updateView(VALUE_CHANGE);
		} else {
			if (StringUtils.isNotEmpty(preferences.getString(VALUE_DEFAULTE + R.id.obrevo_game_button_START, ""))) {
				updateView(VALUE_DEFAULTE);
			} else {
				init();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Message msg = new Message();
		Instrumentation inst = new Instrumentation();
		// The action is not masked, so multi-pointer actions carry pointer bits and match none of
		// the cases in onkeyMethod.
		int action = event.getAction();
		// Cleared first, so a view id not listed below sends nothing.
		str = "";
		int id = v.getId();
		if (id == R.id.obrevo_game_button_START) {
			str = "5";
		} else if (id == R.id.obrevo_game_button_X) {
			str = "6";
		} else if (id == R.id.obrevo_game_button_B) {
			str = "7";
		} else if (id == R.id.obrevo_game_button_Y) {
			str = "8";
		} else if (id == R.id.obrevo_game_button_A) {
			str = "9";
		} else if (id == R.id.obrevo_game_button_SELECT) {
			str = "10";
		} else if (id == R.id.obrevo_game_button_LB) {
			str = "20";
		} else if (id == R.id.obrevo_game_button_RB) {
			str = "30";
		} else if (id == R.id.obrevo_game_button_LT) {
			str = "40";
		} else if (id == R.id.obrevo_game_button_RT) {
			str = "50";
		} else if (id == R.id.obrevo_game_button_LS) {
			str = "60";
		} else if (id == R.id.obrevo_game_button_RS) {
			str = "70";
		} else if (id == R.id.obrevo_game_view_right) {
			// Returning true consumes the whole gesture, so MOVE and UP for the region keep
			// arriving here.
			right_joy_Method(event);
			return true;
		}
		if (StringUtils.isNotEmpty(str)) {
			onkeyMethod(action, Integer.parseInt(str));
		}

		// Returning false lets the event go on to the button's own onTouchEvent.
		return false;

	}

	// 按键标志：8210 按下，8211 松开；扳机轴：8201 左，8208 右
	public void onkeyMethod(int action, int num) {
		// Codes come from onTouch (5 to 10 and 20 to 70). Codes 1 to 4 map to D-pad keys but
		// onTouch never produces them. Unknown codes and actions send nothing.
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				switch (num) {
					case 20:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_L1,
								8210);
						break;
					case 30:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_R1,
								8210);
						break;
					// Triggers are sent as axes rather than buttons: LT writes 255 in the first
					// value and RT in the second, and a release sends both as 0.
					case 40:
						WLinkConfig.onGamePadAxis(userIndex,
								8201, 255, 0);
						break;
					case 50:
						WLinkConfig.onGamePadAxis(userIndex,
								8208, 0, 255);
						break;
					case 60:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_THUMBL,
								8210);
						break;
					case 70:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_THUMBR,
								8210);
						break;
					case 1:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_LEFT,
								8210);
						break;
					case 2:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_RIGHT,
								8210);
						break;
					case 3:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_UP,
								8210);
						break;
					case 4:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_DOWN,
								8210);
						break;
					case 5:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_START,
								8210);
						break;
					case 6:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_X,
								8210);
						break;
					case 7:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_B,
								8210);
						break;
					case 8:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_Y,
								8210);
						break;
					case 9:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_A,
								8210);
						break;
					case 10:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_SELECT,
								8210);
						break;

				}
				break;
			// While a finger moves, only the triggers and the X, B, Y and A buttons resend their
			// press; other buttons send one press at DOWN.
			case MotionEvent.ACTION_MOVE:
				switch (num) {
					case 40:
						WLinkConfig.onGamePadAxis(userIndex,
								8201, 255, 0);
						break;
					case 50:
						WLinkConfig.onGamePadAxis(userIndex,
								8208, 0, 255);
						break;
					case 6:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_X,
								8210);
						break;
					case 7:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_B,
								8210);
						break;
					case 8:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_Y,
								8210);
						break;
					case 9:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_A,
								8210);
						break;

				}
				break;
			// Cancel, up and outside all release, so a gesture taken away from the button does not
			// leave a key held down.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				switch (num) {
					case 20:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_L1,
								8211);
						break;
					case 30:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_R1,
								8211);
						break;
					case 40:
						WLinkConfig.onGamePadAxis(userIndex,
								8201, 0, 0);
						break;
					case 50:
						WLinkConfig.onGamePadAxis(userIndex,
								8208, 0, 0);
						break;
					case 60:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_THUMBL,
								8211);
						break;
					case 70:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_THUMBR,
								8211);
						break;
					case 1:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_LEFT,
								8211);
						break;
					case 2:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_RIGHT,
								8211);
						break;
					case 3:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_UP,
								8211);
						break;
					case 4:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_DPAD_DOWN,
								8211);
						break;

					case 5:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_START,
								8211);
						break;
					case 6:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_X, 8211);
						break;
					case 7:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_B, 8211);
						break;
					case 8:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_Y, 8211);
						break;
					case 9:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_A,
								8211);
						break;
					case 10:
						WLinkConfig.onGamePadButton(userIndex,
								KeyEvent.KEYCODE_BUTTON_SELECT,
								8211);
						break;

				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Fallback layout used when no preferences are saved. Offsets are in dp through UIUtil.dip2px,
	 * and the sizes already in the layout params are subtracted as pixels.
	 */
	private void init() {

		RelativeLayout.LayoutParams param_LT = (RelativeLayout.LayoutParams) btn_LT.getLayoutParams();
		param_LT.topMargin = UIUtil.dip2px(context, 15);
		param_LT.leftMargin = UIUtil.dip2px(context, 25);
		btn_LT.setLayoutParams(param_LT);
		btn_LT.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_LB = (RelativeLayout.LayoutParams) btn_LB.getLayoutParams();
		// LB sits under LT: its top is LT's top plus 10 dp plus LB's own height.
		param_LB.topMargin = param_LT.topMargin + UIUtil.dip2px(context, 10) + param_LB.height;
		param_LB.leftMargin = UIUtil.dip2px(context, 25);
		btn_LB.setLayoutParams(param_LB);
		btn_LB.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_RT = (RelativeLayout.LayoutParams) btn_RT.getLayoutParams();

		param_RT.topMargin = param_LT.topMargin;
		// Right-aligned controls use width minus an edge gap minus own width. Example: a 1920 px
		// view, a 25 dp gap of 50 px and a 100 px button give a left margin of 1770.
		param_RT.leftMargin = mViewWid - UIUtil.dip2px(context, 25) - param_RT.width;
		param_RT.rightMargin = UIUtil.dip2px(context, 25);
		btn_RT.setLayoutParams(param_RT);
		btn_RT.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_RB = (RelativeLayout.LayoutParams) btn_RB.getLayoutParams();
		param_RB.topMargin = param_RT.topMargin + UIUtil.dip2px(context, 10) + param_RB.height;
		param_RB.leftMargin = param_RT.leftMargin;
		btn_RB.setLayoutParams(param_RB);

		btn_RB.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_BACK = (RelativeLayout.LayoutParams) btn_BACK.getLayoutParams();
		param_BACK.topMargin = UIUtil.dip2px(context, 15);
		param_BACK.leftMargin = UIUtil.dip2px(context, 219);
		btn_BACK.setLayoutParams(param_BACK);
		btn_BACK.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams param_START = (RelativeLayout.LayoutParams) btn_START.getLayoutParams();
		param_START.topMargin = UIUtil.dip2px(context, 15);
		// START mirrors BACK: BACK is 219 dp from the left edge and START is 219 dp from the right
		// edge.
		param_START.leftMargin = mViewWid - UIUtil.dip2px(context, 219) - param_START.width;
		btn_START.setLayoutParams(param_START);
		btn_START.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_yaogan = (RelativeLayout.LayoutParams) button_yaogan.getLayoutParams();
		// Bottom-anchored controls use height minus a gap minus own height, so the stick ends 13
		// dp above the bottom.
		param_yaogan.topMargin = mViewHei - UIUtil.dip2px(context, 13) - param_yaogan.height;
		param_yaogan.leftMargin = UIUtil.dip2px(context, 17);
		button_yaogan.setLayoutParams(param_yaogan);
		button_yaogan.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_right_yaogan = (RelativeLayout.LayoutParams) button_right_yaogan
				.getLayoutParams();
		param_right_yaogan.topMargin = mViewHei - UIUtil.dip2px(context, 16) - param_right_yaogan.height;
		param_right_yaogan.leftMargin = mViewWid - UIUtil.dip2px(context, 182) - param_right_yaogan.width;
		button_right_yaogan.setLayoutParams(param_right_yaogan);
		// Shown here even though initView hid it, so the default layout has both sticks visible.
		button_right_yaogan.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams param_LS = (RelativeLayout.LayoutParams) btn_LS.getLayoutParams();
		// LS is placed directly above the left stick, with its bottom touching the stick's top.
		param_LS.topMargin = param_yaogan.topMargin - param_LS.height;
		param_LS.leftMargin = UIUtil.dip2px(context, 21);
		btn_LS.setLayoutParams(param_LS);
		btn_LS.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams param_RS = (RelativeLayout.LayoutParams) btn_RS.getLayoutParams();
		param_RS.topMargin = param_yaogan.topMargin - param_RS.height;
		param_RS.leftMargin = mViewWid - UIUtil.dip2px(context, 21) - param_RS.width;
		btn_RS.setLayoutParams(param_RS);
		btn_RS.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams param_SHIZI = (RelativeLayout.LayoutParams) btn_SHIZI.getLayoutParams();

		param_SHIZI.topMargin = mViewHei - UIUtil.dip2px(context, 16) - param_SHIZI.height;
		// The pad sits 38 dp to the right of the left stick's right edge.
		param_SHIZI.leftMargin = param_yaogan.leftMargin + param_yaogan.width + UIUtil.dip2px(context, 38);
		btn_SHIZI.setLayoutParams(param_SHIZI);
		btn_SHIZI.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_B = (RelativeLayout.LayoutParams) btn_B.getLayoutParams();

		// Face buttons form a diamond from the right edge: B on the right, X at the same height
		// further left, Y on top and A on the bottom, with Y and A in the same column.
		param_B.topMargin = mViewHei - UIUtil.dip2px(context, 58) - param_B.height;
		param_B.leftMargin = mViewWid - UIUtil.dip2px(context, 20) - param_B.width;
		btn_B.setLayoutParams(param_B);
		btn_B.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_Y = (RelativeLayout.LayoutParams) btn_Y.getLayoutParams();

		param_Y.topMargin = mViewHei - UIUtil.dip2px(context, 99) - param_Y.height;
		param_Y.leftMargin = mViewWid - UIUtil.dip2px(context, 61) - param_Y.width;
		btn_Y.setLayoutParams(param_Y);
		btn_Y.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_X = (RelativeLayout.LayoutParams) btn_X.getLayoutParams();

		param_X.topMargin = param_B.topMargin;
		param_X.leftMargin = mViewWid - UIUtil.dip2px(context, 103) - param_X.width;
		btn_X.setLayoutParams(param_X);
		btn_X.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams param_A = (RelativeLayout.LayoutParams) btn_A.getLayoutParams();
		param_A.topMargin = mViewHei - UIUtil.dip2px(context, 16) - param_A.height;
		param_A.leftMargin = mViewWid - UIUtil.dip2px(context, 61) - param_A.width;
		btn_A.setLayoutParams(param_A);
		btn_A.setVisibility(View.VISIBLE);
	}

	/*
	 * 获取所有控件
	 */

	private void findView() {
		btn_LT = (ImageView) findViewById(R.id.obrevo_game_button_LT);
		btn_RT = (ImageView) findViewById(R.id.obrevo_game_button_RT);
		btn_LB = (ImageView) findViewById(R.id.obrevo_game_button_LB);
		btn_RB = (ImageView) findViewById(R.id.obrevo_game_button_RB);
		// The BACK field is bound to the SELECT view, so BACK placement moves the SELECT button.
		btn_BACK = (ImageView) findViewById(R.id.obrevo_game_button_SELECT);
		btn_START = (ImageView) findViewById(R.id.obrevo_game_button_START);
		button_yaogan = (JoystickView) findViewById(R.id.obrevo_game_button_left_yaogan);
		button_right_yaogan = (JoystickView) findViewById(R.id.obrevo_game_button_right_yaogan);

		btn_A = (ImageView) findViewById(R.id.obrevo_game_button_A);
		btn_B = (ImageView) findViewById(R.id.obrevo_game_button_B);
		btn_X = (ImageView) findViewById(R.id.obrevo_game_button_X);
		btn_Y = (ImageView) findViewById(R.id.obrevo_game_button_Y);
		btn_SHIZI = (ShiZiView) findViewById(R.id.obrevo_game_button_shizi);

		btn_MENU = (ImageView) findViewById(R.id.obrevo_game_button_menu);
		btn_LS = (ImageView) findViewById(R.id.obrevo_game_button_LS);
		btn_RS = (ImageView) findViewById(R.id.obrevo_game_button_RS);
	}

	private void addView() {
		// Covers the twelve buttons, both sticks and the pad; a view missing from this list keeps
		// its XML layout in updateView.
		listView.add(R.id.obrevo_game_button_START);
		listView.add(R.id.obrevo_game_button_X);
		listView.add(R.id.obrevo_game_button_B);
		listView.add(R.id.obrevo_game_button_Y);
		listView.add(R.id.obrevo_game_button_A);

		listView.add(R.id.obrevo_game_button_RS);
		listView.add(R.id.obrevo_game_button_LS);
		listView.add(R.id.obrevo_game_button_SELECT);
		listView.add(R.id.obrevo_game_button_LB);
		listView.add(R.id.obrevo_game_button_RB);
		listView.add(R.id.obrevo_game_button_LT);
		listView.add(R.id.obrevo_game_button_RT);

		listView.add(R.id.obrevo_game_button_left_yaogan);
		listView.add(R.id.obrevo_game_button_right_yaogan);

		listView.add(R.id.obrevo_game_button_shizi);
	}

	/**
	 * Unlike initGamePad, there is no fallback to init: with no "change" layout it always applies
	 * the default prefix, and if that is empty too nothing changes.
	 */
	public void updateView() {
		if (StringUtils.isNotEmpty(preferences.getString(VALUE_CHANGE + R.id.obrevo_game_button_START, ""))) {
			updateView(VALUE_CHANGE);
		} else {
			updateView(VALUE_DEFAULTE);
		}
	}

	/**
	 * Key prefixes for the two saved layouts; they are joined to a view id with no separator.
	 */
	private static final String VALUE_DEFAULTE = "defatule";
	private static final String VALUE_CHANGE = "change";

	/**
	 * 更新View
	 */
	public void updateView(String lx) {
		// Each view is handled in its own try, so a bad entry for one control does not stop the
		// others from updating.
		for (int vid : listView) {
			try {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findViewById(vid).getLayoutParams();
				// An empty or missing entry leaves that view's current params and visibility
				// alone.
				String value = preferences.getString(lx + vid, "");
				if (!StringUtils.isEmpty(value)) {
					String str = value;
					String key = lx;
					// 格式：left:top:right:bottom:width:height
					String[] layout_val = str.split(":");
					param.leftMargin = Integer.parseInt(layout_val[0]);
					param.topMargin = Integer.parseInt(layout_val[1]);
					param.rightMargin = Integer.parseInt(layout_val[2]);
					param.bottomMargin = Integer.parseInt(layout_val[3]);
					param.width = Integer.parseInt(layout_val[4]);
					param.height = Integer.parseInt(layout_val[5]);
					// A saved size of 0 by 0 means the control is hidden; its params are not
					// applied.
					if (param.width == 0 && param.height == 0) {
						findViewById(vid).setVisibility(View.GONE);
						continue;
					}
					if (findViewById(vid).getVisibility() == View.GONE) {
						findViewById(vid).setVisibility(View.VISIBLE);
					}
					if (key.contains(VALUE_DEFAULTE) && findViewById(vid).getVisibility() == View.GONE) {
						findViewById(vid).setVisibility(View.VISIBLE);
					}
					// Params are set only for visible entries, after visibility has been restored.
					findViewById(vid).setLayoutParams(param);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 8209: 十字方向键
	protected void getShiZhiKeyStr(int direction) {
		// Sends the pad as axis values from -1 to 1, with positive y meaning up; indexes outside 0
		// to 8 send nothing.
		switch (direction) {
			case 0:// 松开
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						0, 0);

				break;
			case 1:// 右
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						1, 0);

				break;
			case 2: // 右下
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						1, -1);
				break;
			case 3:// 下
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						0, -1);
				break;
			case 4:// 左下
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						-1, -1);
				break;
			case 5:// 左
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						-1, 0);
				break;
			case 6: // 左上
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						-1, 1);
				break;
			case 7: // 上
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						0, 1);
				break;
			case 8: // 右上
				WLinkConfig.onGamePadAxis(userIndex, 8209,
						1, 1);
				break;

		}

	}

	/**
	 * Degrees per radian, used to turn Math.atan results into degrees.
	 */
	private final double RAD = 57.2957795;

	/**
	 * Current finger position inside the right region, in view-local pixels cut to int.
	 */
	private int xPosition = 0;
	private int yPosition = 0;

	/**
	 * Origin of the right-region stick. It is set at DOWN and moved to the finger whenever the
	 * finger nearly stops.
	 */
	private double centerX = 0;
	private double centerY = 0;

	// 摇杆大小
	private int joystickRadius = 80;

	/**
	 * Kept between calls so getAngle can choose between 180 and -180 for a straight-down move, and
	 * so getDirection can read it.
	 */
	private int lastAngle = 0;
	private int lastPower = 0;
	/**
	 * Position from the previous MOVE, used to tell a resting finger from a moving one.
	 */
	float lastMotionX;
	float lastMotionY;
	/**
	 * 右摇杆
	 *
	 */

	public void right_joy_Method(MotionEvent event) {
		// Masked so the pointer down and up actions of a second finger can be told apart from the
		// first.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				centerX = event.getX();
				centerY = event.getY();

				break;
			// A second finger pauses the stick: moves send zero until that finger lifts.
			case MotionEvent.ACTION_POINTER_DOWN:
				cancleMove = true;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				cancleMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!cancleMove) {
					xPosition = (int) event.getX();
					yPosition = (int) event.getY();
					rightjoy = true;
					// A move under 3 px on both axes counts as resting. It sends a centered stick
					// and makes the current point the new origin, so the next direction is
					// measured from here.
					if (Math.abs(xPosition - lastMotionX) < 3 && Math.abs(yPosition - lastMotionY) < 3) {
						WLinkConfig.onGamePadAxis(userIndex, 8200, 0, 0);
						centerX = xPosition;
						centerY = yPosition;
					} else {

						// Output is always full magnitude in the angle's direction; distance from
						// the origin does not scale it.
						int x = (int) (Math.sin(getAngle() * Math.PI / 180) * 32767);
						int y = (int) (Math.cos(getAngle() * Math.PI / 180) * 32767);
						WLinkConfig.onGamePadAxis(userIndex, 8200, x, y);
					}
				} else {
					WLinkConfig.onGamePadAxis(userIndex, 8200, 0, 0);

				}
				// Stored on every MOVE, including paused ones, so the resting test compares
				// consecutive events.
				lastMotionX = xPosition;
				lastMotionY = yPosition;

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// The pause is cleared on any release. Positions are reset only if a move was
				// sent, so a plain tap sends no extra zero.
				cancleMove = false;
				if (rightjoy) {
					rightjoy = false;
					centerX = 0;
					centerY = 0;
					xPosition = 0;
					yPosition = 0;
					lastMotionX = 0;
					lastMotionY = 0;

					// 松开后清空值
					WLinkConfig.onGamePadAxis(userIndex, 8200, 0, 0);

				}

				break;

		}

	}


	/**
	 * Screen y grows downward. Example: origin (100,200) and finger (110,190) give atan(-10/10) =
	 * -45 degrees, plus 90 equals 45, which is up-right. A finger at (110,210) gives 135.
	 */
	private int getAngle() {
		if (xPosition > centerX) {
			if (yPosition < centerY) { // 第一象限
				lastAngle = (int) (RAD * Math.atan((yPosition - centerY) / (xPosition - centerX)) + 90);
				return lastAngle;
			} else if (yPosition > centerY) {   // 第四象限
				lastAngle = (int) (RAD * Math.atan((yPosition - centerY) / (xPosition - centerX))) + 90;

				return lastAngle;
			} else {
				lastAngle = 90;
				return 90;
			}

		} else if (xPosition < centerX) {
			if (yPosition < centerY) {     // 第二象限
				lastAngle = (int) (RAD * Math.atan((yPosition - centerY) / (xPosition - centerX)) - 90);
				return lastAngle;
			} else if (yPosition > centerY) { // 第三象限
				lastAngle = (int) (RAD * Math.atan((yPosition - centerY) / (xPosition - centerX))) - 90;
				return lastAngle;
			} else {
				lastAngle = -90;
				return -90;
			}

		} else {

			// Straight down returns -180 if the last angle was negative and 180 otherwise; both
			// give the same sine and cosine.
			if (yPosition > centerY) {
				if (lastAngle < 0) {
					lastAngle = -180;
					return -180;
				} else {
					lastAngle = 180;
					return 180;
				}
			} else {
				lastAngle = 0;
				return 0;
			}

		}
	}

	/**
	 * Distance from the origin as a percentage of joystickRadius, capped at 100. Example: offset
	 * (30,40) is 50 px, and 100 * 50 / 80 gives 62.
	 */
	private int getPower() {
		int power = (int) (100 * Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY))
				/ joystickRadius);
		return power >= 100 ? 100 : power;
	}

	/**
	 * Turns lastAngle into a compass index from 1 to 8; it returns 0 only when both lastPower and
	 * lastAngle are zero.
	 */
	private int getDirection() {
		if (lastPower == 0 && lastAngle == 0) {
			return 0;
		}

		int a = 0;
		if (lastAngle <= 0) {
			a = (lastAngle * -1 + 90);
		} else if (lastAngle > 0) {
			if (lastAngle <= 90) {
				a = (90 - lastAngle);
			} else {
				a = (360 - (lastAngle - 90));
			}
		}
		// Adds half of a 45-degree sector (22 in integer math) so each sector is centered on its
		// direction. Example: lastAngle 90 gives a = 0, then 22 / 45 = 0, plus 1 gives 1.
		// lastAngle -90 gives 180, then 202 / 45 = 4, giving 5.
		a += (360 / 16);
		a = (a / (360 / 8));
		a = a + 1;
		// A value past 8 wraps to 1, so angles just short of a full turn fall in the first sector.
		a = (a > 8) ? 1 : a;
		return a;
	}

}
