/*
 * Reads framed telegrams from a receiver over an injected ICommunicationWriterReader and turns
 * them into RawMessage objects. It also forwards open, close, settings and stream commands to that
 * same link. The link is the shared state: setCommunicationWriterReader must run before the other
 * calls, since most methods dereference it and setPhysicalWriterReader does nothing while it is
 * null. getTelegramFromStream syncs on a zero byte and a 0xBF marker, then reads a fixed header,
 * the payload and a two-byte CRC, and fills timestamps, quality and frame format into the message.
 * reserve stores the settings, pushes them to the link and opens it, throwing if opening fails.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.QualityIndicator;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerRdcMotion;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.utils.BtrCommands;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BtrMotionApplicationLayer implements IApplicationLayerRdcMotion
{

  private static final Logger logger = LoggerFactory.getLogger( BtrMotionApplicationLayer.class );

  private ICommunicationWriterReader physicalLink;

  /**
   * Listeners kept in registration order; duplicates are allowed, and removeListener drops only
   * the first match.
   */
  private final List<IApplicationLayerStatusListener> listeners = new ArrayList<>();

  /**
   * Last settings passed to reserve or setParams; null until one of them runs.
   */
  private ConfigurationCommunicationSettings settings;


  @Override
  public void addListener( IApplicationLayerStatusListener listener )
  {
    listeners.add( listener );
  }



  @Override
  public ConfigurationCommunicationSettings getParams()
  {
    return settings;
  }



  @Override
  public EnumConnectionServiceStatus getStatus()
  {
    return physicalLink.getStatus();
  }



  @Override
  public Object read() throws IOException
  {
    try
    {
      // Waits 25 ms before each read; on interrupt the flag is restored and the read still
      // happens.
      Thread.sleep( 25 );
    } catch( InterruptedException e )
    {
      Thread.currentThread().interrupt();
    }
    return physicalLink.read();
  }



  @Override
  public RawMessage getTelegramFromStream()
  {
    // Stays null when a frame is rejected or an exception is caught, so callers get null in both
    // cases.
    RawMessage result = null;
    try
    {

      // skip everything up to the next zero byte, the start marker follows it
      int skipped;
      while( (skipped = physicalLink.readOne()) != 0 )
      {
        // A negative value means no byte came; while the link reports RESERVED the loop keeps
        // polling, otherwise the call gives up with null.
        if( skipped < 0 && physicalLink.getStatus() != EnumConnectionServiceStatus.RESERVED )
        {
          return null;
        }
      }

      int by1 = physicalLink.readOne();
      // Only 0xBF right after the zero byte starts a telegram; any other byte drops this attempt,
      // and the next call resyncs on the next zero.
      if( by1 != 0xBF )
      {
        return null;
      }

      int byteLow = physicalLink.readOne();
      int byteHigh = physicalLink.readOne();
      // The size is little-endian over two bytes: low 0x28 and high 0x00 give 40.
      int size = (byteLow & 0xFF) + ((byteHigh & 0xFF) << 8);
      if( logger.isDebugEnabled() )
      {
        logger.debug( "We got a telegram (size {})", Integer.toString( byteLow ) );
      }
      int framecounter = physicalLink.readOne();
      int btrModeState = physicalLink.readOne();
      // Bit 6 flags encryption and bit 7 flags motion origin; a state byte of 0xC0 sets both, 0x40
      // sets only encryption.
      boolean isEncrypted = (btrModeState & (1 << 6)) == 0x40;
      if( logger.isDebugEnabled() )
      {
        logger.debug( "Is encrypted: {}", isEncrypted );
      }
      boolean isFromMotion = ((btrModeState & 0x80) == 0x80);
      if( logger.isDebugEnabled() )
      {
        logger.debug( "Is from motion: {}", isFromMotion );
      }

      byte[] timestamp = new byte[4];
      byte[] relatedTimestamp = new byte[4];
      physicalLink.read( timestamp, 0, 4 );
      physicalLink.read( relatedTimestamp, 0, 4 );
      int quality = physicalLink.readOne();
      int frameFormatB = physicalLink.readOne();

      // Size 40 leaves 25 payload bytes; a size below 15 gives a negative length and rejects the
      // frame before any array is allocated.
      int payloadLength = size - (2 + 4 + 4 + 2 + 2 + 1);
      if( payloadLength < 0 )
      {
        logger.error( "Invalid telegram size {}", size );
        return null;
      }
      byte[] payload = new byte[payloadLength];
      physicalLink.read( payload, 0, payloadLength );
      HexString payloadHex = new HexString( payload );
      String hexPayload = payloadHex.toString();
      if( hexPayload.contains( "745200000000AA07" ) )
      {
    	  long ts = System.currentTimeMillis();
    	logger.error( "{} Received telegram",ts);
        logger.error( "frame {}", payloadHex );
      }

      byte[] crc = new byte[2];
      physicalLink.read( crc, 0, 2 );

      // Check crc
      byte[] header = { (byte)byteLow, (byte)byteHigh, (byte)framecounter, (byte)btrModeState, timestamp[0], timestamp[1], timestamp[2], timestamp[3],
              (byte)quality, (byte)frameFormatB };
      
      // The CRC input is the size bytes, frame counter, state byte, reception timestamp, quality
      // and format byte, followed by the payload; the related timestamp is not part of it.
      HexString hexCrc = new HexString( header );
      hexCrc.append( new HexString( payload ) );
      byte[] crc2 = Checksum.getCrcHygroupIrda( hexCrc.getByteArray(), 0,hexCrc.getByteCount() );
      if( crc2[0] != crc[0] || crc2[1] != crc[1] )
      {
        logger.debug( "crc Error" );
      }

      // Both timestamps are 4-byte little-endian values, read as unsigned into a long.
      long relatedRecTs = parseLittleEndianLong( relatedTimestamp );
      long receptionTs = parseLittleEndianLong(timestamp);
      result = new RawMessage( payload, receptionTs );
      result.setRelatedRecTs( relatedRecTs );
      result.setModuleType( EnumModuleType.R3 );
      // Masking keeps the quality in 0..255.
      QualityIndicator qualityIndicator = new QualityIndicator( quality & 0xFF, "DQR" );
      result.setReceptionQualityIndicator( qualityIndicator );

      // Format bytes 0 and 2 map to A, 1 and 3 map to B; any other value leaves the frame format
      // unset.
      if( frameFormatB == 0x00 || frameFormatB == 0x02 )
      {
        result.setFrameFormat( EnumFrameFormat.A );
      } else if( frameFormatB == 0x01 || frameFormatB == 0x03 )
      {
        result.setFrameFormat( EnumFrameFormat.B );
      }
    } catch( Exception ex )
    {
      // Any exception, including a failed read, is logged here and the method returns result,
      // which is null unless the message was already built.
      logger.error( "Could not read data from BTR" );
      logger.debug( ex.getMessage(), ex );
    }
    return result;
  }



  @Override
  public void release()
  {
    physicalLink.close();
  }



  @Override
  public boolean removeListener( IApplicationLayerStatusListener listener )
  {
    return listeners.remove( listener );
  }



  @Override
  public void reserve( ConfigurationCommunicationSettings params ) throws IOException
  {
    // Settings are stored and pushed before open so the link opens with them; a failed open throws
    // and leaves the settings in place.
    this.settings = params;
    physicalLink.setCommunicationSettings( params );
    if( physicalLink.open() )
    {
      logger.info( "Sucessfully opened bluetooth connection" );
    } else
    {
      logger.error( "Could not open connection to receiver" );
      throw new IOException( "Could not open connection to receiver" );
    }
  }



  @Override
  public void setParams( ConfigurationCommunicationSettings params )
  {
    this.settings = params;
    physicalLink.setCommunicationSettings( params );
  }



  @Override
  public void setPhysicalWriterReader( IPhysicalWriterReader physicalWriterReader )
  {
    // Ignored while no communication link is set, so setCommunicationWriterReader has to come
    // first.
    if( this.physicalLink != null )
    {
      this.physicalLink.setPhysicalWriterReader( physicalWriterReader );
    }
  }



  @Override
  public void shutDown()
  {
    // The link is closed, as release does, before it is shut down.
    physicalLink.close();
    physicalLink.shutDown();
  }



  @Override
  public void stopOpenBtr()
  {
    physicalLink.stopOpen();
  }



  @Override
  public void setCommunicationWriterReader( ICommunicationWriterReader communicationWriterReader )
  {
    physicalLink = communicationWriterReader;
  }

  @Override
  public boolean startStream()
  {
    try
    {
      // startStream and stopStream send the same toggle command; true only means the write did not
      // throw.
      write( BtrCommands.TOGGLE_STREAM.getByteArray() );
      return true;
    } catch( IOException ex )
    {
      logger.error( ex.getMessage() );
    }
    return false;
  }

  @Override
  public void stopStream()
  {
    try
    {
      write( BtrCommands.TOGGLE_STREAM.getByteArray() );
    } catch( IOException ex )
    {
      logger.error( ex.getMessage() );
    }
  }



  @Override
  public void write( byte[] bytes, Integer... flags ) throws IOException
  {
    // Flags are ignored; the bytes are wrapped as a HexString and handed to the link.
    HexString hex = new HexString( bytes );
    physicalLink.write( hex );
  }
  
  private static long parseLittleEndianLong(byte[] data)
  {
    long result = 0;
    
    // Only the first four bytes are read, least significant first: {0x01, 0x02, 0x00, 0x00} gives
    // 513.
    for (int i = 0; i < 4; i++)
    {
        result |= (data[0 + i] & 0xFFL) << (i * 8);
    }

    return result;
  }

  /**
   * Does nothing; stopOpenBtr is the call that reaches the link.
   */
  @Override
  public void stopOpen()
  {
    
  }

  @Override
  public ICommunicationWriterReader getCommunicationWriterReader()
  {
    return physicalLink;
  }

}
