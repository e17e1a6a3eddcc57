/*
 * Builds a 256-byte configuration image from five sections in a fixed order: header, environment,
 * password, option block and tail. toBytes serializes each part and lays it at a running offset,
 * and fromBytes cuts the same spans back out and hands each to that part's parser. Both methods
 * must keep the same order and sizes, and the section sizes must add up to no more than 256.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Ezcfg {
	private Ezcfg_Head 	head 		= new Ezcfg_Head();
	private Spe_Env 	env			= new Spe_Env();
	private byte[] 		passwd		= new byte[Common.PASSWD_SIZE];
	private Etc_Opt		opt			= new Etc_Opt();
	private Ezcfg_Tail  tail		= new Ezcfg_Tail();
	
	public static final int BYTE_SIZE = 256;
	
	public byte[] toBytes(){
		byte[] buf = new byte[BYTE_SIZE];
		int index =0;
		byte[] temp = head.toBytes();
		// The header takes bytes 0 to 31, and the option block and tail take 88 more, which leaves
		// at most 136 bytes for the environment and password.
		Common.BufferCopy(buf, temp, index, 0, Ezcfg_Head.BYTE_SIZE); index+=Ezcfg_Head.BYTE_SIZE;
		
		temp = env.toBytes();
		Common.BufferCopy(buf, temp, index, 0, Spe_Env.BYTE_SIZE); index+=Spe_Env.BYTE_SIZE;
		
		Common.BufferCopy(buf, passwd, index, 0, Common.PASSWD_SIZE); index+=Common.PASSWD_SIZE;
		
		temp = opt.toBytes();
		Common.BufferCopy(buf, temp, index, 0, Etc_Opt.BYTE_SIZE); index+=Etc_Opt.BYTE_SIZE;
		
		temp = tail.toBytes();
		Common.BufferCopy(buf, temp, index, 0, Ezcfg_Tail.BYTE_SIZE); index+=Ezcfg_Tail.BYTE_SIZE;
		
		
		return buf;
	}
	
	public void fromBytes(byte[] buf){
		int index= 0;
		// Each slice goes into an array of exactly its section's size, because the header and tail
		// parsers ignore arrays of any other length.
		byte[] temp = new byte[Ezcfg_Head.BYTE_SIZE];
		Common.BufferCopy(temp, buf, 0, index, Ezcfg_Head.BYTE_SIZE); index+=Ezcfg_Head.BYTE_SIZE;
		head.fromBytes(temp);
		
		temp = new byte[Spe_Env.BYTE_SIZE];
		Common.BufferCopy(temp, buf, 0, index, Spe_Env.BYTE_SIZE); index += Spe_Env.BYTE_SIZE;
		env.fromBytes(temp);
				
		Common.BufferCopy(passwd, buf, 0, index, Common.PASSWD_SIZE); index += Common.PASSWD_SIZE;
		
		temp = new byte[Etc_Opt.BYTE_SIZE];
		Common.BufferCopy(temp, buf, 0, index, Etc_Opt.BYTE_SIZE); index += Etc_Opt.BYTE_SIZE;
		opt.fromBytes(temp);
		
		temp = new byte[Ezcfg_Tail.BYTE_SIZE];
		Common.BufferCopy(temp, buf, 0, index, Ezcfg_Tail.BYTE_SIZE); index += Ezcfg_Tail.BYTE_SIZE;
		tail.fromBytes(temp);
	}
	
	public Spe_Env getEnv() {
		return env;
	}
	public void setEnv(Spe_Env env) {
		this.env = env;
	}
	public Ezcfg_Head getHead() {
		return head;
	}
	public void setHead(Ezcfg_Head head) {
		this.head = head;
	}
	public Etc_Opt getOpt() {
		return opt;
	}
	public void setOpt(Etc_Opt opt) {
		this.opt = opt;
	}
	public byte[] getPasswd() {
		return passwd;
	}
	public void setPasswd(byte[] passwd) {
		// Copies into a fresh PASSWD_SIZE array, so longer input is cut and shorter input is
		// zero-padded.
		byte[] temp = new byte[Common.PASSWD_SIZE];
		int max_len = passwd.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : passwd.length;
		Common.BufferCopy(temp, passwd, 0, 0, max_len);
		this.passwd = temp;
	}
	public Ezcfg_Tail getTail() {
		return tail;
	}
	public void setTail(Ezcfg_Tail tail) {
		this.tail = tail;
	}
}
