/*
 * Talks to a network device over plain HTTP at the address in the stored settings. reserve opens a
 * log-data session, getTelegrams polls that session's responses, release deletes it, and
 * registerDevices posts device keys. The shared state is the session id returned by reserve and a
 * random six-digit token fixed per instance. getTelegrams and release put the session id into
 * their URLs, so reserve must come first, and every HTTP call needs settings to be set. Response
 * bodies are read as JSON text but picked apart with string splits, not a JSON parser. Most other
 * interface methods are empty or return null or false.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Base64;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc.IApplicationlayerMdc;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc.MdcRegisterInfo;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class HttpMdcApplicationLayer  implements IApplicationlayerMdc
{
  private static final Logger logger = LoggerFactory.getLogger( HttpMdcApplicationLayer.class );

  /**
   * A value from 100000 to 999998, sent in the reserve body and copied into every parsed message
   * as mdcToken metadata.
   */
  private final int token = new SecureRandom().nextInt(899999) + 100000;

  private ConfigurationCommunicationSettings settings;

  /**
   * Set by reserve from the response body; it may stay null or become null when the body carries
   * no sessionId.
   */
  private String sessionId;


  public HttpMdcApplicationLayer()
  {
    
  }


  @Override
  public ConfigurationCommunicationSettings getParams()
  {
    return settings;
  }



  @Override
  public EnumConnectionServiceStatus getStatus()
  {
    HttpURLConnection connection = null;
    try
    {
      // Only HTTP 200 from /ping counts as RESERVED; other codes give UNKNOWN and an I/O failure
      // gives ERROR. settings must already be set.
      URL url = new URL( "http://" + settings.getIpAdress() + "/ping" );
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoOutput( true );
      connection.setRequestMethod( "GET" );
      connection.setRequestProperty( "Accept", "*/*" );
      int httpResponse = connection.getResponseCode();

      if( httpResponse == 200 )
      {
        return EnumConnectionServiceStatus.RESERVED;
      }
    } catch( IOException e )
    {
      return EnumConnectionServiceStatus.ERROR;
    } finally
    {
      if( connection != null )
      {
        connection.disconnect();
      }
    }
    return EnumConnectionServiceStatus.UNKNOWN;
  }



  @Override
  public Object read() throws IOException
  {
    // Nothing is streamed over HTTP; telegrams come only from getTelegrams.
    return null;
  }



  @Override
  public void release()
  {
    HttpURLConnection connection = null;
    try
    {
      // Deletes the session opened by reserve; success is 204, and any other code or an I/O error
      // is only logged, never thrown.
      URL url = new URL( "http://" + settings.getIpAdress() + "/dataflow/logdata/" + sessionId );
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoOutput( true );
      connection.setRequestMethod( "DELETE" );
      connection.setRequestProperty( "Accept", "*/*" );
      int httpResponse = connection.getResponseCode();

      if( httpResponse != 204 )
      {
        logger.error( "Could not close the connection" );
      }
    } catch( IOException e )
    {
      logger.error( "Error during closing the session. Session id: {}", sessionId );
    } finally
    {
      if( connection != null )
      {
        connection.disconnect();
      }
    }

  }



  @Override
  public void reserve( ConfigurationCommunicationSettings params ) throws IOException
  {
    this.settings = params;
    // settings is replaced before the request, so even a failed reserve leaves the new address for
    // later calls.
    URL url = new URL( "http://" + settings.getIpAdress() + "/dataflow/logdata" );

    StringBuilder sb = new StringBuilder();
    // The body is a one-field JSON object carrying the token, for example { "token": "123456"}.
    sb.append( "{ \"token\": \"" + token + "\"}" );

    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    try
    {
      conn.setDoOutput( true );
      conn.setRequestMethod( "POST" );
      conn.setRequestProperty( "Content-Type", "*/*" );
      conn.setRequestProperty( "Accept", "*/*" );


      try( OutputStream os = conn.getOutputStream() )
      {
        byte[] input = sb.toString().getBytes( StandardCharsets.UTF_8 );
        os.write( input, 0, input.length );
        os.flush();
      }

      // 200 is a new session; 400 is treated as a session that is already open, and its id is
      // adopted from the error body; any other code keeps an id only if the body names one. None
      // of these branches throws.
      int httpResponseCode = conn.getResponseCode();
      if( 200 == httpResponseCode )
      {
        try( InputStream is = conn.getInputStream() )
        {
          String jsonValue = IOUtils.toString( is,StandardCharsets.UTF_8 );
          this.sessionId = parseSessionId( jsonValue );
        }
      } else if( 400 == httpResponseCode )
      {
        try( InputStream is = conn.getErrorStream() )
        {
          // getErrorStream can return null, and then the session id is set to null.
          String jsonValue = is == null ? null : IOUtils.toString( is,StandardCharsets.UTF_8 );
          String sessionId = jsonValue == null ? null : parseSessionId( jsonValue );
          logger.warn( "Session id already open! Session id: {}", sessionId );
          this.sessionId = sessionId;
        }
      } else
      {
        try( InputStream is = conn.getErrorStream() )
        {
          String jsonValue = is == null ? null : IOUtils.toString( is,StandardCharsets.UTF_8 );
          if( StringUtils.isNotEmpty( jsonValue ) )
          {
            this.sessionId = parseSessionId( jsonValue );
          }
          logger.error( "Not expected http response {} and its json:  {}", httpResponseCode, jsonValue );
        }
      }
    } finally
    {
      conn.disconnect();
    }
  }



  /**
   * Returns sessionId if it exists in jsonString or null otherwise.
   */
  private static String parseSessionId( String jsonString ) throws IOException
  {
    // Matching relies on exactly one space after the colon, and the id ends at the next quote or
    // comma. For example, {"sessionId": "ab12", "n":1} gives ab12, and a body without the key
    // gives null.
    String prefix = "sessionId\": \"";
    String[] stringArray = jsonString.split( prefix );

    if( stringArray.length > 1 )
    {
      String strIndex = stringArray[1];
      String sessionId = StringUtils.split( strIndex, "\"," )[0];
      return sessionId;
    } else
    {
      return null;
    }

  }


  @Override
  public void setParams( ConfigurationCommunicationSettings settings )
  {
    this.settings = settings;
  }



  @Override
  public void write( byte[] bytes, Integer... flags ) throws IOException
  {
  }



  @Override
  public void shutDown()
  {
  }



  @Override
  public void setPhysicalWriterReader( IPhysicalWriterReader physicalLink )
  {

  }



  @Override
  public void setCommunicationWriterReader( ICommunicationWriterReader communicationWriterReader )
  {

  }



  @Override
  public ICommunicationWriterReader getCommunicationWriterReader()
  {
    return null;
  }



  @Override
  public void stopOpen()
  {

  }



  @Override
  public List<RawMessage> getTelegrams() throws IOException
  {
    String result = null;

    // The session id from reserve is part of the path; a non-200 answer throws a bare IOException.
    URL url = new URL( "http://" + settings.getIpAdress() + "/dataflow/logdata/" + this.sessionId + "/response" );
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    try
    {
      conn.setDoOutput( true );
      conn.setRequestMethod( "GET" );
      conn.setRequestProperty( "Content-Type", "application/json" );
      conn.setRequestProperty( "Accept", "*/*" );

      int responseCode = conn.getResponseCode();
      if( responseCode == 200 )
      {
        try( InputStream is = conn.getInputStream() )
        {
          result = IOUtils.toString( is, StandardCharsets.UTF_8 );
        }
      } else
      {
        logger.error( "Could not open connection" );
        throw new IOException();
      }

      return parseTelegrams( result );
    } finally
    {
      conn.disconnect();
    }


  }



  private List<RawMessage> parseTelegrams( String jsonString )
  {
    // A null body yields an empty list.
    List<RawMessage> messageList = new ArrayList<>();
    if( jsonString != null )
    {
      // Each key is found by splitting the whole body on its text, so piece i after the split
      // follows the i-th occurrence of that key.
      String prefix = "\"payload\": \"";
      String[] strArray = jsonString.split( prefix );

      for( int i = 1; i < strArray.length; i++ )
      {
        String elemArray = strArray[i];
        String telegram = elemArray.split( "\"" )[0];
        byte[] payloadArray = Base64.decode( telegram );
        // The reception time is the moment of parsing, not a value taken from the response.
        RawMessage rawMessage = new RawMessage( payloadArray, System.currentTimeMillis() );
        rawMessage.setMetaData( "mdcToken", String.valueOf( token ) );
        messageList.add( rawMessage );
      }

      prefix = "\"deviceEUI\": \"";
      strArray = jsonString.split( prefix );


      for( int i = 1; i < strArray.length; i++ )
      {
        String elemArray = strArray[i];
        String eui = elemArray.split( "\"" )[0];
        // The i-th deviceEUI is paired with the i-th payload, so the keys must appear in the same
        // order. More deviceEUI, frameCounter or framePort entries than payloads make get(i - 1)
        // throw IndexOutOfBoundsException.
        messageList.get( i - 1 ).setEndPoint( new EUI64( eui ) );
      }

      prefix = "\"frameCounter\":";
      strArray = jsonString.split( prefix );


      for( int i = 1; i < strArray.length; i++ )
      {
        String elemArray = strArray[i];
        // The counter runs up to the next comma and is stripped: "frameCounter": 17, yields 17.
        String counter = elemArray.split( "," )[0];
        messageList.get( i - 1 ).setMetaData( "frameCounter", StringUtils.strip( counter ) );
      }

      prefix = "\"framePort\": ";
      strArray = jsonString.split( prefix );


      for( int i = 1; i < strArray.length; i++ )
      {
        String elemArray = strArray[i];
        // framePort ends at the next closing brace, so it must be the last field of its object.
        String framePort = elemArray.split( "}" )[0];
        messageList.get( i - 1 ).setMetaData( "framePort", StringUtils.strip( framePort ) );
      }
    }

    return messageList;
  }



  @Override
  public RawMessage getSingleTelegram() throws IOException
  {
    return null;
  }



  @Override
  public void stopOpenBtr()
  {

  }



  @Override
  public void switchOff()
  {

  }



  @Override
  public void reset()
  {

  }



  @Override
  public boolean isStreamSupported()
  {
    return false;
  }



  @Override
  public void setStreamEventHandler( IApplicationLayerBtr.IFrameReceived frameReceivedListener )
  {

  }



  @Override
  public IApplicationLayerBtr.EnumReceiverType getDeviceType()
  {
    return null;
  }



  @Override
  public void registerDevices( List<MdcRegisterInfo> mdcInfos ) throws IOException
  {
    // One POST is sent per entry; a non-200 answer only logs a warning and moves on, while an I/O
    // error stops the loop and skips the remaining entries.
    for( MdcRegisterInfo mdcInfo : mdcInfos )
    {

      StringBuilder sb = new StringBuilder();
      sb.append( "{" );
      sb.append( "\n" );

      // A newline follows the opening brace, and the three quoted fields are joined by commas with
      // no spaces.
      sb.append( "\"deviceAddress\": " ).append( '"' ).append( mdcInfo.getDevAddress() ).append( '"' );
      sb.append( ',' );

      sb.append( "\"deviceEUI\": " ).append( '"' ).append( mdcInfo.getDevEUI() ).append( '"' );
      sb.append( ',' );
      
      sb.append( "\"networkSessionKey\": " ).append( '"' ).append( mdcInfo.getNetworkSessionKey() ).append( '"' );

      sb.append( '}' );

      URL url = new URL( "http://" + settings.getIpAdress() + "/loraserver/device" );
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      try
      {
        conn.setDoOutput( true );
        conn.setRequestMethod( "POST" );
        conn.setRequestProperty( "Content-Type", "application/json" );
        conn.setRequestProperty( "Accept", "*/*" );

        try( OutputStream os = conn.getOutputStream() )
        {
          byte[] input = sb.toString().getBytes( StandardCharsets.UTF_8 );
          os.write( input, 0, input.length );
          os.flush();
        }

        int responseCode = conn.getResponseCode();
        if( responseCode != 200 )
        {
          logger.warn( "Could not add device with uid {}", mdcInfo.getDevAddress() );
        }

      } finally
      {
        conn.disconnect();
      }
    }

  }



  @Override
  public void addListener( IApplicationLayerStatusListener listener )
  {

  }



  @Override
  public boolean removeListener( IApplicationLayerStatusListener listener )
  {
    return false;
  }

}
