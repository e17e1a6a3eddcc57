/*
 * Represents the 32-byte header of the configuration image and converts it to and from bytes. The
 * layout is a 4-byte magic value, six single-byte fields, a 6-byte address, a 14-byte option area
 * and a 2-byte key, which totals 4+6+6+14+2 = 32.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Ezcfg_Head {
	public static final int BYTE_SIZE = 32;
	
	/**
	 * Default magic for a newly built header; there is no setter, and fromBytes replaces it with
	 * whatever the buffer holds.
	 */
	private int 	magic = 0xd589b1fe;
	private byte 	ver;
	private byte 	flags;
	private byte 	type;
	private byte    err;
	private byte    probe_mask;
	private byte    probe_addr;
	private byte[] 	addr = new byte[6];
	private byte[]  opt = new byte[14];
	private short	key;
	
	public byte[] getAddr() {
		return addr;
	}
	public void setAddr(byte[] addr) {
		this.addr = addr;
	}
	public byte getErr() {
		return err;
	}
	public void setErr(byte err) {
		this.err = err;
	}
	public byte getFlags() {
		return flags;
	}
	public void setFlags(byte flags) {
		this.flags = flags;
	}
	public short getKey() {
		return key;
	}
	public void setKey(short key) {
		this.key = key;
	}
	public int getMagic() {
		return magic;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte getVer() {
		return ver;
	}
	public void setVer(byte ver) {
		this.ver = ver;
	}
		
	public byte[] toBytes(){
		int index = 0;
		byte[] buff = new byte[BYTE_SIZE];
		byte[] byte4 = new byte[4];
		byte[] byte2 = new byte[2];
		
		// Magic and key pass through different Common converters, so they must be read back with
		// the matching inverses, BigByte2BigInt and Little2Big16.
		byte4 = Common.BigInt2BigByte(magic);
		Common.BufferCopy(buff, byte4, index, 0, 4); index+=4;
		buff[index] = ver; index++;
		buff[index] = flags; index++;
		buff[index] = type; index++;
		buff[index] = err; index++;
		buff[index] = probe_mask; index++;
		buff[index] = probe_addr; index++;
		Common.BufferCopy(buff, addr, index, 0, 6); index+=6;
		Common.BufferCopy(buff, opt, index, 0, 14); index+=14;
		byte2 = Common.Big2Little16(key);
		Common.BufferCopy(buff, byte2, index, 0, 2); index+=2;
		
		return buff;
	}
	
	public void fromBytes(byte[] buff){
		int buff_len = buff.length;
		int index=0;
		byte[] byte4 = new byte[4];
		byte[] byte2 = new byte[2];
		
		// A buffer of any length other than 32 is ignored, and every field keeps its earlier
		// value.
		if(buff_len !=32) return;
		
		Common.BufferCopy(byte4, buff, 0, index, 4); index+= 4;
		magic = Common.BigByte2BigInt(byte4);		
		ver = buff[index]; index++;
		flags =buff[index]; index++;
		type = buff[index]; index++;
		err = buff[index]; index++;
		probe_mask = buff[index]; index++;
		probe_addr = buff[index]; index++;
		Common.BufferCopy(addr, buff, 0, index, 6); index+=6;
		Common.BufferCopy(opt, buff, 0, index, 14); index+=14;
		Common.BufferCopy(byte2, buff, 0, index, 2); index+=2;
		key = Common.Little2Big16(byte2);
	}
}
