/*
 * Contract for reading SNSInfo and for the disjoin call on a named service.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.SNSInfo;

public interface SNSDao extends BaseDao{
	public SNSInfo getSNSInfo() throws Exception;
	
	public String disjoin(String servicename) throws Exception; // 200 - 성공
}
