/*
 * Spring calls setBeanFactory when it creates this bean, and getObject hands that same factory to
 * any bean that asks for a BeanFactory; null is returned if getObject runs before injection.
 */
package com.pb.spectrum.platform.server.common.persistence.graph.neo4j.cypher.transaction;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;

/**
 * Exposes the owning bean factory as a bean.
 */
public class BeanFactoryFactoryBean implements BeanFactoryAware, FactoryBean<BeanFactory>
{
    private BeanFactory beanFactory;

    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        this.beanFactory = beanFactory;
    }

    @Override
    public BeanFactory getObject() throws Exception
    {
        return beanFactory;
    }

    @Override
    public Class<?> getObjectType()
    {
        return BeanFactory.class;
    }

    @Override
    public boolean isSingleton()
    {
        // There is only one factory object, so Spring may cache and reuse it.
        return true;
    }
}
