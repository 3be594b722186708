/*
 * Defines integer message codes shared across the program: mouse events, gamepad axes and custom
 * keys in the 0x2001–0x2015 range, a keep-alive code at 0x3000, a generic game sensor code at
 * 0x3100 and per-sensor codes from 0x3001 to 0x3038. Interface fields are implicitly public static
 * final, so callers inline these values at compile time, and changing one means rebuilding every
 * user.
 */
package com.obrevo.mobile.entity;

public interface WLinkConstant {
	/**
	 * @brief 元素类型-鼠标
	 */
	int MOUSE_MOVE = 0x2001;
	int MOUSE_LBUTTON = 0x2002;
	int MOUSE_RBUTTON = 0x2003;
	int MOUSE_MBUTTON = 0x2004;
	int MOUSE_MWHEELUP = 0x2005;
	int MOUSE_MWHEELDOWN = 0x2006;

	int AXIS_LXLY = 0x2007;
	int AXIS_RXRY = 0x2008;
	int AXIS_LT = 0x2009;
	/**
	 * The values are hexadecimal: 0x2010 comes straight after 0x2009, with 0x200A to 0x200F
	 * unused, so check this gap before adding a code here.
	 */
	int AXIS_RT = 0x2010;
	int AXIS_HAT = 0x2011;
	int CUSTOM_KEY_DOWN= 0x2012;
	int CUSTOM_KEY_UP= 0x2013;
	int CUSTOM_KEY_MOVE= 0x2015;
	/**
	 * 云游戏保活控制协议
	 */
	int GAME_KEEPALIVE_TYPE = 0x3000;

	/**
	 * 游戏通用传感器类型
	 */
	int GAME_CUSTOM_SENSOR_TYPE = 0x3100;

	/**
	 * sensor type
	 * */
	int SENSOR_TYPE_ACCELEROMETER 	              	= 0x3004;
	int SENSOR_TYPE_MAGNETIC_FIELD                	= 0x3005;
	int SENSOR_TYPE_ORIENTATION                   	= 0x3006;
	/**
	 * Sensor codes are not assigned in declaration order: gyroscope is 0x3001, rotation vector
	 * 0x3002 and unknown 0x3003, while the list opens at 0x3004, so check every existing value
	 * before picking a new one.
	 */
	int SENSOR_TYPE_GYROSCOPE                    	= 0x3001;
	int SENSOR_TYPE_LIGHT                         	= 0x3007;
	int SENSOR_TYPE_PRESSURE                      	= 0x3008;
	int SENSOR_TYPE_TEMPERATURE                   	= 0x3009;
	int SENSOR_TYPE_PROXIMITY                     	= 0x3010;
	int SENSOR_TYPE_GRAVITY                       	= 0x3011;
	int SENSOR_TYPE_LINEAR_ACCELERATION           	= 0x3012;
	int SENSOR_TYPE_ROTATION_VECTOR               	= 0x3002;
	int SENSOR_TYPE_RELATIVE_HUMIDITY             	= 0x3013;
	int SENSOR_TYPE_AMBIENT_TEMPERATURE           	= 0x3014;
	int SENSOR_TYPE_MAGNETIC_FIELD_UNCALIBRATED   	= 0x3015;
	int SENSOR_TYPE_GAME_ROTATION_VECTOR          	= 0x3016;
	int SENSOR_TYPE_ACCELEROMETER_UNCALIBRATED    	= 0x3035;
	int SENSOR_TYPE_GYROSCOPE_UNCALIBRATED        	= 0x3017;
	int SENSOR_TYPE_SIGNIFICANT_MOTION            	= 0x3018;
	int SENSOR_TYPE_STEP_DETECTOR                 	= 0x3019;
	int SENSOR_TYPE_STEP_COUNTER                  	= 0x3020;
	int SENSOR_TYPE_GEOMAGNETIC_ROTATION_VECTOR   	= 0x3021;
	int SENSOR_TYPE_HEART_RATE                    	= 0x3022;
	int SENSOR_TYPE_TILT_DETECTOR                 	= 0x3023;
	int SENSOR_TYPE_WAKE_GESTURE                  	= 0x3024;
	int SENSOR_TYPE_GLANCE_GESTURE                	= 0x3025;
	int SENSOR_TYPE_PICK_UP_GESTURE               	= 0x3026;

	int SENSOR_TYPE_POSE_6DOF              	        = 0x3029;
	int SENSOR_TYPE_DEVICE_ORIENTATION             	= 0x3028;

	int SENSOR_TYPE_WRIST_TILT_GESTURE            	= 0x3027;

	int SENSOR_TYPE_STATIONARY_DETECT             	= 0x3030;
	int SENSOR_TYPE_MOTION_DETECT                 	= 0x3031;
	int SENSOR_TYPE_HEART_BEAT                    	= 0x3032;
	int SENSOR_TYPE_DYNAMIC_SENSOR_META           	= 0x3033;
	int SENSOR_TYPE_LOW_LATENCY_OFFBODY_DETECT      = 0x3034;


	int SENSOR_TYPE_HINGE_ANGLE                     = 0x3036;
	int SENSOR_TYPE_UNKOWN                        	= 0x3003;


	/**
	 *PicoVR sensor type
	 **/
	int SENSOR_TYPE_PICOVR_SENSOR                   = 0x3037;
	/**
	 * Shares the sensor block and holds its highest value, 0x3038.
	 */
	int TYPE_SCALE_RATIO                            = 0x3038;

}
