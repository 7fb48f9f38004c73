/*
 * Interface of a screen tab that carries display data and visibility and groups its operations and
 * sub groups.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Tab</b></em>'.
 */
public interface ITab extends EObject {

    String getName();

    void setName(String value);

    String getTranslationKey();

    void setTranslationKey(String value);

    boolean isUserVisible();

    void setUserVisible(boolean value);

    List<IOperation> getOperations();

    List<ISubGroup> getSubGroups();
}
