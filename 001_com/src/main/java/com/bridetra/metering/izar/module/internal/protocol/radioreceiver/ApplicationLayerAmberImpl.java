package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receiver layer that reads raw bytes from the communication channel and cuts them into frames
 * made of a length byte followed by that many bytes. Bytes of an incomplete frame are kept in
 * pending and put in front of the next read, so one instance must serve a single byte stream.
 */
public class ApplicationLayerAmberImpl implements IApplicationLayerBtr {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(ApplicationLayerAmberImpl.class);
    /**
     * l'écriture des réceptions brutes dans les logs
     */
    private static boolean logTelegrams = false;
    /**
     * écouteur de l'état de la communication
     */
    private final List<IApplicationLayerStatusListener> listeners = new ArrayList<>();
    /**
     * implémentation de la communication
     */
    private ICommunicationWriterReader communication;
    /**
     * paramètres de communication
     */
    private ConfigurationCommunicationSettings settings;
    /**
     * date de réservation la prise de la communication avec le récepteur
     */
    private long timestamp;
    /**
     * tableau d'octets restants de la réception précédante qui n'a pas décordés
     */
    private byte[] pending;
    /**
     * type du récepteur
     */
    private Integer typeCode = -1;
    /**
     * version du récepteur
     */
    private String version;

    /**
     * Calcul du XOR d'un tableau d'octets passé en argument un à un à partir d'un indice et sur une longueur.
     *
     * @param data
     *            tableau d'octets
     * @param start
     *            indice du premier octet concerné
     * @param length
     *            nombre d'octets à concaténer
     * @return valeur XOR calculée
     */
    private static byte xorChecksum(byte[] data, int start, int length) {
        // Returns 0 for null or empty data or a length that is not positive. Otherwise the length
        // is clamped to the end of the array.
        byte result = 0;
        if (data != null && data.length > 0 && length > 0) {
            result = data[start];
            int maxLength = (data.length > start + length) ? length : data.length - start;
            // xor des autres byte à partir du start_index passé en paramètre
            for (int i = 1; i < maxLength; i++) {
                result ^= data[i + start];
            }
        }

        return result;
    }

    /**
     * @return {@link ApplicationLayerAmberImpl#logTelegrams}
     */
    private static boolean isLogTelegrams() {
        return logTelegrams;
    }

    /**
     * @param _logTelegrams
     *            {@link ApplicationLayerAmberImpl#logTelegrams}
     */
    private static void setLogTelegrams(boolean _logTelegrams) {
        // The flag is static, so setting it turns hex logging of reads on for every instance.
        ApplicationLayerAmberImpl.logTelegrams = _logTelegrams;
    }

    @Override
    public void addListener(IApplicationLayerStatusListener statusListener) {
        listeners.add(statusListener);
    }

    /**
     * recherche l'indice des informations du récepteur (type et version)
     *
     * @param data
     *            tableau d'octets
     * @return l'indice de début ou -1 si non trouve
     */
    private int findDeviceInfo(byte[] data) {
        int startIndex = -1;

        if (data != null && data.length >= 2) {
            // Device records are FF, command, payload length n, n payload bytes, then an XOR
            // checksum. The scan starts at index 0 and stops at the first valid 0x8B or 0x8C
            // record, so one call decodes at most one of type and version.
            for (int i = 0; i < data.length ; i++) {

                // The test on i + 3 keeps the command and length reads in range. The checksum
                // position i + 3 + lng is tested next.
                if (i + 3 < data.length && data[i] == (byte) 0xFF) {
                    byte cmd = data[i+1];
                    int lng = data[i+2] & 0xFF;
                    if (i + 3 + lng < data.length) {
                        byte checksum = data[i + 3 + lng];
                        // The checksum covers marker, command, length and payload, which is lng +
                        // 3 bytes from the marker.
                        byte ck = xorChecksum(data, i, lng + 3);
                        if (checksum == ck) {
                            if (cmd == (byte) 0x8B && lng == 4) {
                                HexString hexStr = new HexString(data, i + 3, 4);
                                this.typeCode = hexStr.getTypeC().intValue();
                                startIndex = i;
                                break;
                            } else if (cmd == (byte) 0x8C && lng == 3) {
                                this.version = data[i + 3] + "." + data[i + 4] + "." + data[i + 5];
                                startIndex = i;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return startIndex;
    }

    /**
     * création d'une trame individuelle à partir d'un tableau d'octets
     * @param buffer
     *     données brutes dont l'horodatage est celuui de la création de la communication avec le récepteur
     * @return {@link RawMessage} ou null si la longueur est nulle
     */
    private RawMessage createMessage(byte[] buffer) {
        RawMessage message = null;

        // The first byte is the frame length. A zero length gives null instead of a message.
        if ((buffer[0] != (byte) 0x00)) {
            // Every message carries the time of the last reserve call, not the time its bytes
            // arrived.
            message = new RawMessage(buffer, this.timestamp);
            message.setModuleType(EnumModuleType.R3);
        }
        return message;
    }

    /**
     * lecture du prochain message depuis le flux d'octets
     *
     * @param stream
     *            flux d'octets
     * @return {@link RawMessage} ou null si non trouvé ou en erreur
     */
    @SuppressWarnings("unused")
    private RawMessage readMessage(InputStream stream) {

        RawMessage rawMsg = null;

        try {
            int first;
            // recherche du prochain octet
            while ((first = stream.read()) != -1) {
                // The first byte is read with a blocking call, then whatever is already available
                // is read. The limit of 1 stops extraction after the first frame and leaves the
                // rest in pending.
                int lenght = stream.available();
                byte[] data = new byte[lenght + 1];
                data[0] = (byte) first;

                // chargement de la suite des données
                stream.read(data, 1, lenght);
                List<RawMessage> messages = extractMessages(data, 1);

                if (messages.size() > 0) {
                    rawMsg = messages.get(0);
                    rawMsg.setModuleType(EnumModuleType.R3);
                    break;
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        return rawMsg;
    }

    /**
     * découpe des télégrammes contenus dans un tableau d'octets
     *
     * @param data
     *            tableau d'octets
     * @return liste des télégrammes individuels
     */
    private List<RawMessage> splitTelegrams(byte[] data) {
        return extractMessages(data, -1);
    }

    /**
     * découpe des télégrammes contenus dans un tableau d'octets en limitant eventuellement leur nombre
     *
     * @param data
     *            données
     * @param limit
     *            -1 ou nombre maximum de télégrammes à extraire
     * @return liste des télégrammes découpés
     */
    private List<RawMessage> extractMessages(byte[] data, int limit) {
        List<RawMessage> messages = new ArrayList<RawMessage>();

        byte[] buffer = Arrays.copyOf(data, data.length);

        // concaténation des données précédemment en attente
        if (this.pending != null) {
            byte[] copy = new byte[this.pending.length + data.length];
            System.arraycopy(this.pending, 0, copy, 0, this.pending.length);
            System.arraycopy(buffer, 0, copy, this.pending.length, buffer.length);
            buffer = copy;
        }
        // Pending is set to the whole buffer first, so every byte is kept for the next call if no
        // frame can be cut.
        this.pending = buffer;

        // Fewer than three bytes are not examined and stay pending.
        while (buffer != null && buffer.length > 2) {
            // décodage des caractéristiques internes du récepteur
            findDeviceInfo(buffer);

            byte[] packet;
            int posFrame;
            int startIndex = findFrameStart(buffer);

            if (startIndex >= 0) {
                byte lng = buffer[startIndex];
                // A frame spans the length byte plus that many bytes. For a length byte of 0x1E
                // the packet is 31 bytes, and the buffer advances by 31.
                packet = Arrays.copyOfRange(buffer, startIndex, startIndex + (lng & 0xFF) + 1);

                // création du message brut à partir des données en cours de traitement
                RawMessage message = createMessage(packet);
                if (message != null) {
                    messages.add(message);
                }

                buffer = Arrays.copyOfRange(buffer, startIndex + (lng & 0xFF) + 1, buffer.length);
                // Only the bytes after the last cut frame stay pending.
                this.pending = buffer;
                if (limit > 0 && messages.size() >= limit) {
                    // nombre maximum défini
                    break;
                }

            } else {
                // aucune trame de découper
                posFrame = findResyncIndex(buffer);

                // Bytes before the resync index are dropped, and an index of 0 or -1 drops
                // nothing. The loop ends here because the remainder cannot yet hold a complete
                // frame.
                if (posFrame > 0) {
                    packet = Arrays.copyOfRange(buffer, posFrame, buffer.length);
                    buffer = packet;
                    this.pending = buffer;
                }
                break;
            }
        }

        return messages;
    }

    /**
     * getter de version
     *
     * @return {@link #version}
     */
    @SuppressWarnings("unused")
    private String getVersion() {
        return this.version;
    }

    /**
     * Construction de la commande 0x0C
     *
     * @return commande binaire
     */
    @SuppressWarnings("unused")
    private static byte[] buildConfigRequest() {
        byte command[] = { (byte) 0xFF, 0x0C, (byte) 0x00, (byte) 0x00 };
        // The last byte is the XOR of all the bytes before it: 0xFF ^ 0x0C ^ 0x00 = 0xF3.
        command[command.length - 1] = xorChecksum(command, 0, command.length - 1);
        return command;
    }

    @Override
    public ConfigurationCommunicationSettings getParams() {
        return this.settings;
    }

    /**
     * Construction de la commande 0x05
     *
     * @return commande binaire
     */
    @SuppressWarnings("unused")
    private static byte[] buildStatusRequest() {
        byte command[] = { (byte) 0xFF, 0x05, (byte) 0x00, (byte) 0x00 };
        // The last byte is the XOR of all the bytes before it: 0xFF ^ 0x05 ^ 0x00 = 0xFA.
        command[command.length - 1] = xorChecksum(command, 0, command.length - 1);
        return command;
    }

    /**
     * Récupération du type du récepteur
     *
     * @return {@link #typeCode}
     */
    @SuppressWarnings("unused")
    private Integer getTypeCode() {
        return this.typeCode;
    }

    /**
     * Construction d'une commande pour définir le mode du récepteur.
     *
     * @param mode
     *            mode de reception à définir
     * @return commande binaire
     */
    @SuppressWarnings({ "unused" })
    private static byte[] buildModeCommand(AmberStickMode mode) {
        // This record has three payload bytes, and the last one is the mode value. The final byte
        // is the XOR of the six bytes before it.
        byte command[] = { (byte) 0xFF, 0x09, 0x03, 0x46, 0x01, mode.getValue(), 0x00 };
        command[command.length - 1] = xorChecksum(command, 0, command.length - 1);
        return command;
    }

    @Override
    public RawMessage getSingleTelegram() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public EnumConnectionServiceStatus getStatus() {
        // setCommunicationWriterReader must have been called first. The same holds for read,
        // release, reserve, setParams, shutDown, stopOpenBtr and write.
        return this.communication.getStatus();
    }

    @Override
    public List<RawMessage> getTelegrams() throws IOException {

        byte[] data = this.communication.read();
        if (isLogTelegrams() && data.length > 0) {
            logger.info(HexString.getHumanReadableString(data));
        }

        // A frame that is not complete in this read is returned by a later call once its remaining
        // bytes arrive.
        return splitTelegrams(data);
    }

    @Override
    public void reset() {
        // This method is not supported
    }

    @Override
    public Object read() throws IOException {
        return this.communication.read();
    }

    @Override
    public void release() {
        this.communication.close();
    }

    @Override
    public boolean removeListener(IApplicationLayerStatusListener statusListener) {
        return this.listeners.remove(statusListener);
    }

    @Override
    public void reserve(ConfigurationCommunicationSettings conf) throws IOException {
        this.settings = conf;
        this.communication.setCommunicationSettings(conf);
        // The time is taken after open and is stamped on every message created until the next
        // reserve.
        this.communication.open();
        setTimestamp(System.currentTimeMillis());
    }

    @Override
    public void setParams(ConfigurationCommunicationSettings conf) {
        this.settings = conf;
        this.communication.setCommunicationSettings(conf);
    }

    /**
     * @param physicalWriterReader
     *            {@link IPhysicalWriterReader}
     */
    @Override
    public void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader) {
        // If no communication object has been set, the physical layer is ignored, so
        // setCommunicationWriterReader has to be called before this.
        if (this.communication != null) {
            this.communication.setPhysicalWriterReader(physicalWriterReader);
        }
    }

    /**
     * @param timestamp
     *            {@link #timestamp}
     */
    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void shutDown() {
        this.communication.close();
    }

    @Override
    public void stopOpenBtr() {
        this.communication.stopOpen();
    }

    @Override
    public boolean isStreamSupported() {
        return false;
    }

    @Override
    public void setStreamEventHandler(IFrameReceived eventHandler) {
        // This method is not supported
    }

    @Override
    public EnumReceiverType getDeviceType() {
        return EnumReceiverType.UNKNOWN;
    }

    @Override
    public void stopOpen() {
        // This method is not supported
    }

    /**
     * Recherhce le début d'une trame
     * @param data
     *     données
     * @return indice du début de la trame ou -1 si non trouvé
     */
    private static int findFrameStart(byte[] data) {
        int startIndex = -1;
        if (data != null && data.length >= 2) {
            int i = 1;
            while (i < data.length) {
                // Only the first 0x44 or 0x46 byte from index 1 onward is tried, and the byte
                // before it is read as the length. If that frame does not fit in the array, the
                // search ends with -1 and later bytes are not tried.
                if (data[i] == (byte) 0x44 || data[i] == (byte) 0x46) {
                    // The packet ends at index (i - 1) + length + 1, which must not exceed
                    // data.length. For example, a length of 10 at index 0 needs at least 11 bytes.
                    if (((data[i-1] & 0xFF) + i - 1) < data.length) {
                        startIndex = i - 1;
                    }
                    break;
                }
                i++;
            }
        }
        return startIndex;
    }

    /**
     * Recherche d'un indice de début de trame incomplète dans un tableau d'octets.
     *
     * @param bytes
     *            tableau d'octets
     * @return indice trouvé, sinon longueur - 2, ou -1 si moins de deux octets
     */
    private static int findResyncIndex(byte[] bytes) {
        int startIndex = -1;

        if (bytes != null && bytes.length >= 2) {
            int i = 1;

            while (i < bytes.length) {

                if (bytes[i] == 0x44 || bytes[i] == 0x46) {
                    // A candidate whose announced end lies past the array is an incomplete frame.
                    // Its length byte index is returned so the frame stays pending.
                    if (i + (bytes[i-1] & 0xFF) >= bytes.length) {
                        startIndex = i - 1;
                        break;
                    }
                }
                i++;
            }
            if (startIndex == -1) {
                // If no incomplete frame is found, the last two bytes are kept, since they can be
                // the length byte and marker of a frame still arriving.
                startIndex = bytes.length - 2;
            }
        }
        return startIndex;
    }


    /**
     * Définition du mode d'écoute du récepteur
     */
    enum AmberStickMode {
        /**
         * This value is written as the mode byte by buildModeCommand.
         */
        S_RECEIVE_MODE((byte) 3),
        T_RECEIVE_MODE((byte) 8),
        C_T_RECEIVE_MODE((byte) 9),
        C_RECEIVE_MODE((byte) 14);

        /**
         * value
         */
        private final byte value;

        /**
         * Construction à partir de la valeur associée
         * @param theValue
         *            valeur en byte
         */
        AmberStickMode(byte theValue) {
            this.value = theValue;
        }

        /**
         * @return the value
         */
        public final byte getValue() {
            return value;
        }
    };

    @Override
    public ICommunicationWriterReader getCommunicationWriterReader() {
        return this.communication;
    }

    @Override
    public void setCommunicationWriterReader(ICommunicationWriterReader communicationWriterReader) {
        this.communication = communicationWriterReader;
    }

    @Override
    public void switchOff() {
        // This method is not supported
    }

    @SuppressWarnings("unused")
    private static void loadVersion() {
    }

    @Override
    public void write(byte[] data, Integer... nbWrittenBytes) throws IOException {
        // The byte count arguments are not used, and the whole array is written.
        this.communication.write(new HexString(data));

    }

}
