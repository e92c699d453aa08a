/*
 * Collects ErrorDetails in a list and offers joined messages, a count, and lookup by code.
 */
package com.bririno.janus.model;

import java.util.ArrayList;
import java.util.List;

public class JanusError {

	final private List<ErrorDetails> errors = new ArrayList<>();

	public String getMessages() {
		StringBuilder sb = new StringBuilder();
		for (ErrorDetails e: this.errors) {
			sb.append(e.message);
			sb.append("\n");
		}
		return sb.toString();
	}

	public int getErrorsCount(){
		return (errors != null && errors.size() > 0) ? errors.size() : 0;
	}

	public ErrorDetails getError(ErrorCode errorCode) {
		ErrorDetails err = null;
		boolean found = false;
		for (int i = 0; i < errors.size() && !found; i++) {
			// Calling equals on errorCode means a null argument throws NullPointerException, while
			// a null code in the list simply fails to match; the first match wins.
			if (errorCode.equals(errors.get(i).code)) {
				err = errors.get(i);
				found = true;
			}
		}
		return err;
	}

	public List<ErrorDetails> getErrors() {
		return errors;
	}
}
