/*
 * Holds a fixed 160-byte wireless settings record and converts it to and from bytes. The two flag
 * bytes are handled by bit-field accessors that mask each value to its field width. The SSIDs are
 * kept as zero-padded 32-byte arrays. toBytes and fromBytes walk the same field order, so a layout
 * change must be made in both.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Wlan_Env {
	/**
	 * Four single bytes, 12 padding bytes, two 32-byte SSIDs, then 4×6 and 4×14 key bytes sum to
	 * 160.
	 */
	public final static int BYTE_SIZE = 160;
	
	/*
	 * Byte 0
	 * bit[3:0] cc_type
	 * bit[7:4] channel
	 */
	private byte wlan0;
	/*
	 * Byte 1
	 * bit[1:0] wep
	 * bit[3:2] wep_id
	 * bit[4] start_adhoc
	 * bit[5] start_ifs
	 * bit[7:6] auth
	 */
	private byte wlan1;
	/*
	 * Byte 2
	 * bit[7:0] pad0
	 * Byte 3
	 * bit[7:0] pad1
	 */
	private byte pad0;
	private byte pad1;
	/*
	 * Byte 4-15
	 */
	private byte[] pad2 = new byte [12];
	/*
	 * Byte 16-47
	 */
	private byte[] target_ssid = new byte [32];
	/*
	 * Byte 48-79
	 */
	private byte[] new_ssid = new byte [32];
	/*
	 * Byte 80-103
	 * key64[4][6]
	 */
	private byte[][] key64 = new byte [4][6];
	/*
	 * Byte 104-159
	 * key128[4][14]
	 */
	private byte[][] key128 = new byte [4][14];
	
	
	public int getCCType()
	{
		return wlan0 & 0xF;
	}
	
	public void setCCType(int cctype)
	{
		wlan0 = (byte)((wlan0 & ~0xF) | (cctype & 0xF));
	}
	
	public int getChannel()
	{
		// The mask drops the sign-extended high bits before the shift, so the result is 0-15; for
		// wlan0 0xA3 the channel is 10 and getCCType gives 3.
		return (wlan0 & 0xF0) >>4;
	}
	
	public void setChannel(int channel)
	{
		// Only the low four bits of the argument are kept, so setChannel(17) stores 1, and the
		// cc_type nibble is left unchanged.
		wlan0 = (byte)((wlan0 & ~0xF0) | ((channel & 0xF) << 4));
	}
	
	public int getWep()
	{
		return wlan1 & 0x3;
	}
	
	public void setWep(int wep)
	{
		wlan1 = (byte)((wlan1 & ~0x3) | (wep & 0x3));
	}
	
	public int getWepId()
	{
		return (wlan1 & 0xC) >>2;
	}
	
	public void setWepId(int wep_id)
	{
		wlan1 = (byte)((wlan1 & ~0xC) | ((wep_id & 0x3) << 2));
	}
	
	public boolean getStartAdhoc()
	{
		boolean tf = false;
		if ((wlan1 & 0x10) == 0x10) {
			tf = true;
		}
		return tf;
	}
	
	public void setStartAdhoc(boolean tf)
	{
		if (tf) {
			wlan1 |= 0x10;
		} else {
			wlan1 &= 0xEF;
		}
	}
	
	public boolean getStartIfs()
	{
		boolean tf = false;
		if ((wlan1 & 0x20) == 0x20) {
			tf = true;
		}
		return tf;
	}
	
	public void setStartIfs(boolean tf)
	{
		if (tf) {
			wlan1 |= 0x20;
		} else {
			wlan1 &= 0xDF;
		}
	}
	
	public int getAuth()
	{
		return (wlan1 & 0xC0) >>6;
	}
	
	public void setAuth(int auth)
	{
		wlan1 = (byte)((wlan1 & ~0xC0) | ((auth & 0x3) << 6));
	}
	
	public byte[] getNew_ssid(){
		// The scan stops at the first zero byte or after 32 bytes, so a full 32-byte SSID has no
		// terminator and one starting with zero yields an empty array.
		int i=0;
        // get the returned buffer byte length
		for (i=0; i<32 && (new_ssid[i] & 0xFF) != 0; i++){}
        byte[] res = new byte[i];       // create a fit return buffer
        Common.BufferCopy(res, new_ssid, 0, 0, i);
        return res;
    }
    
    public void setNew_ssid(byte[] new_ssid){
    	// A fresh zeroed buffer pads short input with zeros, so no bytes of the previous SSID
    	// remain; input longer than 32 bytes is truncated.
    	byte[] temp = new byte[32];
        int max_len = new_ssid.length>32? 32 : new_ssid.length;
        Common.BufferCopy(temp, new_ssid, 0, 0, max_len);
        this.new_ssid = temp;
    }
    
    public byte[] getTarget_ssid(){
		int i=0;
        // get the returned buffer byte length
		for (i=0; i<32 && (target_ssid[i] & 0xFF) != 0; i++){}
        byte[] res = new byte[i];       // create a fit return buffer
        Common.BufferCopy(res, target_ssid, 0, 0, i);
        return res;
    }
    
    public void setTarget_ssid(byte[] target_ssid){
        byte[] temp = new byte[32];
        int max_len = target_ssid.length>32? 32 : target_ssid.length;
        Common.BufferCopy(temp, target_ssid, 0, 0, max_len);
        this.target_ssid = temp;
    }
    
    public byte[][] getKey128(){
    	return this.key128;
    }
    
    public void setKey128(byte[][] key128){
    	// The array is kept by reference; toBytes reads four rows of at least 14 bytes each, so a
    	// smaller array makes it throw.
    	this.key128 = key128;
    }
    
    public byte[][] getKey64(){
    	return this.key64;
    }
    
    public void setKey64(byte[][] key64){
    	this.key64 = key64;
    }
	
    public byte[] toBytes(){
    	byte[] buf = new byte[BYTE_SIZE];
    	int i=0, index=0;
    	
    	buf[index] = wlan0;
    	index++;
    	buf[index] = wlan1;
    	index++;
    	buf[index] = pad0;
    	index++;
    	buf[index] = pad1;
    	index++;
    	Common.BufferCopy(buf, pad2, index, 0, 12);
    	index+=12;
    	Common.BufferCopy(buf, target_ssid, index, 0, 32);
    	index+=32;
    	Common.BufferCopy(buf, new_ssid, index, 0, 32);
    	index+=32;
    	// Key rows are written back to back: 4×6 bytes from offset 80, then 4×14 from offset 104.
    	for(i=0; i<4; i++){
    		Common.BufferCopy(buf, key64[i], index, 0, 6);
    		index+=6;
    	}
    	for(i=0; i<4; i++){
    		Common.BufferCopy(buf, key128[i], index, 0, 14);
    		index+=14;
    	}
    	return buf;
    }
    
    public void fromBytes(byte[] buf){
    	int buf_len = buf.length;
    	int index = 0;
    	int i=0;
    	
    	// Any other length is ignored without an error, leaving every field as it was.
    	if (buf_len != BYTE_SIZE)
    		return;
    	wlan0 = buf[index];
    	index++;
    	wlan1 = buf[index];
    	index++;
    	pad0 = buf[index];
    	index++;
    	pad1 = buf[index];
    	index++;
    	Common.BufferCopy(pad2, buf, 0, index, 12);
    	index+=12;
    	Common.BufferCopy(target_ssid, buf, 0, index, 32);
    	index+=32;
    	Common.BufferCopy(new_ssid, buf, 0, index, 32);
    	index+=32;
    	for(i=0; i<4; i++){
    		// Bytes are copied into the existing row arrays rather than replacing them, so an
    		// array passed to setKey64 or setKey128 is overwritten in place.
    		Common.BufferCopy(key64[i], buf, 0, index, 6);
    		index+=6;
    	}
    	for(i=0; i<4; i++){
    		Common.BufferCopy(key128[i], buf, 0, index, 14);
    		index+=14;
    	}
    }
}
