package com.talvolia.component.client;

/**
 * Outcome of resolving received bytes: the offset just past the consumed bytes, a status, and the
 * decoded object (for SUCCESS).
 */
public class ResolveResult {

	public enum ResolveStatus {
		SUCCESS, ERROR, EMPTY, WAIT
	}

	private final int position;
	private final ResolveStatus status;
	private final Object object;

	public ResolveResult(int position, ResolveStatus status, Object object) {
		this.position = position;
		this.status = status;
		this.object = object;
	}

	public int getPosition() {
		return position;
	}

	public ResolveStatus getStatus() {
		return status;
	}

	public Object getObject() {
		return object;
	}
}
