package oracle.communications.platform.persistence.impl;

import javax.persistence.EntityManagerFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * Use of spring framework for EntityManagerFactory resource injection.
 */
public class SpringUtil {
	public static EntityManagerFactory newEntityManagerFactory() {
		/*
		 * Attempt to locate webApplicationContext(for running in ws container)
		 * and if not found, locate ApplicationContext(for
		 * running in standalone mode).
		 */
		// Returns null outside a web container that has a loaded root context, which selects
		// the standalone path.
		ApplicationContext applicationContextProvider = ContextLoader.getCurrentWebApplicationContext();

		if (applicationContextProvider == null) {
			// Each standalone call builds a new application context from the classpath file.
			applicationContextProvider = new ClassPathXmlApplicationContext(
					"META-INF/poms-applicationContext.xml");
		}

		// Turns off XML validation for contexts loaded from XML.
		if (applicationContextProvider instanceof AbstractXmlApplicationContext) {
			((AbstractXmlApplicationContext) applicationContextProvider)
					.setValidating(false);
		}

		// "myEmf" is the EntityManagerFactory bean defined in the application context.
		return applicationContextProvider.getBean("myEmf", EntityManagerFactory.class);
	}
}
