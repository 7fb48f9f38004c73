/*
 * Parses and builds a header block of a frame, stored as bytes, whose optional fields are chosen
 * by bits in a flag byte. The parsing constructor moves a cursor from index 2 through the fragment
 * id, flag byte, message control, key info, message counter, MAC and message length. It reads each
 * optional field only when its flag bit is set and enough bytes remain. The other constructor
 * writes the same layout from field values through HexString, starting with 0x90 and a length
 * byte. Both set macStart, which getMac uses to cut the MAC out of the stored bytes.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.nio.ByteBuffer;

import org.apache.commons.lang3.ArrayUtils;

@ApiBeanMarker
public class Afl {

	/**
	 * Flag bits of the fourth byte: 0x40 more fragments, 0x20 message control, 0x10 message
	 * length, 0x08 counter, 0x04 MAC, 0x02 key info; MASK0F keeps a low nibble.
	 */
	private static final byte MASK40 = 0x40;
	private static final int MASK02 = 0x02;
    private static final int MASK04 = 0x04;
    private static final int MASK08 = 0x08;
    private static final int MASK10 = 0x10;
    private static final int MASK20 = 0x20;
    private static final int MASK0F = 0x0F;

    /**
     * Bytes ahead of the first optional field: the two leading bytes, the fragment id and the flag
     * byte.
     */
    private static final int LEN = 4;
	
	private final int startIndex;

	/**
	 * Whole block including the two leading bytes; stays null when the parsing constructor gets
	 * fewer than two bytes.
	 */
	private byte[] data;
	
	private Long messageCounter;
	private Integer aesMacLength;
	private Integer messageLengthField;
	private Integer messageControlField;
	private int fragmentId;
	private boolean moreFragment;
	/**
	 * Index in data where the MAC begins, e.g. 4 + 1 + 2 + 4 = 11 when control, key info and
	 * counter are all present.
	 */
	private int macStart;
	private Boolean kdfA;
	private Integer keyVersion;
	private Integer keyId;
	
	public Afl(int offset, byte[] bytes){
		startIndex = offset;
		// With null or one-byte input every field keeps its default: data and the boxed fields
		// null, macStart 0.
		if (bytes == null || ArrayUtils.getLength(bytes) <= 1){
			// too short, nothing to analyse
		} else {
			data = bytes.clone();
			
			// analyse AFL
			int fpos = 2;
			
			int afi = 0;
			// Needs four bytes in total; with two or three bytes afi stays 0, no optional field is
			// read and macStart ends as 4, past the data, which getMac tolerates.
			if (hasBytes(fpos, 2)) {
				fragmentId = data[fpos++];
				afi = data[fpos++];
			}
			
			// extract fields from auth. flags
			boolean hasKeyId = (afi & MASK02) != 0;
			boolean hasMac = (afi & MASK04) != 0;
			boolean hasMessageCounter = (afi & MASK08) != 0;
			boolean hasMessageLength = (afi & MASK10) != 0;
			boolean hasMessageControl = (afi & MASK20) != 0;
			moreFragment = (afi & MASK40) != 0;
			
			if(hasMessageControl && hasBytes(fpos, 1)){
				messageControlField = (int) bytes[fpos++]; 
				
				// extract MAC length from message control field
				if (hasMac) {
					// The low nibble of the control byte selects the MAC length, e.g. 0x25 gives 5
					// and so 8 bytes; values outside 0x3 to 0x8 leave no MAC length.
					switch (messageControlField & MASK0F) {
						case 0x3:
							aesMacLength = 2;
							break;
						case 0x4:
							aesMacLength = 4;
							break;
						case 0x5:
							aesMacLength = 8;
							break;
						case 0x6:
							aesMacLength = 12;
							break;
						case 0x7:
							aesMacLength = 16;
							break;
						case 0x8:
							aesMacLength = 12;
							break;
						default:
							aesMacLength = null;
							break;
					}
				}
			}
			if (hasKeyId && hasBytes(fpos, 2)) {
				// The high byte carries the key id in its low nibble and kdfA in bit 0x10; the low
				// byte, read as signed, is the key version.
				byte byteH = bytes[fpos++];
				byte byteL = bytes[fpos++];
				keyId = byteH & MASK0F;
				kdfA = (byteH & MASK10) == MASK10;
				keyVersion = (int) byteL;
			}

			if (hasMessageCounter && hasBytes(fpos, 4)) {
				// Four bytes, little-endian, each masked to unsigned, so 01 00 00 80 gives
				// 0x80000001 = 2147483649 rather than a negative value.
				messageCounter = (data[fpos++] & 0xFFL) + ((data[fpos++] & 0xFFL) << 8) + ((data[fpos++] & 0xFFL) << 16)
						+ ((data[fpos++] & 0xFFL) << 24);
			} else {
				messageCounter = null;
			}
            // Steps over the MAC so the cursor lands on the message length; with no known MAC
            // length nothing is skipped.
            if (hasMac && aesMacLength != null) {
                fpos += aesMacLength;
            }
            if(hasMessageLength && hasBytes(fpos, 2)){
                // Two bytes, little-endian, e.g. 34 12 gives 0x1234.
                messageLengthField = (data[fpos++] & 0xFF) | ((data[fpos] & 0xFF) << 8);
            }else{
                messageLengthField = null;
            }
			// The counter adds 4 only when it was actually read, while key info adds 2 whenever
			// its flag bit is set.
			macStart = LEN + (messageControlField != null ? 1 : 0) + (hasKeyId ? 2 : 0) + (messageCounter != null ? 4 : 0);
		}
	}
	
	/**
	 * Null fields are left out with their flag bits clear; a non-null payLoad is written as the
	 * MAC and sets 0x04. aesMacLength is not set here, so getMac returns an empty array for such
	 * instances.
	 */
	public Afl(Integer messageControlField, Integer keyId, Integer keyVersion, Boolean kdfA, Long messageCounter,
			byte[] payLoad, Integer messageLengthField, int fragmentId, boolean moreFragment, int startIndex) {
		this.startIndex = startIndex;
		this.fragmentId = fragmentId;
		this.messageCounter = messageCounter;
		this.messageLengthField = messageLengthField;
		this.moreFragment = moreFragment;
		
		this.messageControlField = messageControlField;
		this.keyId = keyId;
		this.keyVersion = keyVersion;
		this.kdfA = kdfA;
		
		HexString hxs = new HexString("90");
		
		// The length byte counts everything after itself, e.g. control, key info, counter, an
		// 8-byte payload and length give 2 + 1 + 2 + 4 + 8 + 2 = 19.
		int len = 2 + (this.messageControlField != null ? 1 : 0) 
						+ (this.keyId != null ? 2 : 0) 
						+ (this.messageCounter != null ? 4 : 0) 
						+ (payLoad != null ? payLoad.length : 0) 
						+ (this.messageLengthField != null ? 2 : 0);
		
		hxs.append(new HexString(new int[]{len}));
		
		// fragment id
		hxs.append(new HexString(new int[]{fragmentId}));
		
		// flags
		int flags = 0x00;
		if (this.moreFragment){
			flags = flags | MASK40;
		}
		if (this.messageControlField != null){
			flags = flags | MASK20;
		}
		
		if (this.messageLengthField != null){
			flags = flags | MASK10;
		}
		
		if (this.messageCounter != null) {
			flags = flags | MASK08;
		}
		
		if (payLoad != null) {
			flags = flags | MASK04;
		}
		
		if (this.keyId != null) {
			flags = flags | MASK02;
		}
		
		// append flags
		hxs.append(new HexString(new int[]{flags}));
		
		// auth.info
		if(this.messageControlField != null){
			hxs.append(new HexString(new int[]{messageControlField}));
		}
		if(this.keyId != null) {
			// Mirrors the parser: the key id is ORed into the high byte, bit 0x10 marks kdfA, and
			// the key version becomes the low byte, or 0 when null.
			int byteH = 0x00;
			int byteL = 0x00;
			if(this.keyId != null) {
				byteH = byteH | this.keyId;
			}
			if(Boolean.TRUE.equals(kdfA)) {
				byteH = byteH | MASK10;
			}
			if(this.keyVersion!=null) {
				byteL = this.keyVersion;
			}
			hxs.append(new HexString(new int[]{byteH,byteL}));
		}
		
		if (this.messageCounter != null) {
			// longToByteArray gives the low 32 bits most significant first, and getReverted is
			// applied before the bytes are appended.
			hxs.append(HexString.getReverted(longToByteArray(messageCounter)));
		}
		
		// append payload
		if(payLoad!=null) {
			hxs.append(new HexString(payLoad));
		}
		
		// message length, little endian
		if(this.messageLengthField!=null) {
			// ByteBuffer writes big-endian, so the two bytes are swapped: 0x1234 is appended as 34
			// 12, the order the parser reads.
			byte[] bytes = ByteBuffer.allocate(2).putShort((short) messageLengthField.intValue()).array();
            hxs.append(new HexString(new byte[]{bytes[1], bytes[0]}));
		}
		
		this.data = hxs.getByteArray();
		// Same formula as the parsing constructor uses.
		this.macStart = LEN + (this.messageControlField != null ? 1 : 0)
							+ (this.keyId != null ? 2 : 0)
							+ (this.messageCounter != null ? 4 : 0);
	}

    /**
     * @return an array representing the data 
     */
    public byte[] getData() {
        // Returns a copy, so callers cannot alter the stored block; returns null when nothing was
        // parsed.
        if (this.data == null) {
            return null;
        }
        return this.data.clone();
    }
    
    /**
     * extract mac from data
     * @return empty array if not available
     */
    public byte[] getMac(){
    	// Copies aesMacLength bytes from macStart only if they lie wholly inside data, e.g. start
    	// 11 and length 8 need at least 19 bytes.
    	if (this.aesMacLength != null && this.data != null && macStart >= 0
    			&& macStart + this.aesMacLength <= this.data.length){
    		final byte[] mx = new byte[this.aesMacLength];
    		System.arraycopy(this.data, macStart, mx, 0, this.aesMacLength);
    		return mx;
    	}
    	return new byte[0];
    }
    
    public int getMacStart(){
    	return this.macStart;
    }

	/**
	 * @return counter
	 */
	public Long getMessageCounter() {
		return messageCounter;
	}

	public int getStartIndex() {
		return startIndex;
	}
	
	public Integer getAesMacLength() {
		return aesMacLength;
	}
	
	public Integer getMessageLengthField() {
		return messageLengthField;
	}
	
	public int getFragmentId() {
		return fragmentId;
	}
	
	public boolean isMoreFragment() {
		return moreFragment;
	}
	
	public Boolean getKdfA() {
		return kdfA;
	}

	/**
	 * @return the keyVersion
	 */
	public Integer getKeyVersion() {
		return keyVersion;
	}

	/**
	 * @return the keyId
	 */
	public Integer getKeyId() {
		return keyId;
	}
	
	private boolean hasBytes(final int pos, final int count){
		// Bounds check for the parsing cursor; data must already be set.
		return pos + count <= this.data.length;
	}
	
	private HexString longToByteArray(final long l){
		// Keeps only the low 32 bits, most significant first, e.g. 0x01020304 becomes 01 02 03 04.
		byte[] result = new byte[4];
	    result[3] = (byte) l;
	    result[2] = (byte) (l >>> 8);
	    result[1] = (byte) (l >>> 8 >>> 8);
	    result[0] = (byte) (l >>> 8 >>> 8 >>> 8);
	    return new HexString(result);
	}
}
