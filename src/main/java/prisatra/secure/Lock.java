/*
 * Provides byte-buffer helpers: a stream cipher keyed by a 16-bit value, 16- and 32-bit key
 * derivation from bytes, two 16-bit checksums, and password encoding. The cipher and both key
 * derivations index the shared lock_seq table. Password encoding feeds ezlock_key32 into the
 * password itself. The checksum methods are table-driven (fcs16 with fcs16_table) or bit-by-bit
 * with POLY (update_crc, cal_crc, augment_message_crc). Each check method reads two stored
 * checksum bytes at offset len, so the buffer must hold len+2 bytes.
 */
package prisatra.secure;

import prisatra.lib.Common;

public class Lock {
    private static final int PPPINITFCS16   = 0xffff; /* Initial FCS value */
    private static final int PPPGOODFCS16   = 0xf0b8; /* Good final FCS value */
    private static final short POLY         = 0x1021;
    /* Substitution sequence used by the ezlock cipher and key derivation */
    private static final int[] lock_seq = {130, 208,   2, 250,   4,   9,  48, 105,
                                           162, 218, 188,  62,  56,  90, 136, 228,
                                            54,  42, 210, 209, 216, 131,  64, 152,
                                            24,  58, 132,  27,   6, 215, 159, 185,
                                           223,  23, 255,  67, 181,  30, 134, 148,
                                           237,  89, 116,  28,  13, 118,  98,  47,
                                           163,  40,  76, 155, 142, 240,  59, 233,
                                           224,  10, 236, 235,  49,  61,  32,  63,
                                            31, 101, 197, 230,  68, 150, 160, 145,
                                            72,  205, 170,  75, 248, 179, 141, 192,
                                            99,  180, 125,  95, 119, 229,  86, 243,
                                            83,  211, 106,  91, 144,  93, 241,  57,
                                            244, 97,   46,  80, 100, 169,  55,  53,
                                           177, 94,  139,  38,  84, 109,  16, 194,
                                           196, 108, 45, 121, 172, 117, 113, 149,
                                           12, 199,  39, 123, 115,  36, 176, 138,
                                           193, 129, 201, 212,  85, 133, 122, 204,
                                            78, 220,  88, 128,  21, 214,   0, 200,
                                            92,  20, 146, 147, 238, 140, 166, 184,
                                           120, 217, 239,  34, 189,  33, 158,  37,
                                             5,  77,   8, 203, 164, 165,  51, 167,
                                           127, 182, 206,  65,   3, 173, 79, 175,
                                            96,  17,  26, 247,   7, 191,  50,  74,
                                           187, 221, 186,  25, 174, 102, 124, 252,
                                           151,  22,  18, 195,  41, 183, 73, 137,
                                           231, 103, 154, 153, 135, 168, 251, 207,
                                           202, 111,   1, 104, 107,  71, 112, 110,
                                            66,  43, 234, 219, 114, 222, 254, 198,
                                           157,  82, 161,  52, 227, 143, 242, 81,
                                           232,  60,  15, 178,  35, 225, 226, 29,
                                            70,  19, 253, 156, 171,  87, 246, 44,
                                            14, 249,  69, 190,  11, 213, 126, 245 };

    /**
     * XOR with the same keystream undoes itself, so decryption reuses crypt16. It needs the same
     * key and the same len, because len also feeds the keystream.
     */
    public static final void ezlock_decrypt16(short key,byte[] buf,int start,int len) {
        ezlock_crypt16(key,buf,start,len);
    }

    public static final void ezlock_crypt16(short key, byte[] buf, int start, int len) {

        int count=0;
        int map=0;
        int i;

        // The keystream depends only on key and len, never on start, so a slice decrypts the same
        // wherever it sits in buf.
        for (i=0;i<len;i++) {
            // At the start of each run the short key gains two table entries chosen by the low
            // byte of len, wrapping at 16 bits. For example, if the key becomes 0x0A05, then map=5
            // and count=10, so the next ten bytes are XORed with lock_seq[5] through lock_seq[14].
            if (count==0) {
                key+= lock_seq[len & 0xff];
                key+= lock_seq[255-(len & 0xff)]<<8;
                map=key & 0xff;
                // Only bits 8 to 11 are kept, so any sign extension from the short is masked off;
                // a zero nibble becomes 15, giving runs of 1 to 15 bytes.
                count=(key>>8) & 0xf;
                if (count==0) {count=15;}
            }
            buf[start+i]^=lock_seq[map];
            map++;
            // The map index wraps 255 to 0 within a run, so it always stays inside the 256-entry
            // table.
            map &= 0xff;
            count--;
        }
    }


    public static final short ezlock_key16(byte[] buf,int len) {
        int i,map;
        short key=0;
        for (i=0;i<len;i++) {
            // The byte is signed, so masking is needed after adding len: byte 0xFF with len 4
            // gives -1+4=3, index 3. Both the entry and its mirror at 255-map feed the low and
            // high byte of the short, which wraps on overflow.
            map= (buf[i]+len) & 0xff;
            key+= lock_seq[map];
            key+= lock_seq[255-map]<<8;        
        }
        return key;
    }

    public static final int ezlock_key32(byte[] buf,int len) {
        int i,map;
        int key=0;
        for (i=0;i<len;i++) {
            map= (buf[i]+len) & 0xff;
            key+= lock_seq[map];
            key+= lock_seq[255-map]<<8;        
            // The second pair of bytes comes from an index moved up by 64 and wrapped by
            // subtracting 255, not 256. For example, 200 becomes 264 and then 9; 191 becomes 255
            // and stays.
            map+=64;
            if (map>255) {
                map-=255;
            }
            key+= lock_seq[map]<<16;
            key+= lock_seq[255-map]<<24;        
        }
        return key;
    }

    public static final short comp_fcs16(byte[] buf,int len) {
        int fcs=0;
        short res=0;
        // Runs the table CRC from the initial value, then takes the ones' complement and keeps 16
        // bits.
        fcs=fcs16(PPPINITFCS16,buf,len);
        fcs=fcs ^ 65535;
        res=(short)(fcs & 65535);
        return res;
    }
    
    private static final void print_hex(byte[] buf,int len) {
        System.out.println("print_hex");
        for (int i=0;i<len;i++) {
            String hex=String.format("%02X", buf[i]);
            System.out.print(hex);
            if ((i+1)%10==0) {
                System.out.println();
            }
        }
    
    }
    /**
     * The index is masked after the XOR, so negative data bytes still fall in 0..255. fcs>>8 plus
     * a 16-bit table entry keeps the value within 16 bits when it starts there.
     */
    private static final int fcs16(int fcs,byte[] buf,int len) {
        int i=0;
        while (len>0) {
            fcs=(fcs>>8) ^ fcs16_table[(fcs ^ buf[i]) & 255];
            len--;
            i++;
        }
        return fcs;
    }


    /**
     * Shifts the CRC left one bit at a time, feeding data bits from bit 7 down to bit 0. When the
     * old top bit was set, it XORs POLY. The mask ignores the sign-extended high bits of ch.
     */
    private static final short update_crc(short ch,short crc) {
        short mask=128;
        short xor_flag;
        short i;
        for (i=0;i<8;i++) {
            if ((crc & 0x8000)==0x8000) {
                xor_flag=1;
            }
            else {
                xor_flag=0;
            }
            crc=(short)(crc<<1);
            if ((ch & mask)==mask) {
                crc++;
            }
            if (xor_flag >0) {
                crc ^=POLY;
            }
            mask = (short)(mask >>1);
        }
        return crc;
    }

    public static final short cal_crc(byte[] buf,int size) {
        // Starts from all ones; each byte passes through update_crc in order.
        short crc=(short)0xffff;
        short ch=0;
        int i=0;
        while (size >0) {
            ch=buf[i];
            crc=update_crc(ch,crc);
            i++;
            size--;
        }
        return crc;
    }
    
    public static final short augment_message_crc(short crc) {
        short xor_flag;
        int i=0;
        // Sixteen shifts with no data bits, the same as feeding two zero bytes. This finishes the
        // CRC before it is compared.
        for (i=0;i<16;i++) {
            if ((crc & 0x8000)==0x8000) {
                xor_flag=1;
            }
            else {
                xor_flag=0;
            }
            crc=(short)(crc <<1);
            if (xor_flag >0 ) {
                crc ^=POLY;
            }
        } 
        return crc;
    }
    
    public static final boolean test_fcs16(byte[] buf,int len) {
        // Covers the data plus its two stored checksum bytes. A matching buffer ends at the fixed
        // good value rather than at zero.
        int fcs=fcs16(PPPINITFCS16,buf,len+2);
        if (fcs==PPPGOODFCS16) {
            return true;
        }
        else {
            return false;
        }
    
    }
    
    public static final boolean test_fcs16_ccitt(byte[] buf,int len) {
        byte[] crcBytes=new byte[2];

        short crc=cal_crc(buf,len);
        crc=augment_message_crc(crc);
        // Copies buf[len] and buf[len+1] into crcBytes (destination first, then source,
        // destination offset, source offset, count). The pair is then reordered by
        // Common.Little2Big16 before comparing.
        Common.BufferCopy(crcBytes,buf,0,len,2);
        short saved_crc=Common.Little2Big16(crcBytes);
        if (crc==saved_crc) {
            return true;
        }
        else {
        return false;
        }
    }

    /**
     * Returns zero only when the first PASSWD_SIZE bytes are all zero; an empty array also gives
     * zero. A non-empty buf shorter than PASSWD_SIZE throws.
     */
    public static final int or_passwd(byte[] buf) {
        int i;
        int or=0;
        if (buf.length>0) {
            for(i=0;i<Common.PASSWD_SIZE;i++) {
                or |=buf[i];
            }
            return or;
        }
        else {
            return or;
        }
    }
    
    public static final void encode_passwd(byte[] passwd) {
        byte[] block4=new byte[4];
        // Once a zero byte is found, each later byte up to index 7 is zeroed in turn. So
        // everything after the first terminator is cleared, and passwd must hold at least 8 bytes.
        for (int i=0;i<7;i++) {
            if (passwd[i]==0) {
                passwd[i]=0;
                passwd[i+1]=0;
            }    
        }
        // Each 4-byte half is replaced in place by ezlock_key32 of its own bytes. The first half
        // is hashed before it is overwritten, and the second half is read from bytes 4 to 7, so
        // the halves do not affect each other.
        Common.BufferCopy(block4, passwd, 0, 0, 4);
        int key32=ezlock_key32(block4, 4);
        byte[] keyBytes=Common.Big2Little32(key32);
        Common.BufferCopy(passwd,keyBytes,0,0,4);
        Common.BufferCopy(block4, passwd, 0, 4, 4);
        key32=ezlock_key32(block4, 4);
        keyBytes=Common.Big2Little32(key32);
        Common.BufferCopy(passwd,keyBytes,4,0,4);
    }


    /**
     * Holds 256 16-bit entries, indexed by the low byte of the running value XOR the data byte in
     * fcs16.
     */
    public static final int[] fcs16_table = {
      0x0000, 0x1189, 0x2312, 0x329b, 0x4624, 0x57ad, 0x6536, 0x74bf,
      0x8c48, 0x9dc1, 0xaf5a, 0xbed3, 0xca6c, 0xdbe5, 0xe97e, 0xf8f7,
      0x1081, 0x0108, 0x3393, 0x221a, 0x56a5, 0x472c, 0x75b7, 0x643e,
      0x9cc9, 0x8d40, 0xbfdb, 0xae52, 0xdaed, 0xcb64, 0xf9ff, 0xe876,
      0x2102, 0x308b, 0x0210, 0x1399, 0x6726, 0x76af, 0x4434, 0x55bd,
      0xad4a, 0xbcc3, 0x8e58, 0x9fd1, 0xeb6e, 0xfae7, 0xc87c, 0xd9f5,
      0x3183, 0x200a, 0x1291, 0x0318, 0x77a7, 0x662e, 0x54b5, 0x453c,
      0xbdcb, 0xac42, 0x9ed9, 0x8f50, 0xfbef, 0xea66, 0xd8fd, 0xc974,
      0x4204, 0x538d, 0x6116, 0x709f, 0x0420, 0x15a9, 0x2732, 0x36bb,
      0xce4c, 0xdfc5, 0xed5e, 0xfcd7, 0x8868, 0x99e1, 0xab7a, 0xbaf3,
      0x5285, 0x430c, 0x7197, 0x601e, 0x14a1, 0x0528, 0x37b3, 0x263a,
      0xdecd, 0xcf44, 0xfddf, 0xec56, 0x98e9, 0x8960, 0xbbfb, 0xaa72,
      0x6306, 0x728f, 0x4014, 0x519d, 0x2522, 0x34ab, 0x0630, 0x17b9,
      0xef4e, 0xfec7, 0xcc5c, 0xddd5, 0xa96a, 0xb8e3, 0x8a78, 0x9bf1,
      0x7387, 0x620e, 0x5095, 0x411c, 0x35a3, 0x242a, 0x16b1, 0x0738,
      0xffcf, 0xee46, 0xdcdd, 0xcd54, 0xb9eb, 0xa862, 0x9af9, 0x8b70,
      0x8408, 0x9581, 0xa71a, 0xb693, 0xc22c, 0xd3a5, 0xe13e, 0xf0b7,
      0x0840, 0x19c9, 0x2b52, 0x3adb, 0x4e64, 0x5fed, 0x6d76, 0x7cff,
      0x9489, 0x8500, 0xb79b, 0xa612, 0xd2ad, 0xc324, 0xf1bf, 0xe036,
      0x18c1, 0x0948, 0x3bd3, 0x2a5a, 0x5ee5, 0x4f6c, 0x7df7, 0x6c7e,
      0xa50a, 0xb483, 0x8618, 0x9791, 0xe32e, 0xf2a7, 0xc03c, 0xd1b5,
      0x2942, 0x38cb, 0x0a50, 0x1bd9, 0x6f66, 0x7eef, 0x4c74, 0x5dfd,
      0xb58b, 0xa402, 0x9699, 0x8710, 0xf3af, 0xe226, 0xd0bd, 0xc134,
      0x39c3, 0x284a, 0x1ad1, 0x0b58, 0x7fe7, 0x6e6e, 0x5cf5, 0x4d7c,
      0xc60c, 0xd785, 0xe51e, 0xf497, 0x8028, 0x91a1, 0xa33a, 0xb2b3,
      0x4a44, 0x5bcd, 0x6956, 0x78df, 0x0c60, 0x1de9, 0x2f72, 0x3efb,
      0xd68d, 0xc704, 0xf59f, 0xe416, 0x90a9, 0x8120, 0xb3bb, 0xa232,
      0x5ac5, 0x4b4c, 0x79d7, 0x685e, 0x1ce1, 0x0d68, 0x3ff3, 0x2e7a,
      0xe70e, 0xf687, 0xc41c, 0xd595, 0xa12a, 0xb0a3, 0x8238, 0x93b1,
      0x6b46, 0x7acf, 0x4854, 0x59dd, 0x2d62, 0x3ceb, 0x0e70, 0x1ff9,
      0xf78f, 0xe606, 0xd49d, 0xc514, 0xb1ab, 0xa022, 0x92b9, 0x8330,
      0x7bc7, 0x6a4e, 0x58d5, 0x495c, 0x3de3, 0x2c6a, 0x1ef1, 0x0f78
    };

}
