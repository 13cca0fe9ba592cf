/*
 * Delivers the friends query's result as a list of FacebookFriendsBean, or a failure code and
 * message.
 */
package com.jaltevia.callback;

import com.jaltevia.bean.FacebookFriendsBean;

import java.util.List;

public interface FacebookFriendsCB {
    void onSuccess(List<FacebookFriendsBean> friends);
    void onFailed(int code, String msg);
}
