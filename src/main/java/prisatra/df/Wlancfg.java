/*
 * Packs a Wlan_Env record and an Ezcfg_Tail into one buffer, with the Wlan_Env bytes first and the
 * tail's bytes right after, and splits such a buffer back into the two parts.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Wlancfg {
	
	public final static int BYTE_SIZE = Wlan_Env.BYTE_SIZE + Ezcfg_Tail.BYTE_SIZE;
	
	private Wlan_Env wlan;
	private Ezcfg_Tail tail;
	
	public Wlancfg()
	{
		wlan = new Wlan_Env();
		tail = new Ezcfg_Tail();
	}
	
	public Ezcfg_Tail getTail()
	{
		return tail;
	}
	
	public void setTail(Ezcfg_Tail tail)
	{
		this.tail = tail;
	}
	
	public Wlan_Env getWlan()
	{
		return wlan;
	}
	
	public void setWlan(Wlan_Env wlan)
	{
		this.wlan = wlan;
	}
	
	public byte[] toBytes()
	{
		int index = 0;
		byte[] buf = new byte[BYTE_SIZE];
		byte[] temp;
		temp = wlan.toBytes();
		Common.BufferCopy(buf, temp, index, 0, Wlan_Env.BYTE_SIZE);
		index += Wlan_Env.BYTE_SIZE;
		temp = tail.toBytes();
		Common.BufferCopy(buf, temp, index, 0, Ezcfg_Tail.BYTE_SIZE);
		index += Ezcfg_Tail.BYTE_SIZE;
		return buf;
	}
	
	public void fromBytes(byte[] buf) 
	{
	    int index = 0;
	    byte[] temp = new byte[Wlan_Env.BYTE_SIZE];
            // buf must hold at least BYTE_SIZE bytes or this copy throws, and extra bytes are
            // ignored; the slice is exactly Wlan_Env.BYTE_SIZE long, so wlan.fromBytes never skips
            // it for its length.
            Common.BufferCopy(temp, buf, 0, index, Wlan_Env.BYTE_SIZE);
            index += Wlan_Env.BYTE_SIZE;
            wlan.fromBytes(temp);
			
	    temp = new byte[Ezcfg_Tail.BYTE_SIZE];
            Common.BufferCopy(temp, buf, 0, index, Ezcfg_Tail.BYTE_SIZE);
            index += Ezcfg_Tail.BYTE_SIZE;
            tail.fromBytes(temp);
	}
}
