package com.ralvenor.common.channel.entity;

/**
 * 账号下拉列表的删除回调：delete 删除了一个账号，finish 已没有账号
 */
public interface AccountAdapterListener {

    void delete(AccountBean accountBean);

    void finish();
}
