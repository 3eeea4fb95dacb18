/*
 * Contract for registering a token; it declares no checked exceptions.
 */
package net.daum.android.cloud.dao;

public interface PushDao extends BaseDao{

	void registerToken(String token);

}
