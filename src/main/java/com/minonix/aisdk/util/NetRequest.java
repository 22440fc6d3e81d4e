/*
 * Parcelable holder for a request URI, its RequestData, a map of string parameters and an id taken
 * from the creation time in milliseconds. Parceling writes and reads the four fields in one order
 * (uri, requestData, params, requestId), and both sides must keep that order. The JSON constructor
 * fills only params and leaves uri, requestData and the id unset.
 */
package com.minonix.aisdk.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest implements Parcelable {

	private Uri uri;

	private Map<String, String> params;
	private RequestData requestData;
	private long requestId;

	/**
	 * The id is the wall-clock time, so two requests built in the same millisecond share an id.
	 */
	public NetRequest(Uri uri, RequestData data) {
		this.uri = uri;
		this.requestData = data;
		requestId = System.currentTimeMillis();
	}

	/**
	 * Copies each top-level key's value as a string; a key whose value cannot be read is logged
	 * and skipped.
	 */
	public NetRequest(JSONObject object) {
		params = new HashMap<String, String>();
		String key = null;
		Iterator<String> iterator = object.keys();

		while (iterator.hasNext()) {
			key = iterator.next();
			try {
				params.put(key, object.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "NetRequest [requestUri=" + uri + ", params=" + params + ", requestData=" + requestData + ", requestId=" + requestId + "]";
	}

	private NetRequest(Parcel p) {
		uri = p.readParcelable(Uri.class.getClassLoader());
		requestData = p.readParcelable(RequestData.class.getClassLoader());
		params = new HashMap<String, String>();
		// Reads back the String entries that writeMap stored, using the loader of Map.class.
		p.readMap(params, Map.class.getClassLoader());
		requestId = p.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, 0);
		// The PARCELABLE_WRITE_RETURN_VALUE flag is passed on to RequestData.writeToParcel, which
		// does not read its flags.
		dest.writeParcelable(requestData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeMap(params);
		dest.writeLong(requestId);
	}

	public static final Parcelable.Creator<NetRequest> CREATOR = new Parcelable.Creator<NetRequest>() {
		@Override
		public NetRequest createFromParcel(Parcel p) {
			return new NetRequest(p);
		}

		@Override
		public NetRequest[] newArray(int size) {
			return new NetRequest[size];
		}
	};

	public RequestData getRequestData() {
		return requestData;
	}

}
