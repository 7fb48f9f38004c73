/*
 * Builds one shared catalog over device type, device, unit and dictionary definitions, and answers
 * lookups through four services created by a single ReadoutServices instance. Public methods
 * translate between device type hex strings, numeric codes and norm strings, and read tag types
 * and device attributes. Private helpers do the same for semantic ids, unit names and value
 * conversion. Lookups that find nothing do not throw: depending on the method they return null, an
 * empty string, -1, 0.0 or a fixed fallback name. All state sits in final fields set once in the
 * constructor, so no call order is needed once INSTANCE exists.
 */
package com.bridetra.metering.izar.system.data.catalog;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.readout.impl.java.address.ReadoutServices;
import com.bridetra.metering.izar.system.data.codec.KeyCodec;
import com.bridetra.metering.izar.system.data.device.lookup.DeviceDefinitionLoader;
import com.bridetra.metering.izar.system.data.device.lookup.DeviceLookup;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.devicetype.loader.DeviceTypeDefinitionLoader;
import com.bridetra.metering.izar.system.data.devicetype.loader.DeviceTypeIndex;
import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinition;
import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinitions;
import com.bridetra.metering.izar.system.data.dictionary.entity.Dictionary;
import com.bridetra.metering.izar.system.data.dictionary.entity.Entry;
import com.bridetra.metering.izar.system.data.dictionary.entity.EntryType;
import com.bridetra.metering.izar.system.data.dictionary.loader.DictionaryLoader;
import com.bridetra.metering.izar.system.data.semantic.lookup.DictionarySemantics;
import com.bridetra.metering.izar.system.data.semantic.entity.ReverseMapping;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitConverter;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitDefinitionLoader;
import com.bridetra.metering.izar.system.data.unit.entity.CsiUnit;
import com.bridetra.metering.izar.system.data.unit.entity.CsiUnitExtension;
import com.bridetra.metering.izar.system.data.unit.entity.TargetUnit;
import com.bridetra.metering.izar.system.data.unit.entity.UnitDefinition;
import com.bridetra.metering.izar.system.data.unit.entity.UnitDefinitions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * The interface to the semantic and the units conversion service.
 */
public final class DeviceCatalog {

    /**
     * Eager singleton created during class initialization, so all four loaders run the first time
     * DeviceCatalog is used, and any exception they throw surfaces at that point.
     */
    public static final DeviceCatalog INSTANCE = new DeviceCatalog();

    /**
     * True only for a non-null collection with at least one element; the CSI helpers rely on it
     * before calling get(0).
     */
    private static boolean isNonEmpty(final Collection<?> collection) {
        return (collection != null) && (!collection.isEmpty());
    }

    /**
     * These four services come from the same ReadoutServices over the same loaded definitions, so
     * their answers agree with each other.
     */
    private final DeviceTypeIndex deviceTypeIndex;
    private final DeviceLookup deviceIndex;
    private final DictionarySemantics semanticMappings;
    private final UnitConverter unitLookup;
    /**
     * Kept beside the services because getSemanticIds walks the dictionary entries directly.
     */
    private final Dictionary dictionary;

    /**
     * All four definition sets must be loaded before ReadoutServices is built, because its
     * constructor takes them all at once.
     */
    private DeviceCatalog() {
        final DeviceTypeDefinitions typeDefinitions = DeviceTypeDefinitionLoader.load();
        final DeviceDefinitions deviceDefinitions = DeviceDefinitionLoader.loadOrEmpty();
        final UnitDefinitions unitDefinitions = UnitDefinitionLoader.load();
        final Dictionary dictionary = DictionaryLoader.loadDefaultDictionary();
        final ReadoutServices readoutServices = new ReadoutServices(dictionary, unitDefinitions, typeDefinitions, deviceDefinitions);
        deviceTypeIndex = readoutServices.getDeviceTypeService();
        deviceIndex = readoutServices.getDeviceService();
        semanticMappings = readoutServices.getSemanticService();
        unitLookup = readoutServices.getUnitService();
        this.dictionary = dictionary;
    }

    /**
     * Returns the constant names in enum declaration order.
     */
    private static List<String> getEnumCategoryNames() {
        final List<String> categories = new ArrayList<>();
        for (final EnumDeviceCategory category : EnumDeviceCategory.values()) {
            categories.add(category.name());
        }
        return categories;
    }

    private List<String> getDeviceNames() {
        return deviceIndex.getManufacturerCodes();
    }

    /**
     * Returns all the device types.
     *
     * @return Returns all device types name.
     */
    public final Set<String> getDeviceTypeNames() {
        return deviceTypeIndex.getNormStrings();
    }

    /**
     * Keeps only SEMANTIC entries, in the order getEntries returns them; duplicate ids are kept.
     */
    private List<String> getSemanticIds() {
        final List<String> labels = new ArrayList<>();
        for (final Entry entry : dictionary.getEntries()) {
            if (entry.getEntryType() == EntryType.SEMANTIC) {
                labels.add(entry.getSemanticId());
            }
        }
        return labels;
    }

    /**
     * Resolves the semantic id to its norm unit and then to that unit's target units. Names pass
     * through a HashSet, so duplicates are dropped and the order is not stable. A null id or a
     * null target list gives an empty list.
     */
    private List<String> getUnitNamesForSemantic(final String semanticId) {
        final List<String> result = new ArrayList<>();
        if (semanticId != null) {
            // get the target units of semantic id
            final String normString = semanticMappings.getNormUnit(semanticId);
            final List<TargetUnit> targetUnits = unitLookup.getTargetUnits(normString);
            final Set<String> unitNames = new HashSet<>();
            if (targetUnits != null) {
                for (final TargetUnit targetUnit : targetUnits) {
                    unitNames.add(targetUnit.getName());
                }
            }
            result.addAll(unitNames);
        }
        return result;
    }

    private Set<String> getUnitNames() {
        return unitLookup.getUnitNames();
    }

    /**
     * Follows the same path as getUnitNamesForSemantic but has no null guard on name, keeps
     * duplicates and keeps the order of the target list.
     */
    private List<String> getUnitNamesForUnit(final String name) {
        final List<String> result = new ArrayList<>();
        // get the norm unit from name
        final String normString = semanticMappings.getNormUnit(name);
        final List<TargetUnit> targetUnits = unitLookup.getTargetUnits(normString);
        if (targetUnits != null) {
            for (final TargetUnit targetUnit : targetUnits) {
                result.add(targetUnit.getName());
            }
        }
        return result;
    }

    /**
     * This and getCsiDimension read the same reverse mapping and return null when none exists for
     * the semantic id.
     */
    private String getCsiDimensionExtension(final String semanticId) {
        String result = null;
        final ReverseMapping mapping = semanticMappings.getReverseMapping2(semanticId);
        if (mapping != null) {
            result = mapping.getCsiDimensionExtension();
        }
        return result;
    }

    private String getCsiDimension(final String semanticId) {
        String result = null;
        final ReverseMapping mapping = semanticMappings.getReverseMapping2(semanticId);
        if (mapping != null) {
            result = mapping.getCsiDimension();
        }
        return result;
    }

    /**
     * Resolves the unit through getTargetUnit and walks target, first CSI unit, first extension.
     * The result is null as soon as any step is missing or the CSI list is empty.
     */
    private String getFirstCsiExtension(final String unitName) {
        String result = null;
        final TargetUnit targetUnit = unitLookup.getTargetUnit(unitName);
        if (targetUnit != null) {
            final List<CsiUnit> csiUnits = targetUnit.getCsiUnit();
            if (isNonEmpty(csiUnits)) {
                final CsiUnit unit = csiUnits.get(0);
                if (unit != null) {
                    final CsiUnitExtension extension = unit.getFirstCsiUnitExtensions();
                    if (extension != null) {
                        result = extension.getName();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same walk as getFirstCsiExtension, except the target unit is resolved with
     * getPrimaryTargetUnit.
     */
    private String getFirstCsiExtensionOfTarget(final String name) {
        String result = null;
        final TargetUnit targetUnit = unitLookup.getPrimaryTargetUnit(name);
        if (targetUnit != null) {
            final List<CsiUnit> csiUnits = targetUnit.getCsiUnit();
            if (isNonEmpty(csiUnits)) {
                final CsiUnit unit = csiUnits.get(0);
                if (unit != null) {
                    final CsiUnitExtension extension = unit.getFirstCsiUnitExtensions();
                    if (extension != null) {
                        result = extension.getName();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Name of the first CSI unit of the primary target unit; null when there is no target or its
     * CSI list is null or empty.
     */
    private String getCsiUnitName(final String name) {
        String result = null;
        final TargetUnit targetUnit = unitLookup.getPrimaryTargetUnit(name);
        if (targetUnit != null) {
            final List<CsiUnit> csiUnits = targetUnit.getCsiUnit();
            if (isNonEmpty(csiUnits)) {
                final CsiUnit unit = csiUnits.get(0);
                result = unit.getName();
            }
        }
        return result;
    }

    /**
     * Null or empty input returns null without querying the index; an unknown norm string also
     * yields null.
     */
    public final String getHexStringOfDevice(final String normString) {
        String result;
        if (StringUtils.isEmpty(normString)) {
            result = null;
        } else {
            final DeviceTypeDefinition definition = deviceTypeIndex.findByNormString(normString);
            if (definition == null) {
                result = null;
            } else {
                result = definition.getHexString();
            }

        }
        return result;
    }

    /**
     * One hex string per definition in the medium's set, in that set's iteration order.
     */
    private List<String> getHexStringsByCategory(final EnumDeviceCategory category) {
        final List<String> result = new ArrayList<>();
        final Set<DeviceTypeDefinition> set = deviceTypeIndex.getByMedium(category);
        for (final DeviceTypeDefinition definition : set) {
            result.add(definition.getHexString());
        }
        return result;
    }

    /**
     * Each entry must be the exact name of an enum constant, otherwise valueOf throws
     * IllegalArgumentException. A null list gives an empty result. Results for several categories
     * are concatenated in list order.
     */
    private List<String> getHexStringsByCategories(final List<String> categories) {
        final List<String> result = new ArrayList<>();
        if (categories != null) {
            for (final String category : categories) {
                result.addAll(getHexStringsByCategory(EnumDeviceCategory.valueOf(category)));
            }
        }
        return result;
    }

    public final String getNormStringByCode(final Integer deviceTypeCode) {
        final DeviceTypeDefinition typeDef = deviceTypeIndex.findByKey(deviceTypeCode);
        String normString;
        if (typeDef == null) {
            // Unknown codes map to this literal rather than to null.
            normString = "UNKNOWN_MEDIUM";
        } else {
            normString = typeDef.getNormString();
        }
        return normString;
    }

    public final String getNormString(final String hexString) {
        final DeviceTypeDefinition typeDef = deviceTypeIndex.findByHexString(hexString);
        if (typeDef == null) {
            // Unknown hex strings give an empty string, not null, unlike getHexStringOfDevice's
            // null.
            return "";
        }
        return typeDef.getNormString();
    }

    /**
     * toBytes and toBytesAlternate differ only in which KeyCodec key parses the input.
     */
    private static byte[] toBytes(final String deviceTypeNames) {
        return KeyCodec.parseWithPrimaryKey(deviceTypeNames);
    }

    private static byte[] toBytesAlternate(final String deviceTypeNames) {
        return KeyCodec.parseWithSecondaryKey(deviceTypeNames);
    }

    public final String getDeviceAttribute(final String name) {
        return deviceIndex.getManufacturerName(name);
    }

    private String getDeviceProperty(final String name) {
        return deviceIndex.getManufacturerCodeByName(name);
    }

    private int getFunctionField(final String label) {
        // -1 is returned when the label has no reverse mapping.
        int result = -1;
        final ReverseMapping mapping = semanticMappings.getReverseMapping2(label);
        if (mapping != null) {
            result = mapping.getFunctionField();
        }
        return result;
    }

    /**
     * An unknown medium falls back to the OTHER name, whereas getDeviceCategoryName returns null
     * in the same case.
     */
    private String getCategoryName(final String normString) {
        String result;
        final EnumDeviceCategory category = deviceTypeIndex.getMediumByNormString(normString);
        if (category == null) {
            result = EnumDeviceCategory.OTHER.name();
        } else {
            result = category.name();
        }
        return result;
    }

    private String getDeviceTypeAttribute(final String name) {
        return deviceIndex.getGeneration(name);
    }

    /**
     * Returns the property of device type by index.
     *
     * @param name  the name of the device
     * @param index the index
     * @return the property at the given index.
     */
    public final String getDeviceTypeAttributeByNumber(final String name, final int index) {
        return deviceIndex.getDeviceKeyByNumber(name, index);
    }

    /**
     * Null when the norm string is unknown; getSecondaryTagType and getThirdTagType follow the
     * same pattern for their tag fields.
     */
    public final String getMajorTagType(final String normString) {
        String result = null;
        final DeviceTypeDefinition definition = deviceTypeIndex.findByNormString(normString);
        if (definition != null) {
            result = definition.getMajorTagType();
        }
        return result;
    }

    private String getDeviceKind(final String name) {
        return deviceIndex.getManufacturerCode(name);
    }

    /**
     * The five fixed-category helpers below are thin wrappers around getHexStringsByCategory.
     */
    private List<String> getGasCategoryNames() {
        return getHexStringsByCategory(EnumDeviceCategory.GAS);
    }

    private List<String> getHeatCategoryNames() {
        return getHexStringsByCategory(EnumDeviceCategory.HEAT);
    }

    private List<String> getOtherCategoryNames() {
        return getHexStringsByCategory(EnumDeviceCategory.OTHER);
    }

    private List<String> getPowerCategoryNames() {
        return getHexStringsByCategory(EnumDeviceCategory.POWER);
    }

    private List<String> getWaterCategoryNames() {
        return getHexStringsByCategory(EnumDeviceCategory.WATER);
    }

    private String getDeviceCategoryName(final String hexString) {
        final EnumDeviceCategory category = deviceTypeIndex.getMediumByHexString(hexString);
        String result;
        if (category == null) {
            result = null;
        } else {
            result = category.name();
        }
        return result;
    }

    private String getDeviceAttributeOrDefault(final String name, final String defaultValue) {
        // A null or empty result from getDeviceKey becomes "UNDEF", so this method never returns
        // null or an empty string.
        return StringUtils.defaultIfEmpty(deviceIndex.getDeviceKey(name, defaultValue), "UNDEF");
    }

    /**
     * Returns the norm unit for the given name.
     *
     * @param name the name
     * @return the norm unit.
     */
    private String getSemanticIdOf(final String name) {
        return semanticMappings.getNormUnit(name);
    }

    private String getUnitDimension(final String name) {
        return unitLookup.getNormalizedUnit(name);
    }

    private String getSecondaryTagType(final String normString) {
        String result = null;
        final DeviceTypeDefinition definition = deviceTypeIndex.findByNormString(normString);
        if (definition != null) {
            result = definition.getSecondaryTagType();
        }
        return result;
    }

    /**
     * Passes all four match criteria unchanged to the semantic service.
     */
    private String getSemanticValue(final String unit, final List<String> target, final int function, final int tariff) {
        return semanticMappings.findSemanticId(unit, target, function, tariff);
    }

    private String getSemanticLabel(final String semanticId) {
        return semanticMappings.getSemanticIdByName(semanticId);
    }

    public final String getDeviceAttributeFor(final String key, final String type) {
        return deviceIndex.getSupplierDeviceKey(key, type);
    }

    private String getUnitNameForList(final String unit, final List<String> list) {
        // The list is copied into a sorted set, which drops duplicates, before matching. A null
        // list throws NullPointerException in this loop.
        final NavigableSet<String> convertists = new TreeSet<String>();
        for (final String legal : list) {
            convertists.add(legal);
        }
        String result;
        final TargetUnit targetUnit = unitLookup.findTargetUnit(unit, convertists);
        // Null when no target unit matches both the unit and the allowed set.
        if (targetUnit == null) {
            result = null;
        } else {
            result = targetUnit.getName();
        }
        return result;
    }

    private int getTariff(final String label) {
        // -1 is returned when the label has no reverse mapping.
        int result = -1;
        final ReverseMapping mapping = semanticMappings.getReverseMapping2(label);
        if (mapping != null) {
            result = mapping.getTariff();
        }
        return result;
    }

    private String getThirdTagType(final String normString) {
        String result = null;
        final DeviceTypeDefinition definition = deviceTypeIndex.findByNormString(normString);
        if (definition != null) {
            result = definition.getThirdTagType();
        }
        return result;
    }

    /**
     * Converts into the name of the target's primary target unit. If there is no primary unit, the
     * result is 0.0, which cannot be told apart from a real zero.
     */
    private double convertUnit(final String unit, final double value, final String target) {
        double result = 0.0;
        final TargetUnit targetUnit = this.unitLookup.getPrimaryTargetUnit(target);
        if (targetUnit != null) {
            result = this.unitLookup.convert(unit, value, targetUnit.getName());
        }
        return result;
    }

    /**
     * Unlike convertUnit, both unit names are used exactly as given.
     */
    private double convertUnitDirect(final String from, final double value, final String to) {
        return this.unitLookup.convert(from, value, to);
    }

    /**
     * Builds the candidate set the same way as getUnitNameForList, but returns the normalized unit
     * of the matching definition, or null.
     */
    private String getNormalizedUnitName(final String name, final List<String> list) {
        final NavigableSet<String> targetUnits = new TreeSet<String>();
        for (final String target : list) {
            targetUnits.add(target);
        }
        String result;
        final UnitDefinition definition = unitLookup.findDefinition(name, targetUnits);
        if (definition == null) {
            result = null;
        } else {
            result = definition.getNormalizedUnit();
        }
        return result;
    }

    private String getDeviceAttributeValue(final String key, final String type) {
        return deviceIndex.getAlarmType(key, type);
    }

    private double convertToTargetUnit(final double value, final String name, final List<String> list) {
        final NavigableSet<String> targetUnits = new TreeSet<String>();
        for (final String target : list) {
            targetUnits.add(target);
        }
        // The target unit may be null here; the offset check below handles that case separately.
        final TargetUnit targetUnit = unitLookup.findTargetUnit(name, targetUnits);
        final Double factor = UnitConverter.getFactor(targetUnit);
        final Double ofs = targetUnit == null ? null : targetUnit.getOffset();
        // A NaN factor returns the value unchanged. Otherwise a present offset is subtracted
        // before scaling. For example, with value 10, offset 2 and factor 3 the result is (10-2)*3
        // = 24; with no offset it is 10*3 = 30.
        return Double.valueOf(factor.isNaN() ? value : ofs != null ? (value - ofs) * factor : value * factor);
    }
}
