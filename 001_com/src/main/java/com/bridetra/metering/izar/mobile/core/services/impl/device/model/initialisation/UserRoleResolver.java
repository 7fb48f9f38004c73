/*
 * Derives the read and write roles of one UI parameter from the roles of the RAM variables it
 * reads and writes. The results are stored in the parameter role maps under the parameter name.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIParameter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserRoleResolver {

  public static void collectRoles(String paramName,
      IUIParameter uiParam,
      Map<String, List<EnumUserRole>> paramToRolesRead,
      Map<String, List<EnumUserRole>> paramToRolesWrite,
      Map<String, List<EnumUserRole>> ramNameToRolesRead,
      Map<String, List<EnumUserRole>> ramNameToRolesWrite) {
    // EnumSet.of followed by clear yields an empty EnumSet of the role type.
    final Set<EnumUserRole> effectiveRolesRead = EnumSet.of(EnumUserRole.CONSUMER);
    effectiveRolesRead.clear();
    final Set<EnumUserRole> effectiveRolesWrite = EnumSet.of(EnumUserRole.CONSUMER);
    effectiveRolesWrite.clear();
    // Fetch subsets
    final List<IRAMPosition> readsRam = uiParam.getParameter().getReadsRam();
    final List<IRAMPosition> writesRam = uiParam.getParameter().getWritesRam();
    // Fetch union
    for (IRAMPosition ramPos : readsRam) {
      final String ramName = ramPos.getName();
      if (ramNameToRolesRead.containsKey(ramName)) {
        effectiveRolesRead.addAll(ramNameToRolesRead.get(ramName));
      }
    }
    for (IRAMPosition ramPos : writesRam) {
      final String ramName = ramPos.getName();
      if (ramNameToRolesWrite.containsKey(ramName)) {
        effectiveRolesWrite.addAll(ramNameToRolesWrite.get(ramPos.getName()));
      }
    }
    // Get intersection
    for (IRAMPosition ramPos : readsRam) {
      final String ramName = ramPos.getName();
      if (ramNameToRolesRead.containsKey(ramName)) {
        effectiveRolesRead.retainAll(ramNameToRolesRead.get(ramName));
      }
    }
    for (IRAMPosition ramPos : writesRam) {
      final String ramName = ramPos.getName();
      if (ramNameToRolesWrite.containsKey(ramName)) {
        effectiveRolesWrite.retainAll(ramNameToRolesWrite.get(ramName));
      }
    }
    // Results are copied into new lists in enum declaration order, replacing any earlier entry for
    // the parameter.
    paramToRolesRead.put(paramName, new ArrayList<>(effectiveRolesRead));
    paramToRolesWrite.put(paramName, new ArrayList<>(effectiveRolesWrite));
  }

}
