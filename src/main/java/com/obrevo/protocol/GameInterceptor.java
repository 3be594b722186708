package com.obrevo.protocol;

/**
 * @Description 拦截器
 */
public interface GameInterceptor {
    /**
     * 拦截
     */
    boolean intercept(int type, String data);
}
