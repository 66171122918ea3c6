package de.zalronix.contex.execution.ctx;

import java.io.Serializable;

/**
 * Stand-in for the host platform's tenant: a unit and a master, identified as "unit/master".
 */
public class Tenant implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_UNIT = "DEFAULT";

	private final String unit;
	private final String master;

	public Tenant() {
		this(DEFAULT_UNIT, "");
	}

	/** "u1/m1" gives unit "u1" and master "m1"; an identifier without "/" is a unit alone. */
	public Tenant(String identifier) {
		int slash = identifier.indexOf('/');
		this.unit = slash < 0 ? identifier : identifier.substring(0, slash);
		this.master = slash < 0 ? "" : identifier.substring(slash + 1);
	}

	public Tenant(String unit, String master) {
		this.unit = unit;
		this.master = master;
	}

	public String getIdentifier() {
		return unit + "/" + master;
	}

	public String getUnit() {
		return unit;
	}

	public String getMaster() {
		return master;
	}

	@Override
	public String toString() {
		return getIdentifier();
	}
}
