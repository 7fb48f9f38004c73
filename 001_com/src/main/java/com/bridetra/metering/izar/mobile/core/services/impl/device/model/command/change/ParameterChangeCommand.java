package com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.change;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Sets one feature of a parameter value or RAM value of a device model on its command stack, so the
 * change can be undone.
 */
public class ParameterChangeCommand extends SetCommand {

    public ParameterChangeCommand(final EditingDomain domain, final EObject owner, final EStructuralFeature feature, final Object value) {
        super(domain, owner, feature, value);
    }

    /**
     * @return the changed object.
     */
    public EObject getObject() {
        return getOwner();
    }

    /**
     * @return the value set by the command.
     */
    public Object getNewValue() {
        return getValue();
    }
}
