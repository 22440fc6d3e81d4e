/*
 * Generic wrapper pairing a status code and message with a data payload; code stays -1 unless it
 * is set.
 */
package com.ralrovio.android.prilalio.life.model;

public class Result<T> {
    public int code = -1;
    public String message;
    public T data;
}
