/*
 * Event subclass with a factory that builds the refresh-request type with no payload.
 */
package net.daum.android.cloud.event;

public class CloudListEvent extends BaseEvent {

	public static final String TYPE_REQUEST_TO_REFRESH = "type_request_to_refresh";
	
	public CloudListEvent(String type) {
		super(type);
	}

	public CloudListEvent(String type, Object data) {
		super(type, data);
	}

	/**
	 * 리스트 새로고침 요청.
	 */
	public static CloudListEvent requestToRefresh() {
		return new CloudListEvent(TYPE_REQUEST_TO_REFRESH);
	}
}
