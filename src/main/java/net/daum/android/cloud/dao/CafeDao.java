/*
 * Declares two lookups: the list of cafes, and the board list of a given cafe; both may throw.
 */
package net.daum.android.cloud.dao;

import net.daum.android.cloud.model.cafe.Cafe;
import net.daum.android.cloud.model.cafe.CafeBoardList;
import net.daum.android.cloud.model.cafe.CafeList;

public interface CafeDao extends BaseDao {
	public CafeList getCafeList() throws Exception;

	public CafeBoardList getBoardList(Cafe cafe) throws Exception;
}
