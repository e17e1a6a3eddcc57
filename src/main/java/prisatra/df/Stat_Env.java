/*
 * Decodes a device status reply made of records, each with a code byte, a length byte and a
 * payload. Known codes fill display strings (version, frequency, MAC and IP addresses, uptime,
 * text) or traffic counters. The constructor does nothing, so every field stays null or 0 until
 * fromBytes meets a matching record. A later call overwrites only the fields whose records it
 * contains. The getters just return the last decoded values.
 */
package prisatra.df;

import prisatra.lib.Common;

public class Stat_Env {
        private String ver;
        private String freq;
        private String mac_addr;
        private String ip_addr;
        private String sub_mask;
        private String gate_addr;
        private String uptime;
        private long sio_rx;
        private long sio_tx;
        private long eth_rx;
        private long eth_tx;
        private String text;
       
        /**
         * Record codes compared against the first byte of each record. Code 0 ends parsing.
         */
        private final int STAT_END = 0;
        private final int STAT_VER = 1;
        private final int STAT_TEXT = 2;
        private final int STAT_SEP = 3;
        private final int STAT_MAC_ADDR = 16;
        private final int STAT_LOCAL_IP = 17;
        private final int STAT_NET_MASK = 18;
        private final int STAT_GATE_IP = 19;
        private final int STAT_DNS_IP   = 20;
        private final int STAT_UPTIME   = 32;
        private final int STAT_SIO1_RX    = 64;
       private final int STAT_SIO1_TX    = 65;
       private final int STAT_IF0_RX   = 96;
       private final int STAT_IF0_TX      = 97;
       private final int STAT_IF0_CRC     = 98;
       private final int STAT_IF0_ALIGN   = 99;
       private final int STAT_IF0_LOST    = 100;
    public Stat_Env() {
           
  }
        public long getEth_rx() {
               return eth_rx;
        }
        public long getEth_tx() {
               return eth_tx;
        }
        public String getFreq() {
               return freq;
        }
        public String getGate_addr() {
               return gate_addr;
        }       
        public String getIp_addr() {
               return ip_addr;
        }
        public String getMac_addr() {
               return mac_addr;
        }
        
        public long getSio_rx() {
              return sio_rx;              
        }
        public long getSio_tx() {
              return sio_tx;
        }
        
        public String getSub_mask() {
               return sub_mask;
        }
        public String getText() {
               return text;
        }
     
        
        public String getUptime() {
               return uptime;
        }
        public String getVer() {
               return ver;
        }
        // Parses a sequence of (code, length, payload) records; length includes the two header bytes
        public void fromBytes(byte[] buf) {           
           // Any record that is cut short ends the loop. Values set by earlier records are kept.
           int buf_len = buf.length;            
           int i;
           // i is advanced inside the body: past the two header bytes, then past the payload at
           // the end.
           for(i=0; i<buf_len;){
               // Read as a signed byte, so a code byte above 127 becomes negative and falls to
               // default.
               int code=buf[i++];
               if(code==STAT_END) break;
               // A code byte that is the buffer's last byte has no length byte, so parsing stops.
               if(i>=buf_len) break;
               int code_len=buf[i++];           
               // The length counts the two header bytes. For example, a length byte of 6 means 4
               // payload bytes. A length byte above 127 is negative once read, so code_len < 0
               // stops the loop.
               code_len=code_len-2;
               // Stops if the stated payload runs past the end of the buffer.
               if(code_len<0 || code_len>buf_len-i) break;
               switch(code){
                  case STAT_VER:                      
                     // A payload too short for its code skips the assignment, but i still moves
                     // past it at the end of the loop.
                     if(code_len<4) break;
                     // Example: bytes 1, 2, 0, 50 give ver "1.2A" and freq "50M". The third byte
                     // is added to 'A' and printed with %c.
                     ver=String.format("%d.%d%c",buf[i],buf[i+1],('A'+buf[i+2]));
                     freq=String.format("%dM", buf[i+3]);
                     break;
                     case STAT_TEXT: {
                     // The text ends at the first zero byte inside the payload, or at the payload
                     // end if there is no zero. It is decoded with the platform default charset.
                     byte[] temp = new byte[code_len];
        
                     Common.BufferCopy(temp,buf,0,i,code_len);                   
                     int j=0;
                     for(j=0;j<code_len;j++){
                        if((temp[j]&0xff)==0) break;
                     }                   
                     byte[] res=new byte[j];
                     Common.BufferCopy(res,temp,0,0,j);
                     text=new String(res);                           
                     }
                     break;
                     case STAT_MAC_ADDR:
                        if(code_len<6) break;
                        // Java's %X on a negative byte adds 256, so (byte)0xF9 prints as F9 rather
                        // than a sign-extended value. Only the first six payload bytes are used.
                        mac_addr=String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                            buf[i],
                            buf[i+1],
                            buf[i+2],
                            buf[i+3],
                            buf[i+4],
                            buf[i+5]);
                        break;
                     case STAT_LOCAL_IP:
                        if(code_len<4) break;
                        // Only the first four payload bytes are read, each passed through
                        // Common.Byte2Big16 before %d.
                        ip_addr=String.format("%d.%d.%d.%d",
                            Common.Byte2Big16(buf[i]),
                            Common.Byte2Big16(buf[i+1]),
                            Common.Byte2Big16(buf[i+2]),
                            Common.Byte2Big16(buf[i+3]));
                        break;
                     case STAT_GATE_IP:
                        if(code_len<4) break;
                        gate_addr=String.format("%d.%d.%d.%d",
                              Common.Byte2Big16(buf[i]),
                              Common.Byte2Big16(buf[i+1]),
                              Common.Byte2Big16(buf[i+2]),
                              Common.Byte2Big16(buf[i+3]));
                         break;
                     case STAT_NET_MASK:
                           if(code_len<4) break;
                           sub_mask=String.format("%d.%d.%d.%d",
                                Common.Byte2Big16(buf[i]),
                                Common.Byte2Big16(buf[i+1]),
                                Common.Byte2Big16(buf[i+2]),
                                Common.Byte2Big16(buf[i+3]));
                           break;                       
                     case STAT_UPTIME:{
                        if(code_len<4) break;
                        // Only the first four payload bytes are copied into the scratch array
                        // passed to Little2Big64.
                        byte[] temp= new byte[4];
                        Common.BufferCopy(temp,buf, 0,i,4);
                        // This local shadows the uptime field, which is why the result is assigned
                        // through this.uptime.
                        long uptime=Common.Little2Big64(temp);
                        long uptime_day,uptime_hour,uptime_minute,uptime_second;
                        // The raw count is divided by 100 and then split into whole days, hours,
                        // minutes and seconds. For example, 9000000 / 100 = 90000 gives 1 day, and
                        // the remaining 3600 gives "1 days, 01:00:00".
                        uptime=uptime/100;
                        uptime_day=uptime/(24*3600);
                        uptime=uptime-uptime_day*24*3600;
                        uptime_hour=uptime/3600;
                        uptime=uptime-uptime_hour*3600;
                        uptime_minute=uptime/60;
                        uptime=uptime-uptime_minute*60;
                        uptime_second=uptime;
                        this.uptime=String.format("%d days, %02d:%02d:%02d",
                              uptime_day,
                              uptime_hour,
                              uptime_minute,
                              uptime_second);
                        }
                              break;
                              // Each counter record fills its field from the first four payload
                              // bytes through Little2Big64.
                              case STAT_SIO1_RX: {
                              if(code_len<4) break;
                              byte[] temp= new byte[4];
                              Common.BufferCopy(temp,buf, 0,i,4);
                              sio_rx=Common.Little2Big64(temp);                                                   
                              }
                              break;
                              case STAT_SIO1_TX: {
                              if(code_len<4) break;
                              byte[] temp= new byte[4];
                              Common.BufferCopy(temp,buf, 0,i,4);
                              sio_tx=Common.Little2Big64(temp);                                                   
                              }
                              break;
                              case STAT_IF0_RX: {
                              if(code_len<4) break;
                              byte[] temp= new byte[4];
                              Common.BufferCopy(temp,buf, 0,i,4);
                              eth_rx=Common.Little2Big64(temp);                                                   
                              }
                              break;
                              case STAT_IF0_TX: {
                              if(code_len<4) break;
                              byte[] temp= new byte[4];
                              Common.BufferCopy(temp,buf, 0,i,4);
                              eth_tx=Common.Little2Big64(temp);                                                   
                              }
                              break;
                   default:                      
                      break;
               }
                // Skips the payload for every code, including unknown ones. A length byte of 2
                // gives code_len 0, so only the header is consumed.
                i+=code_len;
           }
        }
}
