/*
 * Member-less marker interface that each DAO interface here extends.
 */
package net.daum.android.cloud.dao;

public interface BaseDao {

}
