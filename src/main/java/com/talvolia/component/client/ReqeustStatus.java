/*
 * Final outcome Client reports for each queued or rejected packet.
 */
package com.talvolia.component.client;

public enum ReqeustStatus {
	SUCCESSED,
	FAILED,
	TIMEOUT,
}
