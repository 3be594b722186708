/*
 * Integer event codes written in hex from 0x2001 upward; Javadoc examples in WLCGConfig pass
 * MOUSE_LBUTTON as a mouse keyCode and AXIS_LXLY as a gamepad axis type.
 */
package com.obrevo.game.wlcg;

public interface WLCGConstant {

    /**
     * 鼠标移动事件类型
     */
    int MOUSE_MOVE = 0x2001;

    /**
     * 鼠标左键点击事件类型
     */
    int MOUSE_LBUTTON = 0x2002;

    /**
     * 鼠标右键点击事件类型
     */
    int MOUSE_RBUTTON = 0x2003;

    /**
     * 鼠标中间点击事件类型
     */
    int MOUSE_MBUTTON = 0x2004;

    /**
     * 鼠标向上滚动事件类型
     */
    int MOUSE_MWHEELUP = 0x2005;

    /**
     * 鼠标向下滚动事件类型
     */
    int MOUSE_MWHEELDOWN = 0x2006;

    /**
     * 摇杆事件类型
     */
    int AXIS_LXLY = 0x2007;
    int AXIS_RXRY = 0x2008;
    int AXIS_LT = 0x2009;
    int AXIS_RT = 0x2010;
    int AXIS_HAT = 0x2011;

    /**
     * 定制按钮类型
     */
    int CUSTOM_KEY_DOWN = 0x2012;
    /**
     * These codes go with CUSTOM_KEY_DOWN above.
     */
    int CUSTOM_KEY_UP = 0x2013;
    int CUSTOM_KEY_MOVE = 0x2015;

}
