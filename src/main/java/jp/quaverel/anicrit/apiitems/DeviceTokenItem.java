/*
 * Holds a device-token registration exchange: token, device type, device token, status code and
 * status message. All are strings set and returned unchanged; none is checked or derived.
 */
package jp.quaverel.anicrit.apiitems;

import java.io.Serializable;

/**
 * DeviceToken登録返却内容（API List）
 */
public class DeviceTokenItem implements Serializable
{
	/** tokenId */
	private String token;

	/** Device種別 */
	private String device_type;

	/** DeviceToken */
	private String device_token;

	/** statusCode */
	private String status_code;

	/** statusMessage */
	private String status_message;

	public void setToken(String token)
	{
		this.token = token;
	}
	public void setDeviceType(String device_type) {
		this.device_type = device_type;
	}
	public void setDeviceToken(String device_token) {
		this.device_token = device_token;
	}
	public void setStatusCode(String status_code) {
		this.status_code = status_code;
	}
	public void setStatusMessage(String status_message) {
		this.status_message = status_message;
	}

	public String getToken() {
		return token;
	}
	public String getDeviceType() {
		return device_type;
	}
	public String getDeviceToken() {
		return device_token;
	}
	public String getStatusCode() {
		return status_code;
	}
	public String getStatusMessage() {
		return status_message;
	}
}
