package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Sub Group</b></em>' of a tab.
 */
public interface ISubGroup extends EObject {

    String getName();

    void setName(String value);

    String getTranslationKey();

    void setTranslationKey(String value);

    boolean isUserVisible();

    void setUserVisible(boolean value);

    List<IOperation> getOperations();

    /**
     * @return the parameter values shown in the sub group; the screen contains them.
     */
    List<IParameterValue> getParameters();
}
