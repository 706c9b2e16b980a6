/*
 * Gives code outside Spring access to its beans through a static field that Spring fills when it
 * creates this component.
 */
package com.ellelin.fawb.dmp.integration.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component("springUtility")
public class SpringUtility implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	public static Object getBean(String beanName) {
		// Before Spring has created the component, applicationContext is null and this throws
		// NullPointerException.
		return applicationContext.getBean(beanName);
	}
}
