package net.daum.mf.common.data.json.impl;

/**
 * json 문서 파싱을 위한 토큰 종류가 정의되어 있다.
 */
public enum JsonToken {
	/**
	 * array 시작
	 */
	BEGIN_ARRAY,

	/**
	 * array 끝
	 */
	END_ARRAY,

	/**
	 * 객체 (key/value쌍으로 된)의 시작
	 */
	BEGIN_OBJECT,

	/**
	 * 객체의 끝
	 */
	END_OBJECT,

	/**
	 * key/value 쌍에서 이름부분
	 */
	NAME,

	/**
	 * STRING 토큰의 종류로 큰 따옴표로 싸여진 문자열
	 */
	STRING,

	/**
	 * NUMBER 토큰의 종류 숫자, 부호로 구성
	 */
	NUMBER,

	/**
	 * BOOLEAN 토큰의 종류
	 */
	BOOLEAN,

	/**
	 * null 토큰의 종류
	 */
	NULL,

	/**
	 * 문서의 끝
	 */
	END_DOCUMENT
}
