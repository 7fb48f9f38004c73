package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.EnumHexStringErr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumRadioParams;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.evnevan.device.module.common.sharky.ISharkyVariant;
import com.evnevan.device.module.common.types.SelectableDataRecord;
import com.evnevan.device.module.common.types.SelectableDataRecordsList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes data record lengths and converts telegram definitions between subtable sets and their
 * fixed-size hex form, in either R3 or R4 subtable numbering.
 */
public class CommunicationTelegramContentsUtil {

  private static final Logger LOG = LoggerFactory.getLogger(CommunicationTelegramContentsUtil.class);

  /**
   * Determines the length of a data record entry based on fixed length or on
   * the length calculators evaluating the runtime parameters.
   *
   * @param entries
   *          sources to to calculate the length.
   * @param ramParameterProvider
   *          access point to parameter runtime data.
   * @param lengthCalculators
   *          use to check the length calculator for dynamic length based on
   *          parameter.
   * @return Length which the data blocks need, ready to add to any used length
   *         value.
   */
  public <E extends IEnumParameters> int getDataRecordsLength(final Collection<CommunicationTelegramContentsEnumeration> entries, final IGenericRamData<E> ramParameterProvider,
      final List<AbstractLengthCalculator> lengthCalculators) {
    // Entries of fixed length add getLength(). For the others, the first matching calculator
    // decides, so the order of the calculator list matters. An empty collection gives 0.
    int length = 0;
    int value = 0;
    for (final CommunicationTelegramContentsEnumeration entry1 : entries) {
      if (entry1.isLengthFixed()) {
        length += entry1.getLength();
      } else {
        value = 0;
        for (final AbstractLengthCalculator lengthCalculator : lengthCalculators) {
          if (lengthCalculator.match(entry1)) {
            value = lengthCalculator.calculate(ramParameterProvider, entry1);
            break;
          }
        }
        // Zero means either that no calculator matched or that the matching one returned 0, as
        // OsnLengthCalculator does when its parameter is unavailable. In both cases the length
        // cannot be determined, so this throws instead of adding nothing.
        if (value == 0) {
          throw new ParameterRuntimeException(EnumRadioParams.TELEGRAM_LENGTH_FIXED, EnumParameterErrorMessage.PARAMETER_NULL);
        }
        length += value;
      }
    }
    return length;
  }

  /**
   * Searches for the data records of {@link CommunicationTelegramContentsEnumeration}
   * objects.
   *
   * @param useFull
   *          depending on this flag only values listed in VMT are returned (in
   *          case of true). If the flag is set to false all possible data
   *          records are returned.
   * @param useExtendedTable
   *          get also the entries without an R3 subtable.
   * @param variant
   *          information for the variant filter.
   */
  public final List<SelectableDataRecord> searchByVmt(final boolean useFull, final boolean useExtendedTable, final ISharkyVariant variant) {
    final List<SelectableDataRecord> usedElements = new ArrayList<>();
    for (final CommunicationTelegramContentsEnumeration element : CommunicationTelegramContentsEnumeration.VALUES) {
      // Integer.MIN_VALUE marks an entry without an R3 subtable, and such entries are kept only
      // when useExtendedTable is set. With useFull, only VMT entries pass.
      final boolean isUseFull = (useExtendedTable || element.getSubtableR3() != Integer.MIN_VALUE) && (!useFull || element.isVmt());
      if (isUseFull) {
        // For Sharky774, records whose arguments name pulse input 1 or 2 are left out.
        if (variant.isSharky774()) {
          final List<String> reference = element.getDataRecord().getArgs();
          if (!reference.contains(SelectableDataRecordsList.PULSEIN_1.getName()) && !reference.contains(SelectableDataRecordsList.PULSEIN_2.getName())) {
            usedElements.add(element.getDataRecord());
          }
        } else {
          usedElements.add(element.getDataRecord());
        }
      }
    }
    // These records are also removed afterwards by equality, whether or not their arguments named
    // a pulse input. List.remove drops only the first equal element.
    if (variant.isSharky774()) {
      usedElements.remove(CommunicationTelegramContentsEnumeration.IMPULSE_INPUT_1.getDataRecord());
      usedElements.remove(CommunicationTelegramContentsEnumeration.IMPULSE_INPUT_2.getDataRecord());
      usedElements.remove(CommunicationTelegramContentsEnumeration.IMPULSE_INPUT_1_OR_LEAK_MODUL.getDataRecord());
      usedElements.remove(CommunicationTelegramContentsEnumeration.IMPULSE_INPUT_2_OR_LEAK_MODUL.getDataRecord());
      usedElements.remove(CommunicationTelegramContentsEnumeration.LEAK_FLOW_RATE.getDataRecord());
      usedElements.remove(CommunicationTelegramContentsEnumeration.LEAK_FLOW_RATE_LEAK.getDataRecord());
    }

    // The caller gets a read-only view of the filtered list.
    return Collections.unmodifiableList(usedElements);
  }

  /**
   * Create menu subtables based on the given hex string {@link HexString} which
   * will be used as telegram format.
   * <p>
   * The content &quot;C0includedSubTables...FF&quot;.
   */
  public final Set<CommunicationTelegramContentsEnumeration> parseTelegramDefinitionR3(final HexString telegramDefinition) {
    // The version is not evaluated when the R4 flag is false, so MIN_VALUE only fills the
    // parameter.
    return parseTelegramDefinition(telegramDefinition, false, Integer.MIN_VALUE);
  }

  /**
   * Create menu subtables based on the given hex string {@link HexString} which
   * will be used as telegram format.
   * <p>
   * The content &quot;C0 includedSubTables ... FF &quot;.
   */
  public final Set<CommunicationTelegramContentsEnumeration> parseTelegramDefinitionR4(final HexString telegramDefinition, final int version) {
    return parseTelegramDefinition(telegramDefinition, true, version);
  }

  /**
   * Create a {@link HexString} based on the given menu subtables. The content
   * &quot;C0includedSubTables...FF&quot;.
   */
  public final HexString getTelegramDefinitionR3(final List<CommunicationTelegramContentsEnumeration> contents) {
    return getTelegramDefinition(contents, false, Integer.MIN_VALUE);
  }

  /**
   * Create a {@link HexString} based on the given menu subtables. The content
   * &quot;C0includedSubTables...FF&quot;.
   */
  public final HexString getTelegramDefinitionR4(final List<CommunicationTelegramContentsEnumeration> contents, final int version) {
    return getTelegramDefinition(contents, true, version);
  }

  private static final Set<CommunicationTelegramContentsEnumeration> parseTelegramDefinition(final HexString telegramDefinition, boolean r4Flag, final int currentVersion) {
    // R4 definitions are 40 bytes except for version 4. R3 definitions and R4 version 4 are 32
    // bytes. Any other byte count is rejected.
    final int neededLength = r4Flag && currentVersion != 4 ? 40 : 32;

    if (telegramDefinition.getByteCount() != neededLength) {
      throw new HexStringException(EnumHexStringErr.LENGTHS_DO_NOT_MATCH);
    }
    boolean foundEnd = false;
    CommunicationTelegramContentsEnumeration nextElement;
    // LinkedHashSet keeps the telegram order and drops repeated subtables.
    final Set<CommunicationTelegramContentsEnumeration> output = new LinkedHashSet<CommunicationTelegramContentsEnumeration>();
    final byte[] content = telegramDefinition.getByteArray();
    // A leading zero byte means no definition is stored. The result is an empty set, not an error.
    if (content[0] == 0) {
      return output;
    } else if (content[0] != (byte) 0xC0) { // the definition has to start with the C0 header
      throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_VALUE);
    }

    for (int count = 1; count < content.length && !foundEnd; count = count + 1) {
      nextElement = null;
      // Only the low six bits carry the subtable number, so the 0xC0 bits set by
      // getTelegramDefinition are ignored here.
      final int value = content[count] & 0x3F;
      // Subtables 38..52 in R3 numbering, or 39..53 in R4, are followed by one storage id byte.
      final int reservedCounterStart = r4Flag ? 39 : 38;
      final int reservedCounterEnd = r4Flag ? 53 : 52;
      if (!foundEnd && value != CommunicationTelegramContentsEnumeration.END_OF_TEL.getSubtable(r4Flag)) {
        for (final CommunicationTelegramContentsEnumeration element : CommunicationTelegramContentsEnumeration.VALUES) {
          if (element.getSubtable(r4Flag) == value) {
            // reserved subtables are followed by a storage id byte.
            if (value >= reservedCounterStart && value <= reservedCounterEnd && count + 1 < content.length) {
              final int storage = content[count + 1] & 0xFF;
              // Skips the storage id byte so it is not read as the next subtable.
              count++;
              LOG.debug("Found subtable {} with storage id {}.", value, storage);
              // check for same storage element.
              for (final CommunicationTelegramContentsEnumeration element2 : CommunicationTelegramContentsEnumeration.VALUES) {
                // Subtable and storage id must both match. An unknown combination leaves
                // nextElement null and is logged below.
                if (element2.getSubtable(r4Flag) == value && element2.getStorageId() == storage) {
                  nextElement = element2;
                  LOG.debug("Nextelement {}", nextElement);

                  break;
                }
              }
            } else {
              if (LOG.isDebugEnabled()) {
                LOG.debug("Found subtable {}.", value);
              }
              nextElement = element;
              LOG.debug("Nextelement {}", nextElement);

            }
            break;
          }
        }
      } else {
        foundEnd = true;
      }
      if (!foundEnd && nextElement != null) {
        output.add(nextElement);
      } else if (!foundEnd && nextElement == null) {
        // Unknown subtables are logged and skipped, and parsing continues with the next byte.
        LOG.error("Unknown subtable found with ID {}", value);
      }
    }
    // Without the END_OF_TEL marker the whole definition is discarded and an empty set is
    // returned.
    if (!foundEnd) {
      LOG.error("Wrong end of telegram found");
      return new LinkedHashSet<>();
    }
    return output;
  }

  public final CommunicationTelegramContentsEnumeration searchByDataRecord(final SelectableDataRecord dataRecord) {
    return CommunicationTelegramContentsEnumeration.searchByDataRecord(dataRecord);
  }

  private static HexString getTelegramDefinition(final List<CommunicationTelegramContentsEnumeration> fiabContents, final boolean r4Flag, final int currentVersion) {
    // Same size rule as parseTelegramDefinition: 40 bytes for R4 except version 4, otherwise 32.
    final int length = r4Flag && currentVersion != 4 ? 40 : 32;
    final int[] telegramFormat = new int[length];
    // always startwith C0.
    final Set<CommunicationTelegramContentsEnumeration> contents = new LinkedHashSet<>();
    contents.addAll(fiabContents);
    // The R3 form does not carry OWNERSHIP_NUMBER.
    if (r4Flag == false) {
      contents.remove(CommunicationTelegramContentsEnumeration.OWNERSHIP_NUMBER);
    }

    // Each storage id 1..28 that has a reserved subtable but no due date subtable (42 in R3, 43 in
    // R4) gets a date entry. The entry is added only after the inner loop ends, so the set is
    // never changed while it is iterated.
    for (int storageDate = 1; storageDate < 29; storageDate++) {
      boolean dueDateFound = false;
      boolean energyDateFound = false;
      for (final CommunicationTelegramContentsEnumeration enumElement : contents) {
        final int dueDateCounter = r4Flag ? 43 : 42;
        final int reservedCounterStart = r4Flag ? 39 : 38;
        final int reservedCounterEnd = r4Flag ? 53 : 52;
        if (enumElement.getStorageId() != storageDate) {
          continue;
        }
        if (enumElement.getSubtable(r4Flag) == dueDateCounter) {
          dueDateFound = true;
        } else if (enumElement.getSubtable(r4Flag) >= reservedCounterStart && enumElement.getSubtable(r4Flag) <= reservedCounterEnd) {
          energyDateFound = true;
        }
      }
      SelectableDataRecord dataRecord;
      switch (storageDate) {
        case 1:
          dataRecord = SelectableDataRecordsList.DUEDATE_1;
          break;
        case 2:
          dataRecord = SelectableDataRecordsList.DUEDATE_1_PREVIOUS;
          break;
        case 3:
          dataRecord = SelectableDataRecordsList.DUEDATE_2;
          break;
        case 4:
          dataRecord = SelectableDataRecordsList.DUEDATE_2_PREVIOUS;
          break;
        default:
          // Storage ids from 5 upward map to history log entries: storage 5 gives index 1 and
          // storage 28 gives index 24.
          dataRecord = SelectableDataRecord.create(SelectableDataRecordsList.HISTORYLOG).add(storageDate - 4).create();
          break;
      }

      if (energyDateFound && !dueDateFound) {
        // The added date entry goes to the end of the set, after the caller's entries.
        contents.add(CommunicationTelegramContentsEnumeration.searchByDataRecord(SelectableDataRecord.create(dataRecord).add(SelectableDataRecordsList.DATE).create()));
      }
    }
    // An empty selection would produce only a header and an end marker, so ENERGY is used as the
    // minimum content.
    if (contents.isEmpty()) {
      contents.add(CommunicationTelegramContentsEnumeration.ENERGY);
    }
    final CommunicationTelegramContentsEnumeration[] enumSet = contents.toArray(new CommunicationTelegramContentsEnumeration[contents.size()]);
    int count = 0;
    // Every subtable byte is written with the two top bits set (0xC0), matching the check on the
    // first byte in parseTelegramDefinition.
    telegramFormat[count++] = CommunicationTelegramContentsEnumeration.HEADER.getSubtable(r4Flag) | 0xC0;
    // The last two bytes stay free for END_OF_TEL and the zero byte. Entries beyond that limit are
    // dropped.
    for (int countElements = 0; count < length - 2 && countElements < enumSet.length; countElements++, count++) {
      final int value = enumSet[countElements].getSubtable(r4Flag);
      // Entries with a storage id take two bytes (subtable, then id). Entries without one take a
      // single byte.
      if (enumSet[countElements].getStorageId() == 0) {
        // no storage id necessary
        telegramFormat[count] = value | 0xC0;
      } else {
        // storage id necessary space available?
        if (count < length - 3) {
          telegramFormat[count++] = value | 0xC0;
          telegramFormat[count] = enumSet[countElements].getStorageId();
        } else {
          // A storage entry that does not fit is skipped, but later entries without a storage id
          // may still use the remaining byte.
          LOG.info("Ignored value {} because the max definition bytes are exceeded", enumSet[countElements]);
          // nothing was written, compensate the loop increment
          count--;
        }
      }
    }

    // Example for R3 with three entries that have no storage id: bytes 0..3 hold the header and
    // the entries, byte 4 is END_OF_TEL, byte 5 is zero, and bytes 6..31 are 0xFF.
    telegramFormat[count++] = CommunicationTelegramContentsEnumeration.END_OF_TEL.getSubtable(r4Flag) | 0xC0;
    telegramFormat[count++] = 0;
    for (; count < length; count++) {
      telegramFormat[count] = 0xFF;
    }

    return new HexString(telegramFormat);
  }

}
