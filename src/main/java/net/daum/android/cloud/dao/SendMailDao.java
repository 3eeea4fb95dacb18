/*
 * Declares two mail-sending calls, feedback and recommendation mail, each returning a String or
 * throwing.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.MailData;

public interface SendMailDao extends BaseDao {
	public String sendFeedback(String daumid, String subject, String message) throws Exception;
	public String sendRecommandMail(MailData data) throws Exception;
}
