package com.torrerio.services.components;

/**
 * 需要得到组件上下文的组件。
 */
public interface ComponentContextAware {

    void setComponentContext(ComponentContext componentContext);
}
