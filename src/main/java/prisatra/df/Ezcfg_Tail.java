/*
 * Holds the 4-byte trailer of the configuration image, two 16-bit values stored one after the
 * other, and converts it to and from bytes.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Ezcfg_Tail {
	
	public static final int BYTE_SIZE = 4;
	
	private short fcs16;
	private short key;
	
	public short getFcs16() {
		return fcs16;
	}

	public void setFcs16(short fcs16) {
		this.fcs16 = fcs16;
	}

	public short getKey() {
		return key;
	}

	public void setKey(short key) {
		this.key = key;
	}

	public byte[] toBytes(){
		byte[] 	buf = new byte[4];
		byte[] 	byte2 = new byte[2];
		int index = 0;
		
		byte2 = Common.Big2Little16(fcs16);
		Common.BufferCopy(buf, byte2, index, 0, 2); index+=2;
		
		byte2 = Common.Big2Little16(key);
		Common.BufferCopy(buf, byte2, index, 0, 2); index+=2;
		
		
		return buf;
	}
	
	public void fromBytes(byte[] buf){
		int buff_len = buf.length;
		int index = 0;
		byte[] byte2 = new byte[2];
		
		// A buffer that is not exactly 4 bytes long is skipped without error, so the previous
		// fcs16 and key values stay.
		if(buff_len!=4) return;
		Common.BufferCopy(byte2, buf, 0, index, 2); index+=2;
		fcs16 = Common.Little2Big16(byte2);
		
		Common.BufferCopy(byte2, buf, 0, index, 2); index+=2;
		key = Common.Little2Big16(byte2);
	}
}
