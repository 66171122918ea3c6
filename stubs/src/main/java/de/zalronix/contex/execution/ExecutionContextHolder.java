package de.zalronix.contex.execution;

import de.zalronix.contex.execution.ctx.Tenant;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's per-thread execution context.
 */
public class ExecutionContextHolder {

	private static final ThreadLocal<ExecutionContext> CONTEXT = ThreadLocal.withInitial(ExecutionContext::new);

	public static ExecutionContext get() {
		return CONTEXT.get();
	}

	public static void clear() {
		CONTEXT.remove();
	}

	public static class ExecutionContext {
		private Tenant tenant;
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Tenant getTenant() {
			return tenant;
		}

		public void setTenant(Tenant tenant) {
			this.tenant = tenant;
		}

		public void set(String key, Object value) {
			values.put(key, value);
		}
	}
}
