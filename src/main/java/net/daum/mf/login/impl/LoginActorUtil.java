package net.daum.mf.login.impl;

import android.os.Build;

import net.daum.mf.common.net.WebClient;

public class LoginActorUtil {

	/* IM-A830S 모델에서는 keep-alive 설정을 변경하지 않는다. */
	static void setKeepAliveIfNeeded(WebClient webClient, boolean keepAlive) {

		if (!Build.MODEL.equalsIgnoreCase("IM-A830S")) {
			webClient.setKeepAlive(keepAlive);
		}
	}

	/* Puts http.keepAlive back to its value before the call, clearing it if it was unset. */
	static void restoreKeepAlive(String oldValue) {
		if (oldValue != null) {
			System.setProperty("http.keepAlive", oldValue);
		} else {
			System.clearProperty("http.keepAlive");
		}
	}
}
