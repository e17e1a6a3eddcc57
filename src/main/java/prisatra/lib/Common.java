package prisatra.lib;

import java.util.Random;

/**
 * Shared status codes, message type and flag values, and byte-order helpers.
 */
public final class Common {
	public static final int EZTCP_NO_ERR = 0;
	public static final int EZTCP_ERR = -1;
	public static final int EZTCP_ERR_PWD = -100;
	public static final int EZTCP_ERR_RES = -200;	
	public static final int PASSWD_SIZE = 8;
	
	public static final int EZCFG_TYPE_DEBUG = 0x0;
	public static final int EZCFG_TYPE_PROBE = 0x1;
	public static final int EZCFG_TYPE_RCFG = 0x2;
	public static final int EZCFG_TYPE_WCFG = 0x3;
	public static final int EZCFG_TYPE_WPWD = 0x4;
	public static final int EZCFG_TYPE_STAT = 0x5;
	public static final int EZCFG_TYPE_WETH = 0x6;
	private static final int EZCFG_TYPE_WALL = 0x7;
	public static final int EZCFG_TYPE_RST = 0x8;
	public static final int EZCFG_TYPE_CLOSE_TCP = 0x9;
	
	public static final int EZCFG_ERR_OK = 0;
	public static final int EZCFG_ERR_LOCK = 1;
	public static final int EZCFG_ERR_NPW = 2;
	
	public static final int EZCFG_FLAG_ENC = 0x01;
	public static final int EZCFG_FLAG_RCFG = 0x02;
	public static final int EZCFG_FLAG_REPLY = 0x80;
	
	public static final int MUX_TYPE_T2S = 0; /* UART to BT_RF_SPP */
	public static final int MUX_TYPE_ATC = 1; /* UART to BT_RF_SPP AT Command */
	public static final int MUX_TYPE_COD = 2; /* UART to BT_RF_SPP Close on demand */
	public static final int MUX_TYPE_TOC = 3; /* UART/BT_RF_SPP to Campus Network */
	public static final int MUX_TYPE_MCI = 4; /* Multiple Client and UART to one single BT_RF_SPP */
	public static final int MUX_TYPE_POC = 5; /* UART/BT_RF_SPP to Para_Port */	
	/**
	 * MK_IP
	 * <p>
	 * Usage: To convert IP address bytes[b1.b2.b3.b4] to int
	 * @param b1, b2, b3, b4
	 * @return int ip value
	 * 
	 */
	public final static int MK_IP(int b1, int b2, int b3, int b4)
	{
		int ip = 0;
		// b1..b4 must be 0..255, or bits spill into the neighbouring bytes; MK_IP(192, 168, 1, 10)
		// = 0xC0A8010A.
		ip |= b1<<24;
		ip |= b2<<16;		
		ip |= b3<<8;
		ip |= b4;
		return ip;
	}	
	/**
	 * Byte2Big16
	 * <p>
	 * Usage: To convert a byte to a big endian short
	 * @param buf - name of byte
	 * @return A short of big endian
	 * 
	 */
	public final static short Byte2Big16(byte buf)
	{
		// The mask stops sign extension, so byte 0xFF becomes 255, not -1.
		return (short)(buf & 0xFF);
	}
	/**
	 * Little2Big16
	 * <p>
	 * Usage: To convert a little endian short type to a big endian short type
	 * @param little - name of little endian Byte
	 * @return A short of big endian
	 * 
	 */
	public final static short Little2Big16(byte[] little)
	{
		short res = 0;
		// little[0] is the low byte: {0x34, 0x12} gives 0x1234. When bit 15 is set, the short
		// comes back negative.
		res |= (little[1] << 8) & 0xFF00;
		res |= little[0] & 0xFF;
		return res;
	}
	/**
	 * Little2Big32
	 * <p>
	 * Usage: To convert a little endian Byte type to a big endian int type 
	 * @param name of little endian Byte
	 * @return An interger of big endian
	 * 
	 */
	public final static int Little2Big32(byte[] little)
	{
		int res = 0;
		// Each mask drops the sign bits a negative byte brings when it widens; {0x78, 0x56, 0x34,
		// 0x12} gives 0x12345678.
		res |= (little[3] << 24) & 0xFF000000;
		res |= (little[2] << 16) & 0x00FF0000;
		res |= (little[1] << 8) & 0x0000FF00;
		res |= little[0] & 0x000000FF;
		return res;
	}
	/**
	 * Little2Big64
	 * <p>
	 * Usage: To convert a little endian Byte type to a big endian long type
	 * @param name of little endian Byte
	 * @return A long of big endian
	 * 
	 */
	public final static long Little2Big64(byte[] little)
	{
		long res = 0;
		res |= ((long)little[3] << 24) & 0xFF000000L;
		res |= ((long)little[2] << 16) & 0x00FF0000;
		res |= ((long)little[1] << 8) & 0x0000FF00;
		res |= little[0] & 0x000000FF;
		return res;
	}
	/**
	 * Big2Little16
	 * <p>
	 * Usage: To convert a big endian short type to a little endian Byte type 
	 * @param big - name of big endian short
	 * @return Byte array of little endian 
	 * 
	 */
	public final static byte[] Big2Little16(short big)
	{
		byte[] temp = new byte [2];
		// Low byte goes first: 0x1234 gives {0x34, 0x12}.
		temp[1] = (byte)((big & 0xFF00) >> 8);
		temp[0] = (byte)(big & 0x00FF);
		
		return temp;
	}
	/**
	 * Big2Little32
	 * <p>
	 * Usage: To convert a big endian interger type to a little endian Byte type
	 * @param name of big endian interger
	 * @return Byte array of little endian 
	 * 
	 */
	public final static byte[] Big2Little32(int big)
	{
		byte[] temp = new byte [4];
		
		// The byte cast keeps only the low eight bits, so the sign bits copied in by >> do no
		// harm.
		temp[3] = (byte)((big & 0xFF000000) >> 24);
		temp[2] = (byte)((big & 0x00FF0000) >> 16);
		temp[1] = (byte)((big & 0x0000FF00) >> 8);
		temp[0] = (byte)(big & 0x000000FF);
		
		return temp;
	}
	/**
	 * BigByte2BigInt
	 * <p>
	 * Usage: To convert a big endian Byte type to a big endian int type 
	 * @param name of big endian Byte type
	 * @return int
	 * 
	 */
	public final static int BigByte2BigInt(byte[] b)
	{
		int res = 0;
		// Most significant byte first: {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
		res |= (b[0] << 24) & 0xFF000000;
		res |= (b[1] << 16) & 0x00FF0000;
		res |= (b[2] << 8) & 0x0000FF00;
		res |= b[3] & 0x000000FF;
		return res;
	}
	/**
	 * BigInt2BigByte
	 * <p>
	 * Usage: To convert a big endian int type to a big endian Byte type
	 * @param name of big endian int type
	 * @return Byte
	 * 
	 */
	public final static byte[] BigInt2BigByte(int bi)
	{
		byte[] temp = new byte [4];
		
		temp[0] = (byte)((bi & 0xFF000000) >> 24);
		temp[1] = (byte)((bi & 0x00FF0000) >> 16);
		temp[2] = (byte)((bi & 0x0000FF00) >> 8);
		temp[3] = (byte)(bi & 0x000000FF);
		
		return temp;
	}
	/**
	 * BufferCopy
	 * <p>
	 * Usage: To copy buffer, copy buf from src to dest start from src_start and end at length elements 
	 * @param dest, src, dest_start, src_start, length
	 * @return none
	 * 
	 */
	
	public final static void BufferCopy( byte[] dest, byte[] src, int dest_start, int src_start, int length )
	{
		// A zero or negative length copies nothing. Indexes are not checked, so a range past
		// either array throws ArrayIndexOutOfBoundsException.
		if (length < 0) 
			return;
		
		for (int i=0; i<length; i++)
		{
			dest[dest_start] = src[src_start];
			src_start++;
			dest_start++;
		}
	}
	
	/**
	 * GetUdpPort
	 * <p>
	 * Usage: To get source udp port.
	 * @param none
	 * @return integer  
	 * 
	 */
	public final static int GetUdpPort()
	{
		int res = 0;
		Random rand = new Random();
		res = rand.nextInt();
		// Keeping the low 16 bits gives a port in 0..65535, and 0 can come out.
		res &= 0xFFFF;
		return res;		
	}
	
	/**
	 * BufferCompare
	 * <p>
	 * Usage: Comare buf1 with buf2 with length len
	 * @param buf1, buf2, len
	 * @return true-->the first len elements of buf1 and buf2 are equal; false-->buf1 isn't equal to buf2
	 * 
	 */
	public final static boolean BufferCompare(byte[] buf1, byte[] buf2, int len)
	{
		// len 0 gives true; a len longer than either array throws unless a difference turns up
		// first.
		boolean tf = true;
		for (int i=0; i<len; i++){
			if (buf1[i] != buf2[i]){
				tf = false;
				break;
			}
		}
		
		return tf;
	}

}
