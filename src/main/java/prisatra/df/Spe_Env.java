/*
 * Holds one 128-byte device settings record as separate fields, and converts it to and from the
 * raw byte form with fromBytes and toBytes. The fields are declared in record order, and the
 * trailing offset comments give where each one sits. Many single-byte fields (net1 to net5, sio1,
 * sio2) pack several on/off flags and small bit fields; the paired get/set methods read or change
 * just their own bits and leave the other bits of the byte as they were. IP fields go through
 * BigByte2BigInt and BigInt2BigByte, while baud rate, timeout, water mark, ports and id go through
 * the Little/Big helpers, so the record mixes two conversions.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Spe_Env {
    /**
     * fromBytes ignores any buffer whose length differs from this, and toBytes always allocates
     * exactly this many bytes. The last field (id at 0x7C, four bytes) ends at 0x80 = 128, so the
     * offsets fill the record with no gap.
     */
    final public static int BYTE_SIZE = 128;
    private byte[] config = new byte[4]; // 0x00
    private byte[] eth_addr = new byte[6]; // +0x04
    private byte[] secure = new byte[18]; // +0x0A
    private byte[] pad0 = new byte[2]; // +0x1C
    private byte major; // +0x1E
    private byte minor; // +0x1F
    private byte net1; // +0x20
    private byte net2; // +0x21
    private byte net3; // +0x22
    /**
     * net5 sits at 0x23 right after net3, while net4 sits much later at 0x55, so the record order
     * does not follow the numbering in the names.
     */
    private byte net5; // +0x23
    private int local_ip; // +0x24
    private int net_mask; // +0x28
    private int gate_ip; // +0x2C
    private byte[] poe_uid3 = new byte[16]; // +0x30
    private byte[] poe_uid2 = new byte[8]; // +0x40
    private byte[] passwd = new byte[12]; // +0x48
    private byte sio1; // +0x54
    private byte net4; // +0x55
    private byte sio2; // +0x56
    private byte pad2; // +0x57
    private int sio_baud; // +0x58
    private short timeout; // +0x5C +0x5D
    private byte mux_type; // +0x5E
    private byte mux_pad; // +0x5F
    private short water_mark; // +0x60 +0x61
    private short pad4; // +0x62 +0x63
    private int remote_ip; // +0x64
    private short remote_port; // +0x68 +0x69
    private short local_port; // +0x6A +0x6B
    private byte[] poe_uid = new byte[8]; // +0x6C
    private byte[] poe_pwd = new byte[8]; // +0x74
    private int id; // +0x7C

  


    /**
     * Applies default values on top of the current state. Fields not named here keep whatever they
     * held, including config, ports, passwords and the flag bits not set here.
     */
    public void InitSpeEnv() {
        // Writes into the current eth_addr array in place. If setEth_addr earlier stored a
        // caller's array, that caller's array is overwritten as well.
        eth_addr[0] = 0x00;
        eth_addr[1] = 0x30;
        eth_addr[2] = (byte) 0xf9;
        eth_addr[3] = 0x00;
        eth_addr[4] = 0x00;
        eth_addr[5] = 0x01;

        // Only the first six of the eighteen secure bytes are set here. Bytes 6 to 17 keep
        // whatever they held before.
        secure[0] = (byte) 0xd3;
        secure[1] = 0x5a;
        secure[2] = (byte) 0xa2;
        secure[3] = (byte) 0x90;
        secure[4] = 0x5d;
        secure[5] = (byte) 0xf0;
        // Both setters OR bits into net1 (bit 2 and bit 4), so the DHCP and PPPoE bits in the same
        // byte are left unchanged.
        setArp(true);
        setEzcfg(true);

        setLocal_ip(Common.MK_IP(10, 1, 0, 1));
        setNet_mask(Common.MK_IP(255, 0, 0, 0));
        // A gateway of 0 is stored as-is, and toBytes writes it out as four bytes.
        setGate_ip(0);

        // 8 << 2 = 0x20, which lands in bits 2–5 of sio1. The parity, RTS/CTS and XON/XOFF bits
        // are kept.
        setDatabit(8);
        setSio_baud(19200);
        setMux_type((byte) 0);
        setWater_mark((short) 0);

    }

    /**
     * Returns the internal array itself rather than a copy, so changes made through it show up in
     * the next toBytes.
     */
    public byte[] getEth_addr() {
        return eth_addr;
    }

    /**
     * Stores the given reference without copying it or checking its length, unlike setPoe_pwd and
     * setPasswd, which build fresh arrays.
     */
    public void setEth_addr(byte[] eth_addr) {
        this.eth_addr = eth_addr;
    }

    /**
     * DHCP is bit 0 of net1. In the same byte, bit 2 is ARP, bit 4 is Ezcfg and bit 6 is PPPoE.
     */
    public boolean getDhcp() {
        boolean tf = false;
        if ((net1 & (1)) == 1) {
            tf = true;
        }
        return tf;
    }

    /**
     * The compound &= narrows back to byte on its own, so the mask 0xfe clears only bit 0 and
     * leaves the other bits alone.
     */
    public void setDhcp(boolean tf) {
        if (tf) {
            this.net1 |= 1;
        } else {
            this.net1 &= (0xfe);
        }
    }

    public boolean getArp() {
        boolean tf = false;
        if ((net1 & (4)) == 4) {
            tf = true;
        }
        return tf;
    }

    public void setArp(boolean tf) {
        if (tf) {
            this.net1 |= 4;
        } else {
            this.net1 &= (0xfb);
        }
    }

    public boolean getEzcfg() {
        boolean tf = false;
        if ((net1 & (0x10)) == 0x10) {
            tf = true;
        }
        return tf;
    }

    public void setEzcfg(boolean tf) {
        if (tf) {
            this.net1 |= 0x10;
        } else {
            this.net1 &= (0xef);
        }
    }

    public boolean getPppoe() {
        boolean tf = false;
        if ((net1 & (0x40)) == 0x40) {
            tf = true;
        }
        return tf;
    }

    public void setPppoe(boolean tf) {
        if (tf) {
            this.net1 |= 0x40;
        } else {
            this.net1 &= (0xbf);
        }
    }

    /**
     * net2 is a signed byte. When it holds 0x80 it widens to 0xFFFFFF80, and & 0x80 still gives
     * 0x80, so the check works for the sign bit.
     */
    public boolean getPwrDown() {
        boolean tf = false;
        if ((net2 & (0x80)) == 0x80) {
            tf = true;
        }
        return tf;
    }

    public void setPwrDown(boolean tf) {
        if (tf) {
            this.net2 |= 0x80;
        } else {
            this.net2 &= (0x7f);
        }
    }

    /**
     * Remote configuration is bit 1 of net3, the only flag of net3 handled here.
     */
    public boolean getRemoteConfig() {
        boolean tf = false;
        if ((net3 & (2)) == 2) {
            tf = true;
        }
        return tf;
    }

    public void setRemoteConfig(boolean tf) {
        if (tf) {
            this.net3 |= 2;
        } else {
            this.net3 &= (0xfd);
        }
    }

    /**
     * In net5, bit 0 is MAC id, bit 2 is serial no-idle and bit 3 is serial receive drop.
     */
    public boolean getMacId() {
        boolean tf = false;
        if ((net5 & (1)) == 1) {
            tf = true;
        }
        return tf;
    }

    public void setMacId(boolean tf) {
        if (tf) {
            this.net5 |= 1;
        } else {
            this.net5 &= (0xfe);
        }
    }

    public boolean getSioNoIdle() {
        boolean tf = false;
        if ((net5 & (4)) == 4) {
            tf = true;
        }
        return tf;
    }

    public void setSioNoIdle(boolean tf) {
        if (tf) {
            this.net5 |= 4;
        } else {
            this.net5 &= (0xfb);
        }
    }

    public boolean getSioRxDrop() {
        boolean tf = false;
        if ((net5 & (8)) == 8) {
            tf = true;
        }
        return tf;
    }

    public void setSioRxDrop(boolean tf) {
        if (tf) {
            this.net5 |= 8;
        } else {
            this.net5 &= (0xf7);
        }
    }

    /**
     * The whole address is held as one int, built by MK_IP or read by BigByte2BigInt in fromBytes.
     */
    public int getLocal_ip() {

        return local_ip;
    }

    public void setLocal_ip(int local_ip) {

        this.local_ip = local_ip;
    }

    public int getNet_mask() {

        return net_mask;
    }

    public void setNet_mask(int net_mask) {
        this.net_mask = net_mask;
    }

    public int getGate_ip() {

        return gate_ip;
    }

    public void setGate_ip(int gate_ip) {

        this.gate_ip = gate_ip;
    }

    /**
     * Parity occupies bits 0–1 of sio1, so the result is always 0 to 3.
     */
    public int getParity() {
        return sio1 & (3);
    }

    /**
     * The input is cut to two bits before it is stored. For example, 5 stores 1.
     */
    public void setParity(int parity) {
        this.sio1 = (byte) ((sio1 & ~3) | (parity & (3)));
    }

    /**
     * The mask drops the sign extension of sio1 before the shift. For example, sio1 = 0x20 gives
     * 0x20 >> 2 = 8.
     */
    public int getDatabit() {
        return (sio1 & (0x3c)) >> 2;

    }

    /**
     * Only four bits are kept, so values above 15 wrap. For example, 17 << 2 = 0x44, and & 0x3c
     * gives 0x04, which reads back as 1.
     */
    public void setDatabit(int databit) {
        this.sio1 = (byte) ((sio1 & ~0x3c) | ((databit << 2) & 0x3c));
    }

    /**
     * RTS/CTS is bit 6 of sio1, and XON/XOFF (below) is bit 7.
     */
    public boolean getRtsCts() {
        boolean tf = false;
        if ((sio1 & (0x40)) == 0x40) {
            tf = true;
        }
        return tf;
    }

    public void setRtsCts(boolean tf) {
        if (tf) {
            this.sio1 |= 0x40;
        } else {
            this.sio1 &= (0xbf);
        }
    }

    public boolean getXonOff() {
        boolean tf = false;
        if ((sio1 & (0x80)) == 0x80) {
            tf = true;
        }
        return tf;
    }

    public void setXonOff(boolean tf) {
        if (tf) {
            this.sio1 |= 0x80;
        } else {
            this.sio1 &= (0x7f);
        }
    }

    /**
     * In net4, Telnet is bit 0 and WLAN configuration is bit 7.
     */
    public boolean getTelnet() {
        boolean tf = false;
        if ((net4 & (1)) == 1) {
            tf = true;
        }
        return tf;
    }

    public void setTelnet(boolean tf) {
        if (tf) {
            this.net4 |= 1;
        } else {
            this.net4 &= (0xfe);
        }
    }

    public boolean getWlanCfg() {
        boolean tf = false;
        if ((net4 & (0x80)) == 0x80) {
            tf = true;
        }
        return tf;
    }

    public void setWlanCfg(boolean tf) {
        if (tf) {
            this.net4 |= 0x80;
        } else {
            this.net4 &= (0x7f);
        }
    }

    /**
     * sio2 layout: bits 0–1 are the serial type, bits 2–3 the stop bits, bit 4 multiple
     * connection, bits 5–6 the second parity field, and bit 7 the transmit delay.
     */
    public int getSerialType() {
        return sio2 & (3);
    }

    public void setSerialType(int stype) {
        this.sio2 = (byte) ((sio2 & ~3) | (stype & (3)));
    }

    public int getStopbit() {
        return (sio2 & (0xc)) >> 2;
    }

    /**
     * The value is cut to two bits. For example, 2 << 2 = 0x08 is stored, while 4 << 2 = 0x10 is
     * masked away to 0.
     */
    public void setStopbit(int stopbit) {
        this.sio2 = (byte) ((sio2 & ~0xc) | ((stopbit << 2) & 0xc));
    }

    public boolean getMultipleConnection() {
        boolean tf = false;
        if ((sio2 & (0x10)) == 0x10) {
            tf = true;
        }
        return tf;
    }

    public void setMultipleConnection(boolean tf) {
        if (tf) {
            this.sio2 |= 0x10;
        } else {
            this.sio2 &= (0xef);
        }
    }

    public int getParity2() {
        return (sio2 & (0x60)) >> 5;
    }

    /**
     * Two bits at position 5. For example, 3 << 5 = 0x60, and 4 << 5 = 0x80 is masked to 0.
     */
    public void setParity2(int parity2) {
        this.sio2 = (byte) ((sio2 & ~0x60) | ((parity2 << 5) & 0x60));
    }

    public boolean getTxDelay() {
        boolean tf = false;
        if ((sio2 & (0x80)) == 0x80) {
            tf = true;
        }
        return tf;
    }

    public void setTxDelay(boolean tf) {
        if (tf) {
            this.sio2 |= 0x80;
        } else {
            this.sio2 &= (0x7f);
        }
    }

    public int getSio_baud() {

        return sio_baud;
    }

    public void setSio_baud(int sio_baud) {

        this.sio_baud = sio_baud;
    }

    /**
     * Returned as a signed short, with no 0xffff mask the way the port getters have.
     */
    public short getTimeout() {
        return this.timeout;
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
    }

    public byte getMux_type() {
        return mux_type;
    }

    public void setMux_type(byte mux_type) {
        this.mux_type = mux_type;
    }

    public short getWater_mark() {
        return water_mark;
    }

    public void setWater_mark(short water_mark) {
        this.water_mark = water_mark;
    }

    public int getRemote_ip() {
        return remote_ip;
    }

    public void setRemote_ip(int remote_ip) {
        this.remote_ip = remote_ip;
    }

    /**
     * The mask gives the unsigned value. For example, a stored short of -1 returns 65535.
     */
    public int getRemote_port() {
        return remote_port & (0xffff);
    }

    /**
     * Keeps only the low 16 bits. For example, 70000 & 0xffff = 4464.
     */
    public void setRemote_port(int remote_port) {
        this.remote_port = (short) (remote_port & (0xffff));
    }

    public int getLocal_port() {
        return local_port & (0xffff);
    }

    public void setLocal_port(int local_port) {
        this.local_port = (short) (local_port & (0xffff));
    }

    public byte[] getPoe_pwd() {
        return poe_pwd;
    }

    /**
     * Copies at most 8 bytes into a new zeroed array. Shorter input is zero-padded and longer
     * input is cut. A null argument throws NullPointerException at .length.
     */
    public void setPoe_pwd(byte[] poe_pwd) {

        byte[] temp = new byte[8];
        int max_len = poe_pwd.length > 8 ? 8 : poe_pwd.length;
        Common.BufferCopy(temp, poe_pwd, 0, 0, max_len);
        this.poe_pwd = temp;
    }

    /**
     * Returns a new array holding the bytes before the first zero, up to 8. For example,
     * 'a','b',0,... gives length 2, and eight non-zero bytes give all 8.
     */
    public byte[] getPoe_uid() {
        int i;
        for (i = 0; i < 8; i++) {
            if ((poe_uid[i] & (0xff)) == 0)
                break;
        }

        byte[] res = new byte[i];
        Common.BufferCopy(res, poe_uid, 0, 0, i);
        return res;
    }

    public void setPoe_uid(byte[] poe_uid) {
        byte[] temp = new byte[8];
        int max_len = poe_uid.length > 8 ? 8 : poe_uid.length;
        Common.BufferCopy(temp, poe_uid, 0, 0, max_len);
        this.poe_uid = temp;
    }

    public byte[] getPasswd() {
        return passwd;
    }

    /**
     * Always stores a fresh 12-byte array. The number of bytes copied is the input length capped
     * at Common.PASSWD_SIZE, and the rest stay zero.
     */
    public void setPasswd(byte[] passwd) {
        byte[] temp = new byte[12];
        int max_len = passwd.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : passwd.length;
        Common.BufferCopy(temp, passwd, 0, 0, max_len);
        this.passwd = temp;
    }

    /**
     * Reads each field at the offset listed beside its declaration. Array fields are filled in
     * place, so any array handed out by a getter or stored by setEth_addr is overwritten too.
     */
    public void fromBytes(byte[] buff) {
        int buff_len = buff.length;
        int index = 0;
        byte[] byte4 = new byte[4];
        byte[] byte2 = new byte[2];
        // A wrong-length buffer returns silently, and the object keeps its previous state.
        if (buff_len != BYTE_SIZE)
            return;
        Common.BufferCopy(this.config, buff, 0, index, 4);
        index = index + 4;
        Common.BufferCopy(this.eth_addr, buff, 0, index, 6);
        index = index + 6;
        Common.BufferCopy(this.secure, buff, 0, index, 18);
        index = index + 18;
        Common.BufferCopy(this.pad0, buff, 0, index, 2);
        index = index + 2;
        this.major = buff[index];
        index = index + 1;
        this.minor = buff[index];
        index = index + 1;
        this.net1 = buff[index];
        index = index + 1;
        this.net2 = buff[index];
        index = index + 1;
        this.net3 = buff[index];
        index = index + 1;
        this.net5 = buff[index];
        index = index + 1;
        // index is 0x24 here: 4 + 6 + 18 + 2 header bytes plus six single bytes. The scratch byte4
        // and byte2 arrays are reused for every multi-byte field.
        Common.BufferCopy(byte4, buff, 0, index, 4);
        index = index + 4;
        this.local_ip = Common.BigByte2BigInt(byte4);
        Common.BufferCopy(byte4, buff, 0, index, 4);
        index = index + 4;
        this.net_mask = Common.BigByte2BigInt(byte4);
        Common.BufferCopy(byte4, buff, 0, index, 4);
        index = index + 4;
        this.gate_ip = Common.BigByte2BigInt(byte4);
        Common.BufferCopy(this.poe_uid3, buff, 0, index, 16);
        index = index + 16;
        Common.BufferCopy(this.poe_uid2, buff, 0, index, 8);
        index = index + 8;
        // Copies all 12 bytes, whatever Common.PASSWD_SIZE is.
        Common.BufferCopy(this.passwd, buff, 0, index, 12);
        index = index + 12;
        this.sio1 = buff[index];
        index = index + 1;
        this.net4 = buff[index];
        index = index + 1;
        this.sio2 = buff[index];
        index = index + 1;
        this.pad2 = buff[index];
        index = index + 1;
        Common.BufferCopy(byte4, buff, 0, index, 4);
        index = index + 4;
        // From this point the baud rate, timeout, water mark, ports and id use the Little2Big
        // helpers, unlike the IP fields.
        this.sio_baud = Common.Little2Big32(byte4);
        Common.BufferCopy(byte2, buff, 0, index, 2);
        index = index + 2;
        this.timeout = Common.Little2Big16(byte2);
        this.mux_type = buff[index];
        index = index + 1;
        this.mux_pad = buff[index];
        index = index + 1;
        Common.BufferCopy(byte2, buff, 0, index, 2);
        index = index + 2;
        this.water_mark = Common.Little2Big16(byte2);
        Common.BufferCopy(byte2, buff, 0, index, 2);
        index = index + 2;
        this.pad4 = Common.Little2Big16(byte2);
        Common.BufferCopy(byte4, buff, 0, index, 4);
        index = index + 4;
        this.remote_ip = Common.BigByte2BigInt(byte4);
        Common.BufferCopy(byte2, buff, 0, index, 2);
        index = index + 2;
        this.remote_port = Common.Little2Big16(byte2);
        Common.BufferCopy(byte2, buff, 0, index, 2);
        index = index + 2;
        this.local_port = Common.Little2Big16(byte2);
        // index is 0x6C here. The two 8-byte fields and the 4-byte id then bring it to exactly
        // 0x80.
        Common.BufferCopy(this.poe_uid, buff, 0, index, 8);
        index = index + 8;
        Common.BufferCopy(this.poe_pwd, buff, 0, index, 8);
        index = index + 8;
        Common.BufferCopy(byte4, buff, 0, index, 4);
        index = index + 4;
        this.id = Common.Little2Big32(byte4);
    }

    /**
     * Builds a new zeroed buffer of BYTE_SIZE bytes and writes the fields in the same order and
     * widths that fromBytes reads them. Each field uses the counterpart helper: BigInt2BigByte for
     * IPs, and Big2Little for baud, timeout, water mark, ports and id.
     */
    public byte[] toBytes() {

        int index = 0;
        byte[] byte4 = new byte[4];
        byte[] byte2 = new byte[2];
        byte[] buff = new byte[BYTE_SIZE];

        // Copies the declared width of each array field, so the arrays are expected to be at least
        // that long.
        Common.BufferCopy(buff, this.config, index, 0, 4);
        index = index + 4;
        Common.BufferCopy(buff, this.eth_addr, index, 0, 6);
        index = index + 6;
        Common.BufferCopy(buff, this.secure, index, 0, 18);
        index = index + 18;
        Common.BufferCopy(buff, this.pad0, index, 0, 2);
        index = index + 2;
        buff[index] = this.major;
        index = index + 1;
        buff[index] = this.minor;
        index = index + 1;
        buff[index] = this.net1;
        index = index + 1;
        buff[index] = this.net2;
        index = index + 1;
        buff[index] = this.net3;
        index = index + 1;
        buff[index] = this.net5;
        index = index + 1;
        byte4 = Common.BigInt2BigByte(this.local_ip);
        Common.BufferCopy(buff, byte4, index, 0, 4);
        index = index + 4;
        byte4 = Common.BigInt2BigByte(this.net_mask);
        Common.BufferCopy(buff, byte4, index, 0, 4);
        index = index + 4;
        byte4 = Common.BigInt2BigByte(this.gate_ip);
        Common.BufferCopy(buff, byte4, index, 0, 4);
        index = index + 4;
        Common.BufferCopy(buff, this.poe_uid3, index, 0, 16);
        index = index + 16;
        Common.BufferCopy(buff, this.poe_uid2, index, 0, 8);
        index = index + 8;
        Common.BufferCopy(buff, this.passwd, index, 0, 12);
        index = index + 12;
        buff[index] = this.sio1;
        index = index + 1;
        buff[index] = this.net4;
        index = index + 1;
        buff[index] = this.sio2;
        index = index + 1;
        buff[index] = this.pad2;
        index = index + 1;
        byte4 = Common.Big2Little32(sio_baud);
        Common.BufferCopy(buff, byte4, index, 0, 4);
        index = index + 4;
        byte2 = Common.Big2Little16(this.timeout);
        Common.BufferCopy(buff, byte2, index, 0, 2);
        index = index + 2;
        buff[index] = this.mux_type;
        index = index + 1;
        buff[index] = this.mux_pad;
        index = index + 1;
        byte2 = Common.Big2Little16(this.water_mark);
        Common.BufferCopy(buff, byte2, index, 0, 2);
        index = index + 2;
        byte2 = Common.Big2Little16(this.pad4);
        Common.BufferCopy(buff, byte2, index, 0, 2);
        index = index + 2;
        byte4 = Common.BigInt2BigByte(this.remote_ip);
        Common.BufferCopy(buff, byte4, index, 0, 4);
        index = index + 4;
        byte2 = Common.Big2Little16(this.remote_port);
        Common.BufferCopy(buff, byte2, index, 0, 2);
        index = index + 2;
        byte2 = Common.Big2Little16(this.local_port);
        Common.BufferCopy(buff, byte2, index, 0, 2);
        index = index + 2;
        Common.BufferCopy(buff, this.poe_uid, index, 0, 8);
        index = index + 8;
        Common.BufferCopy(buff, this.poe_pwd, index, 0, 8);
        index = index + 8;
        byte4 = Common.Big2Little32(this.id);
        Common.BufferCopy(buff, byte4, index, 0, 4);
        // index now equals BYTE_SIZE, confirming that the writes cover the whole buffer.
        index = index + 4;
        return buff;
    }

}
