/*
 * Runs wired M-Bus exchanges over an ICommunicationWriterReader. Frames from MbusFrameBuilder go
 * through writeFrame, which patches the frame-count bit, writes the frame, and polls the reader
 * until a complete telegram arrives or a timeout passes. The reply is left in lastMessage, where
 * the retry helpers, identifyDevice and read pick it up. The selected device, the shared Fcb and
 * the settings persist between calls. setCommunicationWriterReader must come before setParams or
 * reserve, and collectFrames needs a device stored by sendSelect or sendSelectDeviceSearch.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.Fcb;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.MBusCommunicationException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.TelegramGeneratorException;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.MbusFrameBuilder;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.PrimaryAddress;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBusApplicationLayer implements IApplicationLayerMBus
{

  private static final Logger logger = LoggerFactory.getLogger(MBusApplicationLayer.class);
  /**
   * Stays a fresh instance until setParams replaces it; the timeouts, retry counts and read-side
   * baud rate come from here on each exchange.
   */
  private ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
  protected ICommunicationWriterReader communicationWriterReader;
  protected IInterpretMBusWired interpreter;
  protected Identifiable device;
  /**
   * Frame-count state shared across requests. collectFrames, sendSelect, write and writeAndReadAll
   * take fcb.inc(), sendSelectDeviceSearch restarts it with fcb.init(), and collectTelegrams
   * counts with its own local instance.
   */
  protected final Fcb fcb = new Fcb();
  private final List<IApplicationLayerStatusListener> listeners = new ArrayList<IApplicationLayerStatusListener>(5);
  /**
   * Reply read by the latest writeFrame. A read timeout leaves the previous reply in place. It is
   * null before the first exchange, so read() then throws NullPointerException.
   */
  private RawMessage lastMessage = null;
  
  private static boolean hasRawFrame(RawMessage message)
  {
    if (null != message)
    {
      byte[] frame = message.getRawFrame();
      return frame != null && frame.length > 0;
    }
    else return false;
  }

  public MBusApplicationLayer(IInterpretMBusWired interpreter)
  {
    this.interpreter = interpreter;
  }

  @Override
  public void addListener(IApplicationLayerStatusListener listener)
  {
    listeners.add(listener);

  }

  @Override
  public void close()
  {
    if (this.communicationWriterReader != null)
    {
      this.communicationWriterReader.close();
    }
  }

  public final IInterpretMBusWired getInterpreter()
  {
    return this.interpreter;
  }

  @Override
  public ConfigurationCommunicationSettings getParams()
  {
    return settings;
  }

  public final List<RawMessage> readAllTelegrams(final Identifiable device, final HexString headerFrame) throws TelegramGeneratorException, IOException
  {
    return collectTelegrams(device, headerFrame, false);
  }

  /**
   * Selects the device by secondary address and, when a header is given, sends it as a data frame;
   * either of these stops retrying at an acknowledge. It then repeats the request from
   * buildSelectByIdFrame, storing each reply whatever it is, while the interpreter reports a
   * following frame. Without an interpreter it stops after one reply.
   */
  private List<RawMessage> collectTelegrams(final Identifiable device, final HexString headerFrame, boolean readFollowing) throws IOException, TelegramGeneratorException
  {
    List<RawMessage> telegrams = new ArrayList<RawMessage>();
    boolean hasNext;
    Fcb fcb = new Fcb();

    sendWithRetries(fcb.inc(), MbusFrameBuilder.buildSecondaryAddressFrame(device));

    if (headerFrame != null) this.sendWithRetries(fcb.inc(), MbusFrameBuilder.buildDataFrame(device, headerFrame, null));

    do
    {
      RawMessage message = sendAndReceive(fcb.inc(), MbusFrameBuilder.buildSelectByIdFrame(device));
      telegrams.add(message);

      if (message != null && interpreter != null)
      {
        message = new RawMessage(message.getRawFrame(), message.getReceptionInstant());
        AbstractReadingData mBusWiredData = interpreter.interpretFull(message);
        // The frame description must be an AbstractFrameDescMBusWired, otherwise this cast throws
        // ClassCastException.
        hasNext = ((AbstractFrameDescMBusWired) mBusWiredData.getFrameDescription()).isHasFollowingFrame();
      }
      else hasNext = false;
    }
    while (hasNext);
    return telegrams;
  }

  @Override
  public EnumConnectionServiceStatus getStatus()
  {
    if (this.communicationWriterReader == null) return EnumConnectionServiceStatus.ERROR;
    else return this.communicationWriterReader.getStatus();
  }

  @Override
  public void onLeave()
  {
    if (this.communicationWriterReader != null)
    {
      this.communicationWriterReader.close();
    }
  }

  private ReceiveData buildReceiveData() throws IOException
  {
    return new ReceiveData(lastMessage.getRawFrame());
  }

  private RawMessage readMessage() throws IOException
  {
    return readRawTelegram(false);
  }

  /**
   * Appends every non-empty chunk until isCompleteTelegram accepts the buffer. Until the first
   * byte arrives, the limit is the answer timeout counted from the start. After that it is the
   * silence since the last chunk, measured against timeoutNoData, and readingTimeout caps the
   * whole wait. The message is stamped with the poll start, not with the arrival time.
   */
  private RawMessage readRawTelegram(final boolean waitForStartByte) throws IOException
  {
    HexString buffer = new HexString(new byte[0]);

    /*
     * WAS ist, wenn nicht mit 2400 Baud gelesen wird?!
     */
    int baudrate = settings.getMbusBaudrate();
    // At 2400 baud the poll interval becomes 75000 / 2400 = 31 ms. With no baud rate set it stays
    // at 25 ms, and 2400 is used only for the bit-time conversions.
    long sleepInterval = 25L;

    if (baudrate > 0) sleepInterval = 75000 / baudrate;
    else baudrate = 2400;

    long timeout = settings.getTimeoutNoAnswer();
    // Bit times are converted to milliseconds and added to the base timeouts, e.g. 330 bit times
    // at 2400 baud give (long)(330 * 0.4167) = 137 ms.
    long timeoutBt = (long) (settings.getTimeoutNoAnswerBt() * (1000.0 / baudrate));
    long timeoutNoData = settings.getTimeoutNoDataFollows();
    long timeoutNoDataBt = (long) (settings.getTimeoutNoDataFollowsBt() * (1000.0 / baudrate));
    timeout += timeoutBt;
    timeoutNoData += timeoutNoDataBt;

    if (timeoutNoData <= 0) timeoutNoData = timeout;
    // The overall cap is 10 s, or the answer timeout when that is longer, so it is never below the
    // answer timeout.
    long readingTimeout = 10000L;

    if (timeout > 10000L) readingTimeout = timeout;

    long receptionEnd = 0L;
    long start = System.currentTimeMillis();

    while (true)
    {
      try
      {
        byte[] r = communicationWriterReader.read();

        if (r != null && r.length != 0)
        {
          buffer.append(new HexString(r));

          if (logger.isDebugEnabled() && receptionEnd == 0L) logger.debug("Received beginning of telegram.");
          // Keeps the time of the latest chunk; zero means nothing has arrived, which keeps the
          // answer timeout in force below.
          receptionEnd = System.currentTimeMillis();
        }
      }
      catch (IOException ex)
      {
        // A failed read counts as no data, and only the timeouts end the loop.
        if (logger.isTraceEnabled()) logger.trace(ex.getMessage(), ex);
      }

      boolean answered = false;

      if (isCompleteTelegram(buffer)) answered = true;

      long end = System.currentTimeMillis();

      boolean isTimeout = end - start > timeout;
      boolean waitedTooLong = end - start > readingTimeout;

      if (answered)
      {
        boolean awaitMore = false;

        if (waitForStartByte)
        {
          byte[] responseArray = buffer.getByteArray();

          // a frame starting with 0x55 or 0xE5 does not end the wait before the answer timeout
          if ((responseArray[0] == 85 || responseArray[0] == (byte) 229) && !isTimeout)
          {
            awaitMore = true;
          }
        }

        // Once the answer timeout has passed, the whole buffer is returned, including bytes that
        // came after the first frame. No exception is raised because awaitMore is set only within
        // that timeout, which never exceeds readingTimeout.
        if (!awaitMore)
        {
          if (logger.isDebugEnabled())
          {
            logger.debug("received data {}", buffer);
          }

          return new RawMessage(buffer.getByteArray(), start);
        }
      }
      else if (receptionEnd != 0L)
      {
        long timeElapsed = end - receptionEnd;
        // An incomplete telegram times out by its silence rather than by time since the start,
        // e.g. a 50 ms limit fails a telegram that stalls for 60 ms.
        isTimeout = timeElapsed > timeoutNoData;
      }

      waitedTooLong = waitedTooLong || isTimeout;

      if (waitedTooLong)
      {
        throw new IOException("Timeout occured");
      }

      try
      {
        Thread.sleep(sleepInterval);
      }
      catch (InterruptedException ex)
      {
        logger.info("interrupted read sleep", ex);
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * A buffer starting 0xE5 (229) is complete at one byte. Any other buffer needs at least five
   * bytes. A 0x55 (85) start also needs 0x55 at index 9. Any other start takes byte 1 as an
   * unsigned length L and needs L + 6 bytes with 0x16 (22) at index L + 5, e.g. L = 3 needs 9
   * bytes with 22 at index 8.
   */
  private static boolean isCompleteTelegram(HexString buffer)
  {
    boolean answered = false;

    if (buffer.getByteCount() > 0)
    {
      byte[] responseArray = buffer.getByteArray();
      int responseLenght = responseArray.length;

      if (responseLenght > 0 && responseArray[0] == (byte) 229)
      {
        answered = true;
      }
      else if (responseLenght > 4)
      {

        int length = responseArray[1] & 255;

        if (responseArray[0] == 85)
        {

          if (responseLenght >= 10 && responseArray[9] == 85)
          {
            answered = true;
          }
        }
        else if (responseLenght >= length + 6)
        {

          if (responseArray[length + 5] == 22)
          {
            answered = true;
          }
        }
      }
    }
    return answered;
  }

  @Override
  public void release()
  {
    if (this.communicationWriterReader != null)
    {
      this.communicationWriterReader.close();
    }
  }

  @Override
  public boolean removeListener(IApplicationLayerStatusListener listener)
  {
    return listeners.remove(listener);
  }

  @Override
  public void reserve(ConfigurationCommunicationSettings settings) throws IOException
  {
    setParams(settings);

    if (communicationWriterReader != null)
    {
      if (!communicationWriterReader.open())
      {
        throw new IOException("Could not open the physical interface");
      }
    }
  }

  @Override
  public RawMessage sendReqUd2() throws MBusCommunicationException, IOException
  {
    List<RawMessage> values = collectFrames(false);

    if (!values.isEmpty())
    {
      return values.get(0);
    }
    return null;
  }

  private List<RawMessage> readAllFrames() throws MBusCommunicationException, IOException
  {
    return collectFrames(true);
  }

  /**
   * Without a stored device this throws MBusCommunicationException. Each round sends the request
   * from buildSelectByIdFrame using the shared fcb. With readFollowing, rounds repeat while the
   * interpreter reports a following frame; without it, one round is made.
   */
  private List<RawMessage> collectFrames(boolean readFollowing) throws MBusCommunicationException, IOException
  {
    if (this.device == null) throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED);

    List<RawMessage> telegrams = new ArrayList<RawMessage>();
    boolean hasNext = false;

    {
      do
      {
        RawMessage message = sendAndReceive(fcb.inc(), MbusFrameBuilder.buildSelectByIdFrame(device));

        if (null != message && interpreter != null)
        {
          message = new RawMessage(message.getRawFrame(), message.getReceptionInstant());
          AbstractReadingData mBusWiredData = interpreter.interpretFull(message);
          telegrams.add(message);

          if (readFollowing)
          {
            hasNext = ((AbstractFrameDescMBusWired) mBusWiredData.getFrameDescription()).isHasFollowingFrame();
          }
        }
        else hasNext = false;
      }
      while (hasNext);
    }

    return telegrams;
  }

  private void sendDeviceSelect() throws IOException, TelegramGeneratorException
  {
    if (this.device == null)
    {
      throw new IOException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED.name());
    }
    else sendWithRetries(fcb.inc(), MbusFrameBuilder.buildSecondaryAddressFrame(device));
  }

  @Override
  public void sendSelect(final Identifiable device) throws IOException
  {
    if (device instanceof MbusAddress)
    {
      sendWithRetries(fcb.inc(), MbusFrameBuilder.buildSecondaryAddressFrame(device));
    }
    this.device = device;
  }

  @Override
  public RawMessage sendSelectDeviceSearch(final Identifiable device) throws IOException
  {
    if (device == null)
    {
      throw new IOException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_DEVICE_DEFINED.name());
    }

    this.device = device;

    long start = System.currentTimeMillis();
    RawMessage response = transmitWithRetries(fcb.init(), MbusFrameBuilder.buildSecondaryAddressFrame(device), true);
    long end = System.currentTimeMillis();
    if (logger.isDebugEnabled()) logger.debug(">> duration: {}", (end - start));

    if (!MbusFrameBuilder.isAckFrame(response.getRawFrame()))
    {
      this.device = null;
    }
    return response;
  }

  @Override
  public void setParams(ConfigurationCommunicationSettings settings)
  {
    this.settings = settings;
    this.communicationWriterReader.setCommunicationSettings(settings);
  }

  @Override
  public void setPhysicalWriterReader(IPhysicalWriterReader physicalLayer)
  {
    if (this.communicationWriterReader != null)
    {
      this.communicationWriterReader.setPhysicalWriterReader(physicalLayer);
    }
  }

  @Override
  public void shutDown()
  {
    this.communicationWriterReader.shutDown();
  }

  private void sendFrame(final int fcb, byte[] frame) throws IOException
  {
    writeFrame(fcb, frame, false);
  }

  private void writeFrame(final int fcb, byte[] frame, boolean onlyStartBytes) throws IOException
  {
    if (frame != null)
    {
      if (frame.length == 5 && frame[0] == 16)
      {
        frame[1] = (byte) ((frame[1] & 223) | (fcb == 1 ? 32 : 0));
        frame = MbusFrameBuilder.setChecksum(frame, 3, 1, 2);
      }
      else if (frame[0] == 16 || frame[0] == 104)
      {
        frame[4] = (byte) ((frame[4] & 223) | (fcb == 1 ? 32 : 0));
        frame = MbusFrameBuilder.setChecksum(frame, frame.length - 2, 4, frame.length - 6);
      }
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("Write data: {}", HexString.getHumanReadableString(frame));
    }

    ConfigurationCommunicationSettings params = this.communicationWriterReader.getCommunicationSettings();
    int bps = params.getMbusBaudrate();

    if (bps <= 0) bps = 300;
    // Transmission time at bps, with 300 assumed when unset, e.g. 5 bytes at 2400 give 16.67 ms,
    // truncated to 16 and doubled by the shift to a 32 ms wait.
    double duration = 1000.0 * frame.length * 8.0 / bps;
    // Discards buffered input so that stale bytes are not taken as the reply.
    this.communicationWriterReader.emptyBuffer();
    this.communicationWriterReader.write(new HexString(frame));

    try
    {
      Thread.sleep((long) duration << 1);
    }
    catch (InterruptedException ex)
    {
      logger.info(ex.getMessage(), ex);
      Thread.currentThread().interrupt();
    }

    if (logger.isDebugEnabled()) logger.debug("Finished data transmittion.");

    // A read timeout propagates as IOException, which also skips the pause below.
    lastMessage = readRawTelegram(onlyStartBytes);

    // With no baud rate set, 2400 baud is assumed for the bit-time conversion, as in readRawTelegram.
    int afterBaudrate = settings.getMbusBaudrate() > 0 ? settings.getMbusBaudrate() : 2400;
    // Pause after each reply, e.g. 11 bit times at 2400 baud add (long)(11 * 0.4167) = 4 ms to
    // timeoutAfterTelegram.
    long betweenTime = (long) settings.getTimeoutAfterTelegram() + (long) (settings.getTimeoutAfterTelegramBt() * (1000.0 / afterBaudrate));
    try
    {
      Thread.sleep(betweenTime);
    }
    catch (InterruptedException ex)
    {
      logger.info(ex.getMessage(), ex);
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Makes up to retries + 1 attempts with the same fcb value and stops at the first acknowledge,
   * so retries = 2 allows three attempts. A non-acknowledge reply only uses up an attempt; if
   * every attempt fails this way, the method returns without error. A timeout on the last attempt
   * is rethrown.
   */
  protected final void sendWithRetries(final int fcb, byte[] frame) throws IOException
  {
    int retries = settings.getRetries();
    boolean done = false;

    while (retries >= 0 && !done)
    {
      try
      {
        writeFrame(fcb, frame, false);

        done = MbusFrameBuilder.isAckFrame(lastMessage.getRawFrame());
      }
      catch (IOException ex)
      {
        logger.warn("Timeout occured. Remaining retries: {}", retries);

        if (retries <= 0)
        {
          throw ex;
        }
      }
      retries--;
    }
  }

  protected final RawMessage sendAndReceive(final int fcb, byte[] data) throws IOException
  {
    return transmitWithRetries(fcb, data, false);
  }

  /**
   * Any reply ends the loop, and only IOException leads to another attempt. A negative retry
   * setting skips the loop and ends in the IOException below.
   */
  private RawMessage transmitWithRetries(final int fcb, byte[] frame, boolean onlyStartBytes) throws IOException
  {
    int retries = settings.getRetries();
    boolean done = false;

    while (retries >= 0 && !done)
    {
      try
      {
        writeFrame(fcb, frame, onlyStartBytes);

        done = true;
      }
      catch (IOException ex)
      {
        logger.warn("Timeout occured. Remaining retries: {}", retries);

        if (retries <= 0)
        {
          throw ex;
        }
        retries--;
      }
    }

    if (done) return lastMessage;
    throw new IOException("Timeout occured");
  }

  @Override
  public void setCommunicationWriterReader(ICommunicationWriterReader communicationWriterReader)
  {
    this.communicationWriterReader = communicationWriterReader;
  }

  @Override
  public RawMessage identifyDevice() throws IOException
  {
    byte[] buffer;
    // Goes through write, so the reply returned is the one that follows the buildSelectByIdFrame
    // request, not the acknowledge of the payload.
    buffer = new HexString("80").getByteArray();

    write(buffer, 80);
    return lastMessage;
  }

  @Override
  public final void deselectDevice()
  {
    try
    {
      // A PrimaryAddress device uses its own address type as the address byte. MbusAddress and
      // MbusSecondaryAddress devices use (byte) -3, which is 0xFD. The stored device stays set,
      // and IOException is logged rather than thrown.
      byte[] frame = {};

      if (this.device instanceof PrimaryAddress)
      {
        frame = MbusFrameBuilder.buildShortFrame((byte) 64, ((PrimaryAddress) device).getAddressType());
      }
      else if (device instanceof MbusAddress || device instanceof MbusSecondaryAddress)
      {
        frame = MbusFrameBuilder.buildShortFrame((byte) 64, (byte) -3);
      }

      // fcb 0 always clears the fcb bit. An unsupported device type leaves the frame empty, and
      // nothing is sent.
      if (frame.length > 0) sendWithRetries(0, frame);
    }
    catch (IOException ex)
    {
      logger.error(ex.getMessage());
      logger.debug("Error detail", ex);
    }
  }

  @Override
  public boolean isPrimaryDeviceSelected()
  {
    return this.device instanceof PrimaryAddress;
  }

  @Override
  public void write(byte[] data, Integer... values) throws IOException
  {
    // Each attempt rebuilds the payload frame and turns a non-acknowledge reply into IOException
    // so that it is retried. It then sends the request from buildSelectByIdFrame without checking
    // that reply. Each attempt uses two fcb.inc() values, and the last failure is rethrown.
    int retries = settings.getRetries();
    boolean done = false;

    while (retries >= 0 && !done)
    {
      try
      {
        byte[] frame = MbusFrameBuilder.buildDataPayloadFrame(device, data, values);

        writeFrame(fcb.inc(), frame, false);

        if (!MbusFrameBuilder.isAckFrame(lastMessage.getRawFrame()))
        {
          throw new IOException("Unexpected answer. Was expecting acknowledge.");
        }

        sendFrame(fcb.inc(), MbusFrameBuilder.buildSelectByIdFrame(device));
        done = true;
      }
      catch (IOException ex)
      {
        done = false;
        logger.warn("Timeout occured. Remaining retries: {}", retries);

        if (retries <= 0)
        {
          throw ex;
        }
        retries--;
      }
    }
  }

  @Override
  public List<RawMessage> writeAndReadAll(byte[] data, Integer... values) throws IOException
  {
    // Retries only the acknowledged payload send, then reads all frames, wrapping
    // MBusCommunicationException in IOException. The empty list is returned only when a negative
    // retry setting skips the loop.
    int retries = settings.getRetries();
    boolean done = false;

    while (retries >= 0 && !done)
    {
      try
      {
        byte[] frame = MbusFrameBuilder.buildDataPayloadFrame(device, data, values);
        writeFrame(fcb.inc(), frame, false);

        if (!MbusFrameBuilder.isAckFrame(lastMessage.getRawFrame()))
        {
          throw new IOException("Unexpected answer. Was expecting acknowledge.");
        }
        done = true;
      }
      catch (IOException ex)
      {
        logger.warn("Timeout occured. Remaining retries: {}", retries);

        if (retries <= 0)
        {
          throw ex;
        }
        retries--;
      }
    }

    if (done)
    {
      try
      {
        return collectFrames(true);
      }
      catch (MBusCommunicationException ex)
      {
        throw new IOException(ex);
      }
    }
    return Collections.emptyList();
  }

  @Override
  public void stopOpen()
  {
    this.communicationWriterReader.stopOpen();
  }

  @Override
  public ICommunicationWriterReader getCommunicationWriterReader()
  {
    return this.communicationWriterReader;
  }

  @Override
  public Object read() throws IOException
  {
    return buildReceiveData();
  }

}
