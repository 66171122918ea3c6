package de.zalronix.contex.service;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;

/**
 * Stand-in for the host platform's remote service lookup: an RMI proxy for
 * rmi://registryHost:registryPort/&lt;simple interface name&gt;.
 */
public class ContexServiceLocator {

	private static final ContexServiceLocator INSTANCE = new ContexServiceLocator();

	public static ContexServiceLocator getInstance() {
		return INSTANCE;
	}

	public <T> T getService(Class<T> type) {
		RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
		proxy.setServiceInterface(type);
		proxy.setServiceUrl("rmi://" + System.getProperty("de.zalronix.scheduler.api.registryHost", "localhost") + ":"
				+ System.getProperty("de.zalronix.scheduler.api.registryPort", "2099") + "/" + type.getSimpleName());
		proxy.setRefreshStubOnConnectFailure(true);
		proxy.afterPropertiesSet();
		return type.cast(proxy.getObject());
	}
}
