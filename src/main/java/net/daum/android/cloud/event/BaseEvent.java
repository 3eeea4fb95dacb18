/*
 * Holds a string type and an optional payload. post() sends the event itself on the bus from
 * EventManager.getBus(), so subscribers can check getType().
 */
package net.daum.android.cloud.event;

public class BaseEvent {

	protected String type = null;
	protected Object data = null;
	
	public BaseEvent(String type) {
		setType(type);
	}
	
	public BaseEvent(String type, Object data) {
		setType(type);
		setData(data);
	}
	
	public void post() {
		EventManager.getBus().post(this);
	}
	
	protected void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	protected void setData(Object data) {
		this.data = data;
	}
	
	public Object getData() {
		return data;
	}
}
