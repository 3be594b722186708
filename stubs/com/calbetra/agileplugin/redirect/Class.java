package com.calbetra.agileplugin.redirect;

/**
 * Stand-in for the plug-in framework's class-name redirect com.calbetra.agileplugin.redirect.Class
 * (outside code). Outside a plug-in host there is nothing to redirect: it gives the class's name.
 */
public final class Class {

    private Class() {
    }

    public static String getName(java.lang.Class<?> clazz) {
        return clazz.getName();
    }
}
