package net.daum.mf.common.data.json.impl;

/**
 * JSON 문서의 scope.
 */

enum JsonScope {

	/**
	 * array가 시작된 시점으로 아직 값이 들어가기 전
	 */
	EMPTY_ARRAY,

	/**
	 * array에 값이 들어간 후
	 */
	NONEMPTY_ARRAY,

	/**
	 * 객체가 시작된 시점으로 아직 key/value 쌍이 들어가기 전
	 */
	EMPTY_OBJECT,

	/**
	 * 객체의 key/value 쌍에서 key만 있고 value가 들어가기 전
	 */
	DANGLING_NAME,

	/**
	 * 객체에 key/value 쌍이 들어간 후
	 */
	NONEMPTY_OBJECT,

	/**
	 * A document with an empty array or map.
	 */
	EMPTY_DOCUMENT,

	/**
	 * A document with a single value.
	 */
	NONEMPTY_DOCUMENT,

	/**
	 * A document that's been closed and cannot be accessed.
	 */
	CLOSED,
}
