/*
 * Spring condition that lets a guarded bean be created only when the property flyway.enable,
 * looked up through PropertyUtils, reads exactly "true".
 */
package com.ellelin.fawb.dmp.integration.configuration;

import com.ellelin.fawb.dmp.integration.utils.PropertyUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ConditionalBeanCreation implements Condition {


  private static final Logger LOG = LoggerFactory.getLogger(DMPIntegrationConfiguration.class);
  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    PropertyUtils propertyUtils=new PropertyUtils();
    String enableFlyway=propertyUtils.getPropertyVal("flyway.enable");
    LOG.info("Flyway Enabled --  "+enableFlyway);
    // The comparison is case-sensitive, so "TRUE" or a missing property (null) makes the condition
    // fail and the bean is skipped.
    if(enableFlyway!=null && enableFlyway.equals("true")) {

      return true;
    } else LOG.info("Flyway Migration  Disabled");
    return false;
  }
}
