/*
 * Lets a host activity be told that the login state has changed.
 */
package net.daum.mf.ex.login.ui;

public interface LoginStatusChangedCallbacks {

    public void onLoginStatusChanged();
}
