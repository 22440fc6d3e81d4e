/*
 * Parcelable bag of request headers, action, body, type and a file path read through getUrl.
 * writeToParcel and the Parcel constructor handle the fields in one order (headers, action, body,
 * type, url), and that order must match on both sides.
 */
package com.minonix.aisdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RequestData implements Parcelable {

	/**
	 * Starts as an empty map, so the Parcel constructor can read into it and callers of getHeaders
	 * can add entries directly.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	private String action;
	
	private String body;

	public void setBody(String body) {
		this.body = body;
	}

	private String type;

	public RequestData() {
	}

	private RequestData(Parcel p) {
		p.readMap(headers, Map.class.getClassLoader());
		action = p.readString();
		body = p.readString();
		type = p.readString();
		// The fifth value is the file path that VoiceRequestTask uploads.
		url = p.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAction() {
		return action;
	}

	public String getType() {
		return type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(headers);
		dest.writeString(action);
		dest.writeString(body);
		dest.writeString(type);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<RequestData> CREATOR = new Parcelable.Creator<RequestData>() {
		@Override
		public RequestData createFromParcel(Parcel p) {
			return new RequestData(p);
		}

		@Override
		public RequestData[] newArray(int size) {
			return new RequestData[size];
		}
	};

	public Map<String, String> getHeaders() {
		// Returns the live map, so a caller's changes alter what is later serialized or parceled.
		return headers;
	}

	public String getBody() {
		return body;
	}

	private String url;

	public String getUrl() {
		return url;
	};

}
