/*
 * Identifies a meter or a sub-device by a uid, an optional parent identifier, a group and a map of
 * extra ids by type. createSubDeviceIdentifiable builds a child by duplicating the identifier
 * through the copy constructor, then deriving a new uid, setting the SUB_DEVICE group and linking
 * back to the original as parent. Extra ids pass through storeId, which trims keys and values and
 * treats a blank value as a removal.
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MeterIdentifier implements Identifiable {

    /**
     * Keys and values are stored trimmed, and a value is never blank.
     */
    private final Map<String, String> ids = new HashMap<>();
    private Identifiable parent;
    private EnumIdentifiableGroup group;
    private String uid;

    /**
     * Declared but not read by any method here.
     */
    private static char separatorChar = '_';

    /**
     * Constructor.
     */
    public MeterIdentifier(EnumIdentifiableGroup group) {
        this.group = group;
    }

    /**
     * Constructor.
     */
    public MeterIdentifier(EnumIdentifiableGroup group, String uid) {
        this.group = group;
        this.uid = uid;
    }

    /**
     * Constructor.
     */
    private MeterIdentifier(EnumIdentifiableGroup group, EnumIdentifiableGroup parentGroup, String uid,
            String parentUid) {
        this.group = group;
        this.uid = uid;
        // The parent is built from the group and uid alone, with no ids and no parent of its own.
        this.parent = new MeterIdentifier(parentGroup, parentUid);
    }

    /**
     * Copy constructor for use with {@link #duplicate()}.
     */
    public MeterIdentifier(final MeterIdentifier id) {
        this.group = id.group;
        this.uid = id.getUid();

        Identifiable i;
        if ((i = id.getParent()) != null) {
            // Copies the parent chain recursively; the parent must itself be a MeterIdentifier or
            // the cast fails.
            this.parent = new MeterIdentifier((MeterIdentifier) i);
        }
        // Copy all ids
        for (String type : id.ids.keySet()) {
            // Goes through storeId, so the copied ids are trimmed again with the same rules as
            // setId.
            this.storeId(id.getId(type), type);
        }
    }

    @Override
    public final String
            getUid() {
        return uid;
    }

    @Override
    public void
            setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public final Identifiable
            getParent() {
        return parent;
    }

    @Override
    public final void setParent(Identifiable parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(uid);
        if (parent != null) {
            // The parent prints recursively, so a chain appears nested, as in
            // "12345002(parent=12345000)".
            sb.append("(parent=").append(parent).append(')');
        }
        for (Map.Entry<String, String> id : this.ids.entrySet()) {
            sb.append(new StringBuilder(", id.").append(StringUtils.trimToEmpty(id.getKey())).append("=")
                    .append(StringUtils.trimToEmpty(id.getValue())).toString());
        }
        return sb.toString();
    }

    @Override
    public String getId(String type) {
        return ids.get(type);
    }

    private Set<String> idKeys() {
        return ids.keySet();
    }

    @Override
    public void setId(String type, String value) {
        storeId(value, type);
    }

    private void storeId(String value, String type) {
        String v;
        // A null, empty or whitespace value removes the entry instead of storing it, and the type
        // key is trimmed with null becoming "".
        if ((v = StringUtils.trimToNull(value)) == null) {
            ids.remove(StringUtils.trimToEmpty(type));
            return;
        } else {
            ids.put(StringUtils.trimToEmpty(type), v);
        }
    }

    /**
     * See {@link Identifiable#duplicate()}
     */
    @Override
    public Identifiable duplicate() {
        return new MeterIdentifier(this);
    }

    /**
     * See {@link Identifiable#createSubDeviceIdentifiable(int)}
     */
    @Override
    public Identifiable createSubDeviceIdentifiable(int index) {
        // The duplicate brings over this identifier's ids and a copy of its parent chain;
        // setParent then swaps that copy for this object itself.
        MeterIdentifier sub = (MeterIdentifier) this.duplicate();
        sub.setUid(deriveSubUid(this.uid, index));
        sub.group = EnumIdentifiableGroup.SUB_DEVICE;
        sub.setParent(this);
        return sub;
    }

    /**
     * Derive an uid for a sub device from the parent uid and an index.
     *
     * @return The derived sub uid.
     */
    protected static String deriveSubUid(String uid, int index) {
        // Drops the last three characters and pads the index to three digits: "12345678000" with
        // index 7 gives "12345678007". Index 1234 keeps only 234, and a uid shorter than four
        // characters leaves no prefix.
        String pre = uid == null ? "" : StringUtils.substring(uid, 0, -3);
        return pre + StringUtils.leftPad(Integer.toString(index % 1000), 3, '0');
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EnumIdentifiableGroup getIdentifiableGroup() {
        return group;
    }

}
