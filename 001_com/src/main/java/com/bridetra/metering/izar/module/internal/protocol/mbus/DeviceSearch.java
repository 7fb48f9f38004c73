package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBusCenter;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.MBusCommunicationException;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.MbusFrameBuilder;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search for remote M-Bus devices.
 *
 */
public class DeviceSearch {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceSearch.class);

    /**
     * Statuses are ordered so that any value above STATUS_SINGLE_DEVICE means a device was
     * recorded as found. The retry loop in scanDigitPositions relies on this ordering.
     */
    private static final int STATUS_UNKNOWN_ID = -3;
    private static final int STATUS_NO_REPLY = -2;
    private static final int STATUS_EXCEPTION = -1;
    private static final int STATUS_NO_MESSAGE = 0;
    private static final int STATUS_SINGLE_DEVICE = 1;
    private static final int STATUS_IDENTIFIED = 2;
    private static final int STATUS_WIRED_ONLY = 3;


    private DeviceSearch() {
    }
    /**
     * Select a candidate secondary address, evaluate the reply and record the outcome.
     *
     * @param selectedId candidate address being selected
     * @param unselectId address being excluded once it has been probed
     * @param registry discovery state maintenance
     * @param center mbus interface
     * @param wired wired data interpreter, may be null
     * @return probe status
     */
    private static int probeAddress(MbusAddress selectedId, MbusAddress unselectId,
                                    DiscoveryRegistry registry, IApplicationLayerMBusCenter center, IInterpretMBusWired wired) {

        // Stays null when the select request throws, so a failed send is handled like an empty
        // reply.
        RawMessage rd = null;
        try {
            rd = center.sendSelectDeviceSearch(selectedId);
        } catch (IOException e) {
            LOG.error(e.toString());
        }

        // Nothing answered the select, so the parent pattern is dropped and the candidate is not
        // recorded. A null parent leaves the registry unchanged.
        if (rd == null) {
            registry.removeEntry(unselectId);
            LOG.info("A");
            return STATUS_NO_MESSAGE;
        }
        // An acknowledgement means exactly one device matched the select, so its data can be read
        // with REQ_UD2.
        if (MbusFrameBuilder.isAckFrame(rd.getRawFrame())) {
            try {
                rd = center.sendReqUd2();

                if (wired == null) {
                    LOG.info("C {}", HexString.getHumanReadableString(rd.getRawFrame()));
                    registry.recordFoundAddress(selectedId, unselectId);
                    return STATUS_WIRED_ONLY;
                }


                AbstractReadingData reading = wired.interpretFull(rd);
                Identifiable id;
                // The frame description is cast to the wired type, so the interpreter must produce
                // wired frame descriptions.
                if ((id = ((AbstractFrameDescMBusWired) reading.getFrameDescription()).getMeterId()) != null) {
                    registry.recordFound(id, unselectId);

                    LOG.info("B {}", id.getUid());
                    return STATUS_IDENTIFIED;
                } else {
                    LOG.info("G");
                    // Nothing is recorded and the parent entry stays. scanDigitPositions turns
                    // this outcome into a collision entry.
                    return STATUS_UNKNOWN_ID;
                }

            } catch (MBusCommunicationException | IOException e) {
                // A read-out failure marks the candidate as an error. Neither getCollisions nor
                // getFound returns error entries, so the candidate is not probed again.
                registry.recordError(selectedId, unselectId);
                LOG.info("D");
                return STATUS_EXCEPTION;
            }
        } else {
            // A non-empty frame that is not an acknowledgement is treated as several devices
            // answering at once.
            if (hasRawFrame(rd)) {
                registry.recordCollision(selectedId, unselectId);
                LOG.info("E");
                return STATUS_SINGLE_DEVICE;
            } else {
                registry.removeEntry(unselectId);
                LOG.info("F");
                return STATUS_NO_REPLY;
            }
        }
    }

    /**
     * Brute force bytes 4 and 5 of colliding secondary addresses where both are wildcards.
     *
     * @param center mbus interface
     * @param registry discovery state maintenance
     * @param wired wired data interpreter
     */
    private static void scanSecondaryAddresses(IApplicationLayerMBusCenter center, DiscoveryRegistry registry, IInterpretMBusWired wired) {
        final int iLsb = 4;
        // getCollisions returns a new list, so probes may change the registry while this loop
        // runs.
        for (MbusAddress id: registry.getCollisions()) {
            final MbusAddress idDag = id;
            byte[] dig = id.getSecondaryAddress().getByte();
            // A byte of -1 is 0xff, the wildcard. Only addresses with both bytes wild are
            // enumerated.
            if (-1 == dig[iLsb+0] && -1 == dig[iLsb+1]){
                // The loop stops below 0xffff, so the all-wildcard pair is never probed again. The
                // low byte of i goes to byte 4 and the high byte to byte 5: i = 0x1234 gives 0x34,
                // 0x12.
                for (int i = 0x0; i < 0xffff; ++i) {
                    dig[iLsb + 0] = (byte) ((i >> 0) & 0xff);
                    dig[iLsb + 1] = (byte) ((i >> 8) & 0xff);
                    MbusAddress id2 = new MbusAddress(new MbusSecondaryAddress(dig));
                    // Each probe passes the parent, so the first reply of most kinds removes the
                    // parent entry. A reply without a meter id does not remove it.
                    probeAddress(id2, idDag, registry, center, wired);
                }
            }
        }
    }

    /**
     * Resolve the wildcard nibbles of the first four address bytes one position at a time.
     */
    private static void scanDigitPositions(IApplicationLayerMBusCenter center, SearchDirection searchDirection, DiscoveryRegistry registry, IInterpretMBusWired wired) {
        // There are eight nibble positions. With REVERSE, pos 3 gives pb 1 and sbp 1, the high
        // nibble of byte 1. Otherwise pos 0 gives pb 3 and sbp 1.
        for (int pos = 0; pos < 8; ++pos) {
            // The collisions are read again for each position, so entries found at one position
            // are refined at the next.
            for (MbusAddress id: registry.getCollisions()) {
                final MbusAddress idDag = id;
                //search in selected direction
                int pb = (searchDirection == SearchDirection.REVERSE) ? (pos / 2) : 3 - (pos / 2);
                //search in selected nibble
                int sbp = (searchDirection == SearchDirection.REVERSE) ? ((pos) % 2) : ((pos+1) % 2);
                // Only the decimal digits 0 to 9 are tried for a wildcard nibble.
                for (int count = 0; count < 10; ++count) {
                    byte[] dig = id.getSecondaryAddress().getByte();
                    // sbp 0 selects the low nibble and sbp 1 the high nibble. For example, dig[pb]
                    // = 0xff with sbp 0 and count 7 becomes 0xf7.
                    byte currentNibble = (byte) ((dig[pb] >> (sbp == 0 ? 0 : 4))& 0xf);//0xf is wildcard

                    //only modify wildcard nibbles
                    if (currentNibble == 0xf) {
                        //modify a nibble
                        dig[pb] = (byte) (dig[pb] & (sbp == 0 ? 0xf0 : 0x0f) |
                                (byte) ((count & 0x0f) << (sbp == 0 ? 0 : 4)));
                    }
                    LOG.info("pos: {},  pb: {}, sbp: {},  id: {}", pos, pb, sbp, HexString.getHumanReadableString(dig));

                    MbusAddress id2 = new MbusAddress(new MbusSecondaryAddress(dig));
                    int status = STATUS_NO_MESSAGE;
                    // Makes up to three tries and stops early only once the device is identified
                    // or recorded as found.
                    for (int i = 0; i < 3; ++i) {
                        if ((status = probeAddress(id2, idDag, registry, center, wired)) > STATUS_SINGLE_DEVICE) {
                            break;
                        }
                    }

                    //reply without meter id: record as collision
                    if (status == STATUS_UNKNOWN_ID) {
                        // The reply had no meter id, so the candidate stays as a collision for
                        // later positions and the parent is removed.
                        registry.recordCollision(id2, idDag);
                    }

                    // A fixed nibble is probed once with its own value instead of ten times.
                    if (currentNibble != 0xf) {
                        //one shot
                        break;
                    }
                }
            }
        }
    }

    /**
     * Run the full secondary address search, starting from wildcard addresses, and log the found devices.
     *
     * @return the devices found, empty when the connection is not reserved or the search failed
     */
    public static List<MbusAddress> search(IApplicationLayerMBusCenter center, IInterpretMBusWired wired) {
        List<MbusAddress> found = new ArrayList<MbusAddress>();
        // Any exception is logged and ends the search; nothing found is reported then.
        try {
            // The search runs only while the connection is reserved; otherwise the method does
            // nothing.
            if (center.getStatus() == EnumConnectionServiceStatus.RESERVED) {
                DiscoveryRegistry registry = new DiscoveryRegistry();
                // Two seed patterns start as collisions with no parent: an all-wildcard address
                // and one with the first four bytes fixed.
                registry.recordCollision(
                        new MbusAddress(
                                new MbusSecondaryAddress(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                                                                      (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff})),
                        null);

                registry.recordCollision(
                        new MbusAddress(
                                new MbusSecondaryAddress(new byte[] { (byte) 0x18, (byte) 0x23, (byte) 0x60, (byte) 0x14,
                                                                      (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff})),
                        null);

                SearchDirection searchDirection = SearchDirection.REVERSE;

                // Stage order matters because each stage reads the collisions left by the one
                // before: digits first, then byte 6, byte 7, and finally bytes 4 and 5.
                scanDigitPositions(center, searchDirection, registry, wired);

                scanByteAt(0, center, registry, wired);
                scanByteAt(1, center, registry, wired);

                scanSecondaryAddresses(center, registry, wired);

                LOG.info("result:");
                found = registry.getFound();
                for (MbusAddress DeviceAddress: found) {
                    LOG.info(DeviceAddress.getUid());
                }
                LOG.info("----------");

            }
        } catch (Exception e) {
            LOG.error("during device search", e);
        }
        return found;
    }

    /**
     * A null message or an empty frame counts as no reply.
     */
    private static boolean hasRawFrame(RawMessage rd) {
        if (rd != null) {
            byte[] rawFrame;
            return (rawFrame = rd.getRawFrame()) != null && rawFrame.length > 0;
        } else {
            return false;
        }
    }

    /**
     * Brute force byte 6 + pos of colliding secondary addresses where it is a wildcard.
     */
    private static void scanByteAt(int pos, IApplicationLayerMBusCenter center, DiscoveryRegistry registry, IInterpretMBusWired wired) {
        // pos 0 targets byte 6 and pos 1 targets byte 7. Larger values fall outside the eight
        // address bytes.
        final int iLsb = 6+pos;
        for (MbusAddress id: registry.getCollisions()) {
            final MbusAddress idDag = id;
            byte[] dig = id.getSecondaryAddress().getByte();
            if (-1 == dig[iLsb]){
                // The loop stops below 0xff, so the wildcard value itself is never probed.
                for (int i = 0x0; i < 0xff; ++i) {
                    dig[iLsb + 0] = (byte) (i & 0xff);
                    MbusAddress id2 = new MbusAddress(new MbusSecondaryAddress(dig));
                    probeAddress(id2, idDag, registry, center, wired);
                }
            }
        }
    }
}
