/*
 * Carries the parameters of a telegram: a readout frame, index, function field, optional and
 * second values, length and offset. These are public fields that the setters and getters also
 * reach. A private path builds a telegram body by chaining MbusTelegramHeaderBuilder,
 * SecurityFrameBuilder and AesEncryptor in a TelegramPipeline and encoding the stored address
 * bytes. The address and control byte can be set only through a private constructor.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.AesEncryptor;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.MbusTelegramHeaderBuilder;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.SecurityFrameBuilder;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusFrame;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

public class TelegramBuilder2 {
  private byte controlByte;
  private HexString address;
  /**
   * Public as well as behind setters and getters, so both routes change the same value; length and
   * offset start at 0 and the Integer values at null.
   */
  public MBusFrame readout;
  public int index;
  public Integer optionalValue;
  public Integer secondValue;

  public int length;
  public int offset;
  public SemanticValueMBus.EnumFunctionField functionField;

  private TelegramBuilder2(HexString address, byte controlByte)
  {
    this.address = address;
    this.controlByte = controlByte;
  }

  private HexString getAddress()
  {
    return this.address;
  }

  private byte getControlByte()
  {
    return this.controlByte;
  }

  /**
   * Puts ci into setAccessNumber, the stored controlByte into setCiField, and passes the
   * encryption mode, source address and dataBlocks as the pending flag. The frame counter goes to
   * the security stage and the key to the encryptor, and the pipeline then encodes the address
   * bytes. An address left null by the public constructor throws NullPointerException.
   */
  private HexString buildTelegram(byte[] encryptionKey, MbusSecondaryAddress source, long frameCounter, byte ci, int encryptionMode, boolean dataBlocks)
  {
    TelegramPipeline pipeline = new TelegramPipeline();

    MbusTelegramHeaderBuilder header = new MbusTelegramHeaderBuilder();
    header.setAccessNumber(ci);
    header.setCiField(this.controlByte);
    header.setEncryptionMode(encryptionMode); // encryption mode
    header.setSecondaryAddress(source);
    header.setPendingFlag(dataBlocks);

    pipeline.setHeaderCreator(header);

    SecurityFrameBuilder security = new SecurityFrameBuilder();
    security.setFrameCounter(frameCounter);

    pipeline.setBlockEncoder(security);

    AesEncryptor encryptor = new AesEncryptor();
    encryptor.setKey(encryptionKey);
    pipeline.setFinalBlockCreator(encryptor);

    byte[] body = pipeline.encodeBody(address.getByteArray());
    return new HexString(body);
  }

  public TelegramBuilder2()
  {
  }

  private TelegramBuilder2(MBusFrame readout)
  {
    this.readout = readout;
  }

  public void setReadout(MBusFrame readout)
  {
    this.readout = readout;
  }

  public void setFunctionField(SemanticValueMBus.EnumFunctionField functionField)
  {
    this.functionField = functionField;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public void setOptionalValue(Integer value)
  {
    this.optionalValue = value;
  }

  public void setSecondValue(Integer value1)
  {
    this.secondValue = value1;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public MBusFrame getReadout()
  {
    return this.readout;
  }

  public int getIndex()
  {
    return this.index;
  }

  public SemanticValueMBus.EnumFunctionField getFunctionField()
  {
    return this.functionField;
  }

  /**
   * Maps an unset optional value to 0, e.g. null gives 0 and 7 gives 7, while getOptionalValue
   * still returns the null.
   */
  public int getValueOrZero()
  {
    if (this.optionalValue == null) return 0;
    else return this.optionalValue;
  }

  public Integer getOptionalValue()
  {
    return this.optionalValue;
  }

  public Integer getSecondValue()
  {
    return this.secondValue;
  }

  public int getLength()
  {
    return this.length;
  }

  public int getOffset()
  {
    return this.offset;
  }

}
