/*
 * Handed to each BleCallback as the answer to one command, built from the parsed reply's code and
 * status.
 */
package com.cyvivan.sdk.ble.model;

public class Response {
    /**
     * 0 when the tracker carried the command out.
     */
    public int code;
    /**
     * The parsed reply as JSON, for the commands that return data; null otherwise.
     */
    public String status;

    public Response(int code, String status) {
        this.code = code;
        this.status = status;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", status=" + status + "}";
    }
}
