package oracle.communications.platform.persistence.impl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The result list a SearchPolicy hands back after filtering the entities of a query.
 */
public class PomsResultList extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	public PomsResultList() {
		super();
	}

	/**
	 * Copies the given results; later changes to that collection do not reach this list.
	 */
	public PomsResultList(Collection<?> results) {
		super(results);
	}

}
