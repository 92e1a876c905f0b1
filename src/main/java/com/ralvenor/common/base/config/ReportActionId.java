/*
 * Integer action ids for reporting init, register, login and purchase; login (3) is numbered below
 * register (4).
 */
package com.ralvenor.common.base.config;

public class ReportActionId {
    /**
     * 初始化
     */
    public static final int INIT = 2;

    /**
     * 注册
     */
    public static final int REGISTER = 4;

    /**
     * 登陆
     */
    public static final int LOGIN = 3;


    /**
     * 购买
     */
    public static final int PURCHASE = 10;

}
