/*
 * Declares three export calls: mailing files, posting to a social service, and getting a public
 * link for one item.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.MailData;
import net.daum.android.cloud.model.MetaModel;

public interface ExportDao extends BaseDao {

	public String exportMail(MailData model) throws Exception;
	
	public String exportSNS(String... values) throws Exception;

	public String getPublicLink(MetaModel model) throws Exception;
	
}
