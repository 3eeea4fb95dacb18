package net.daum.mf.common;

import java.util.HashMap;

/**
 * 이 클래스는 라이브러리 레벨에서 R 클래스를 처리하기 위한 것으로, 라이브러리 레벨에서 사용하는 리소스에 대해 custom ID를 부여한다.
 * 즉, 라이브러리 레벨에서는 R.string과 같은 형태없이 문자열 키만을 사용한다.
 * 그 후 클라이언트에서 라이브러리의 초기화와 함께 연동을 위해 이 클래스의 setResId를 사용하여 애플리케이션 R에 대해 리소스 연동을 수행한다.
 * 이 초기 작업은 라이브러리 사용자가 진행을 해야하는 부분이며,
 * 작업 이후 라이브러리 내부에서는 getResId로부터 각각 연동된 값을 가져와 사용하게 된다.
 * 연동되지 않은 키에 대해서는 INVALID_RES_ID를 돌려준다.
 *
 */
public final class ResourceMappingUtils {

	public final static int INVALID_RES_ID = -1;
	
	private static final HashMap<String,Integer> resourceMap = new HashMap<String,Integer>();
	
	private ResourceMappingUtils() {
		// empty
	}
	
	public static void setResId(String index, int resid) {
		resourceMap.put( index, resid );
	}
	
	public static int getResId(String index) {
		Integer mappedResId = resourceMap.get(index);
		int resId;
		if (mappedResId != null) {
			resId = mappedResId;
		} else {
			resId = INVALID_RES_ID;
		}
		return resId;
	}
	
}
