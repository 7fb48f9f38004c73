/*
 * Builds the Ecore metadata of the RAM model: the RamCache, RAMValue and RAMByteValue classes with
 * their attributes and references, including two-way links to parameter values. init builds the
 * package once and runs the create and initialise phases of both this package and
 * ParameterPackageImpl. It then freezes the package and registers it under its namespace URI. The
 * feature getters pick features by list position, so they depend on the order in which the two
 * phases create them.
 */
package com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl;

import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * <!-- begin-user-doc --> The <b>Package</b> of the RAM model of a device. It is created and
 * initialised together with {@link ParameterPackageImpl}, always after it. <!-- end-user-doc -->
 */
public class RamPackageImpl extends EPackageImpl {

	public static final String eNAME = "ram";

	public static final String eNS_URI = "http://com/bridetra/metering/izar/module/internal/iface/runtimemodel/ram";

	public static final String eNS_PREFIX = "ram";

	/**
	 * Declared without initialiser before eINSTANCE, so init() running from the static initialiser
	 * is not undone afterwards.
	 */
	private static boolean isInited;

	/**
	 * The singleton instance of the package.
	 */
	public static final RamPackageImpl eINSTANCE = init();

	private EClass ramCacheEClass;
	private EClass ramValueEClass;
	private EClass ramByteValueEClass;

	private boolean isCreated;

	private boolean isInitialized;

	private RamPackageImpl() {
		super(eNS_URI, RamFactoryImpl.eINSTANCE);
	}

	/**
	 * Creates, registers and initialises the package and the parameter package.
	 *
	 * @return the package
	 */
	public static RamPackageImpl init() {
		if (isInited) {
			// A repeated or re-entrant call returns the package registered under eNS_URI instead
			// of building a second one.
			return (RamPackageImpl) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		}
		// The constructor registers the package, so the parameter package finds it while it is
		// initialised
		final RamPackageImpl thePackage = new RamPackageImpl();
		// Set before the parameter package is touched, so a call back into init while that package
		// loads takes the early return above.
		isInited = true;
		final Object registeredPackage = EPackage.Registry.INSTANCE.getEPackage(ParameterPackageImpl.eNS_URI);
		// An entry that is not a ParameterPackageImpl, or no entry at all, falls back to
		// ParameterPackageImpl.eINSTANCE.
		final ParameterPackageImpl theParameterPackage = registeredPackage instanceof ParameterPackageImpl
				? (ParameterPackageImpl) registeredPackage : ParameterPackageImpl.eINSTANCE;
		// Both packages create their contents before either initialises. The RAM Enum attribute
		// needs the parameter package's IEnumParameters type, and the RAM references need
		// ParameterValue and its ReadsRam and WritesRam references.
		theParameterPackage.createPackageContents();
		thePackage.createPackageContents();
		theParameterPackage.initializePackageContents();
		thePackage.initializePackageContents();
		// Freezing tells EMF the metadata is complete, so it is not expected to change afterwards.
		thePackage.freeze();
		// Puts the finished instance under eNS_URI again, so the registry holds this package even
		// if another entry was put there in the meantime.
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getRamCache() {
		return ramCacheEClass;
	}

	public EReference getRamCache_RAMValues() {
		// Positions follow creation order: RAMValues is 0 and LoadedDeviceDataNames is 1; adding a
		// feature earlier in createPackageContents shifts every later index.
		return (EReference) ramCacheEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRamCache_LoadedDeviceDataNames() {
		return (EAttribute) ramCacheEClass.getEStructuralFeatures().get(1);
	}

	public EClass getRAMValue() {
		return ramValueEClass;
	}

	public EAttribute getRAMValue_Name() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRAMValue_Offset() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getRAMValue_Size() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getRAMValue_Mask() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getRAMValue_ByteOrder() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getRAMValue_Type() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getRAMValue_Enum() {
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getRAMValue_Value() {
		// Value is position 7, the last attribute created in createPackageContents. ConsistsOf at
		// 8, ReadByParameter at 9 and WrittenByParameter at 10 come from
		// initializePackageContents.
		return (EAttribute) ramValueEClass.getEStructuralFeatures().get(7);
	}

	public EReference getRAMValue_ConsistsOf() {
		return (EReference) ramValueEClass.getEStructuralFeatures().get(8);
	}

	public EReference getRAMValue_ReadByParameter() {
		return (EReference) ramValueEClass.getEStructuralFeatures().get(9);
	}

	public EClass getRAMByteValue() {
		return ramByteValueEClass;
	}

	public EAttribute getRAMByteValue_Offset() {
		return (EAttribute) ramByteValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRAMByteValue_Value() {
		return (EAttribute) ramByteValueEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getRAMByteValue_ModifiedBits() {
		return (EAttribute) ramByteValueEClass.getEStructuralFeatures().get(2);
	}

	public EReference getRAMByteValue_PartOf() {
		// Position 3, because PartOf is created in initializePackageContents after the three byte
		// attributes.
		return (EReference) ramByteValueEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Creates the classes and attributes. The classifier ids are the positions in this order, as
	 * {@link RamFactoryImpl} uses them.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		ramCacheEClass = DeviceModelPackageImpl.createClass(this, "RamCache", IRamCache.class, false);
		ramValueEClass = DeviceModelPackageImpl.createClass(this, "RAMValue", IRAMValue.class, false);
		ramByteValueEClass = DeviceModelPackageImpl.createClass(this, "RAMByteValue", IRAMByteValue.class, false);

		final EcorePackage ecore = EcorePackage.eINSTANCE;
		final DeviceModelPackageImpl theDeviceModelPackage = DeviceModelPackageImpl.eINSTANCE;
		// Read from the registry, so ParameterPackageImpl must already be registered when this
		// runs; the cast fails if a different kind of package sits under that URI.
		final ParameterPackageImpl theParameterPackage = (ParameterPackageImpl) EPackage.Registry.INSTANCE
				.getEPackage(ParameterPackageImpl.eNS_URI);
		DeviceModelPackageImpl.createReference(ramCacheEClass, "RAMValues", ramValueEClass, true, true);
		// Unique is switched off, so the list accepts repeated names.
		DeviceModelPackageImpl.createAttribute(ramCacheEClass, "LoadedDeviceDataNames", ecore.getEString(), true).setUnique(false);

		DeviceModelPackageImpl.createAttribute(ramValueEClass, "Name", ecore.getEString(), false);
		DeviceModelPackageImpl.createAttribute(ramValueEClass, "Offset", ecore.getELong(), false);
		DeviceModelPackageImpl.createAttribute(ramValueEClass, "Size", ecore.getELong(), false);
		DeviceModelPackageImpl.createAttribute(ramValueEClass, "Mask", ecore.getEString(), false);
		DeviceModelPackageImpl.createAttribute(ramValueEClass, "ByteOrder", theDeviceModelPackage.getDataOrderType(), false);
		DeviceModelPackageImpl.createAttribute(ramValueEClass, "Type", theDeviceModelPackage.getByteDefinitionType(), false);
		DeviceModelPackageImpl.createAttribute(ramValueEClass, "Enum", theParameterPackage.getIEnumParameters(), false);
		// The value is read from and written to the bytes, see RAMValueImpl
		final EAttribute value = DeviceModelPackageImpl.createAttribute(ramValueEClass, "Value", ecore.getEByteArray(), false);
		// Transient keeps the bytes out of saved resources. Volatile means EMF allots no storage,
		// so the overridden eGet and eSet in RAMValueImpl must supply the value.
		value.setTransient(true);
		value.setVolatile(true);

		// The Integer object type gives an unset byte offset the default null rather than 0.
		DeviceModelPackageImpl.createAttribute(ramByteValueEClass, "Offset", ecore.getEIntegerObject(), false);
		DeviceModelPackageImpl.createAttribute(ramByteValueEClass, "Value", ecore.getEByte(), false);
		DeviceModelPackageImpl.createAttribute(ramByteValueEClass, "ModifiedBits", ecore.getEByte(), false);
	}

	/**
	 * Creates the references and the opposites of the RAM references of the parameter values.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;
		final ParameterPackageImpl theParameterPackage = (ParameterPackageImpl) EPackage.Registry.INSTANCE
				.getEPackage(ParameterPackageImpl.eNS_URI);
		// The references are created here, after both packages have created their contents,
		// because ParameterValue and its RAM references exist only from that point on.
		final EReference consistsOf = DeviceModelPackageImpl.createReference(ramValueEClass, "ConsistsOf", ramByteValueEClass, true, false);
		linkOpposites(consistsOf, DeviceModelPackageImpl.createReference(ramByteValueEClass, "PartOf", ramValueEClass, true, false));
		// ReadByParameter and WrittenByParameter become the opposites of the parameter value's
		// ReadsRam and WritesRam, so setting either end updates the other.
		linkOpposites(theParameterPackage.getParameterValue_ReadsRam(), DeviceModelPackageImpl.createReference(ramValueEClass,
				"ReadByParameter", theParameterPackage.getParameterValue(), true, false));
		linkOpposites(theParameterPackage.getParameterValue_WritesRam(), DeviceModelPackageImpl.createReference(ramValueEClass,
				"WrittenByParameter", theParameterPackage.getParameterValue(), true, false));
	}

	private static void linkOpposites(final EReference reference, final EReference opposite) {
		// Both ends must name each other; EMF maintains a two-way link only when the opposite is
		// set on each side.
		reference.setEOpposite(opposite);
		opposite.setEOpposite(reference);
	}

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that represent the classes of the
	 * package. <!-- end-user-doc -->
	 */
	public interface Literals {
		/**
		 * Each constant is the class object of eINSTANCE, fixed when Literals is first used; the
		 * model implementations return these from eStaticClass.
		 */
		EClass RAM_CACHE = eINSTANCE.getRamCache();
		EClass RAM_VALUE = eINSTANCE.getRAMValue();
		EClass RAM_BYTE_VALUE = eINSTANCE.getRAMByteValue();
	}
}
