/*
 * Holds an 84-byte option block, a 32-byte comment, a 32-byte extended area and a 20-byte area,
 * and copies it to and from a flat byte array in that order.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Etc_Opt {
	
	public static final int BYTE_SIZE= 84;
	
	private byte[] comment = new byte[32];
	private byte[] ext_opt = new byte[32];
	private byte[] opt = new byte[20];
	
	/**
	 * @notes 获取配置描述
	 * @return 配置描述数据
	 **/
	public byte[] getComment(){
		
		int i = 0;
		// Stops at the first zero byte, so a comment starting 'a','b',0 yields 2 bytes; with no
		// zero byte all 32 are returned.
		for(i=0; i<32; i++){
			if((comment[i]&0xff)==0) break;
		}
		byte[] res = new byte[i];
		Common.BufferCopy(res, comment, 0, 0, i);
		return res;
	}
	
	public void setComment(byte[] comment) {
		// Input longer than 32 bytes is cut to 32, and shorter input is zero-padded, which is what
		// lets getComment find the end.
		byte[] temp = new byte[32];
		int max_len = comment.length > 32? 32:comment.length;
		Common.BufferCopy(temp, comment, 0, 0, max_len);
		this.comment = temp;
	}
	
	private byte[] getExt_opt() {
		return ext_opt;
	}
	private void setExt_opt(byte[] ext_opt) {
		this.ext_opt = ext_opt;
	}
	private byte[] getOpt() {
		return opt;
	}
	private void setOpt(byte[] opt) {
		this.opt = opt;
	}
	
	public byte[] toBytes(){
		byte[] buf = new byte[BYTE_SIZE];
		int index=0;
		
		Common.BufferCopy(buf, comment, index, 0, 32); index+=32;
		Common.BufferCopy(buf, ext_opt, index, 0, 32); index+=32;
		Common.BufferCopy(buf, opt, index, 0, 20); index+=20;
		
		return buf;
	}
	
	public void fromBytes(byte[] buf){
		int index = 0;
		Common.BufferCopy(comment, buf, 0, index, 32); index+=32;
		Common.BufferCopy(ext_opt, buf, 0, index, 32); index+=32;
		Common.BufferCopy(opt, buf, 0, index, 20); index+=20;
	}
}
