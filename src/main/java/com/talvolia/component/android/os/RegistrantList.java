package com.talvolia.component.android.os;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Registrants keyed by their what code: notifyResult(id, result) reaches only the registrants
 * registered for that id.
 */
public class RegistrantList {
	private final ArrayList<Registrant> registrants = new ArrayList<>();

	public synchronized void add(Registrant r) {
		removeCleared();
		registrants.add(r);
	}

	/**
	 * Drops every registration of this handler, and those whose handler is gone.
	 */
	public synchronized void remove(Handler h) {
		for (Registrant r : registrants) {
			Handler rh = r.getHandler();
			if (rh == null || rh == h) {
				r.clear();
			}
		}
		removeCleared();
	}

	public synchronized void remove(int index) {
		registrants.remove(index);
	}

	public synchronized void notifyResult(int id, Object result) {
		for (Registrant r : new ArrayList<>(registrants)) {
			if (r.getWhat() == id) {
				r.notifyResult(result);
			}
		}
	}

	private void removeCleared() {
		for (int i = registrants.size() - 1; i >= 0; i--) {
			if (registrants.get(i).getHandler() == null) {
				registrants.remove(i);
			}
		}
	}
}
