package com.calbetra.agileplugin.component;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's plug-in-side base Application
 * com.calbetra.agileplugin.component.AgilePluginApplication (outside code). The plug-in's
 * Application (HotFixApp) extends it; here it is a plain android.app.Application.
 */
public class AgilePluginApplication extends Application {
}
