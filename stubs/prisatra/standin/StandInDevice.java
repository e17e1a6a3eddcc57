/*
 * STAND-IN for the serial-to-Ethernet device that PrisaTra configures; it is not the device.
 * Written from the library's own code (PrisaTra.ComposeSendBlock and ComposeRecvBlock), not from
 * the device's firmware, so that the library's calls have something to talk to on this machine.
 *
 * Start from the command line: StandInDevice IP MAC [IP MAC ...], one device per pair, for
 * example 127.0.0.2 00:30:f9:00:00:02. Each device listens on IP:50005 for requests by IP and on
 * the wildcard address, port 50005, for broadcasts.
 */
package prisatra.standin;

import prisatra.df.Etc_Opt;
import prisatra.df.Ezcfg;
import prisatra.df.Ezcfg_Head;
import prisatra.df.Ezcfg_Tail;
import prisatra.df.Spe_Env;
import prisatra.df.Wlan_Env;
import prisatra.df.Wlancfg;
import prisatra.lib.Common;
import prisatra.secure.Lock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

public class StandInDevice implements AutoCloseable
{
  public static final int PORT = 50005;

  private static final int REQUEST_SIZE = Ezcfg.BYTE_SIZE + Wlancfg.BYTE_SIZE;

  // the device's hardware: revision letter (0 is 'A') and clock in MHz, as its status reports them
  private static final byte REVISION = 0;
  private static final byte CLOCK_MHZ = 40;

  private final String name;
  private final byte[] mac;
  private Spe_Env env = new Spe_Env();
  private Wlan_Env wlan = new Wlan_Env();
  private Etc_Opt opt = new Etc_Opt();
  private byte[] passwd = new byte[Common.PASSWD_SIZE]; // encoded as the library sends it; all zero: no password
  private long start = System.currentTimeMillis();
  private long eth_rx;
  private long eth_tx;

  private final DatagramSocket own;
  private final DatagramSocket any;

  // the request handled last, from where, and its reply, so that the library's repeat is not acted on twice
  private SocketAddress last_from;
  private byte[] last_request;
  private byte[] last_reply;

  public StandInDevice(String ip, String mac) throws IOException
  {
    this.name = ip;
    this.mac = new byte[6];
    String[] parts = mac.split(":");
    for (int i = 0; i < 6; i++)
    {
      this.mac[i] = (byte)Integer.parseInt(parts[i], 16);
    }

    env.InitSpeEnv();
    byte[] record = env.toBytes();
    record[0x1E] = 1; // firmware major
    record[0x1F] = 2; // firmware minor
    env.fromBytes(record);
    env.setEth_addr(this.mac);
    env.setLocal_ip(Common.BigByte2BigInt(InetAddress.getByName(ip).getAddress()));
    env.setNet_mask(Common.MK_IP(255, 0, 0, 0));
    env.setGate_ip(Common.MK_IP(127, 0, 0, 1));
    env.setLocal_port(1470);
    env.setStopbit(1);
    env.setRtsCts(true);
    wlan.setTarget_ssid("standin".getBytes());
    wlan.setCCType(1);
    wlan.setChannel(11);
    opt.setComment(("stand-in " + ip).getBytes());

    own = open(new InetSocketAddress(ip, PORT));
    any = open(new InetSocketAddress(PORT));
    listen(own, true);
    listen(any, false);
  }

  private static DatagramSocket open(InetSocketAddress addr) throws IOException
  {
    DatagramSocket socket = new DatagramSocket(null);
    socket.setReuseAddress(true);
    socket.bind(addr);
    return socket;
  }

  private void listen(DatagramSocket socket, boolean by_ip)
  {
    Thread thread = new Thread(() -> {
      byte[] buf = new byte[1460];
      while (!socket.isClosed())
      {
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try
        {
          socket.receive(packet);
          handle(packet, by_ip);
        }
        catch (IOException e)
        {
          if (!socket.isClosed())
            e.printStackTrace();
        }
      }
    }, name + (by_ip ? " by IP" : " broadcast"));
    thread.setDaemon(true);
    thread.start();
  }

  private synchronized void handle(DatagramPacket packet, boolean by_ip) throws IOException
  {
    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
    eth_rx += data.length;
    if (data.length < REQUEST_SIZE)
      return;
    if (Arrays.equals(data, last_request) && packet.getSocketAddress().equals(last_from))
    {
      send(last_reply, packet.getSocketAddress());
      return;
    }

    byte[] block = Arrays.copyOf(data, Ezcfg.BYTE_SIZE);
    Ezcfg request = new Ezcfg();
    request.fromBytes(block);
    Ezcfg_Head head = request.getHead();
    if (head.getMagic() != new Ezcfg_Head().getMagic())
      return;
    // decided on the head, which is never encrypted: a probe is for every device, a request by IP
    // for the one it was sent to, any other for the MAC it names
    int type = head.getType();
    boolean ip_flag = (head.getFlags() & Common.EZCFG_FLAG_RCFG) == Common.EZCFG_FLAG_RCFG;
    if (type != Common.EZCFG_TYPE_PROBE && (ip_flag ? !by_ip : !Arrays.equals(head.getAddr(), mac)))
      return;
    if ((head.getFlags() & Common.EZCFG_FLAG_ENC) == Common.EZCFG_FLAG_ENC)
    {
      Lock.ezlock_decrypt16(request.getTail().getKey(), block, 32, 220);
      request.fromBytes(block);
    }
    if (!Lock.test_fcs16(block, 252))
      return;
    byte[] wblock = Arrays.copyOfRange(data, Ezcfg.BYTE_SIZE, REQUEST_SIZE);
    Wlancfg wrequest = new Wlancfg();
    wrequest.fromBytes(wblock);
    Lock.ezlock_decrypt16(wrequest.getTail().getKey(), wblock, 0, Wlan_Env.BYTE_SIZE);
    wrequest.fromBytes(wblock);

    boolean passwd_ok = Arrays.equals(Arrays.copyOf(request.getEnv().getPasswd(), Common.PASSWD_SIZE), passwd);
    byte err = Common.EZCFG_ERR_OK;
    switch (type)
    {
      case Common.EZCFG_TYPE_PROBE:
      case Common.EZCFG_TYPE_RCFG:
      case Common.EZCFG_TYPE_STAT:
        break;
      case Common.EZCFG_TYPE_WCFG:
      case Common.EZCFG_TYPE_WPWD:
      case Common.EZCFG_TYPE_RST:
      case Common.EZCFG_TYPE_CLOSE_TCP:
        if (!passwd_ok)
          err = Common.EZCFG_ERR_NPW;
        else if (type == Common.EZCFG_TYPE_WCFG)
        {
          env = request.getEnv();
          env.setEth_addr(mac);
          env.setPasswd(new byte[0]); // the password is kept apart and never sent back
          wlan = wrequest.getWlan();
          opt = request.getOpt();
        }
        else if (type == Common.EZCFG_TYPE_WPWD)
          passwd = request.getPasswd();
        else if (type == Common.EZCFG_TYPE_RST)
          start = System.currentTimeMillis();
        else
          System.out.println(name + ": close TCP: no TCP session is open");
        break;
      default:
        return;
    }

    Ezcfg reply = new Ezcfg();
    reply.setEnv(env);
    reply.setOpt(opt);
    Ezcfg_Head reply_head = reply.getHead();
    reply_head.setVer((byte)16);
    reply_head.setType((byte)type);
    reply_head.setErr(err);
    reply_head.setFlags((byte)(Common.EZCFG_FLAG_REPLY | Common.EZCFG_FLAG_ENC | (head.getFlags() & Common.EZCFG_FLAG_RCFG)));
    reply_head.setAddr(mac);
    reply_head.setKey(Lock.ezlock_key16(reply_head.toBytes(), 30));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(seal(reply.toBytes(), reply.getTail(), 32, 252));
    if (type == Common.EZCFG_TYPE_STAT)
    {
      out.write(status());
    }
    else
    {
      Wlancfg wreply = new Wlancfg();
      wreply.setWlan(wlan);
      out.write(seal(wreply.toBytes(), wreply.getTail(), 0, Wlan_Env.BYTE_SIZE));
    }

    last_from = packet.getSocketAddress();
    last_request = data;
    last_reply = out.toByteArray();
    send(last_reply, last_from);
  }

  // FCS over the first len bytes and key over those and the FCS, as the library builds a block;
  // then the bytes from..len are encrypted with the key
  private static byte[] seal(byte[] block, Ezcfg_Tail tail, int from, int len)
  {
    tail.setFcs16(Lock.comp_fcs16(block, len));
    Common.BufferCopy(block, tail.toBytes(), len, 0, 4);
    tail.setKey(Lock.augment_message_crc(Lock.cal_crc(block, len + 2)));
    Common.BufferCopy(block, tail.toBytes(), len, 0, 4);
    Lock.ezlock_crypt16(tail.getKey(), block, from, len - from);
    return block;
  }

  // status records as Stat_Env.fromBytes reads them: code, length with these two bytes, payload
  private byte[] status()
  {
    byte[] record = env.toBytes();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    add(out, 1, record[0x1E], record[0x1F], REVISION, CLOCK_MHZ); // version
    add(out, 16, env.getEth_addr());
    add(out, 17, Common.BigInt2BigByte(env.getLocal_ip()));
    add(out, 18, Common.BigInt2BigByte(env.getNet_mask()));
    add(out, 19, Common.BigInt2BigByte(env.getGate_ip()));
    add(out, 32, Common.Big2Little32((int)((System.currentTimeMillis() - start) / 10))); // uptime
    add(out, 64, new byte[4]); // serial rx: no serial port, so nothing crosses it
    add(out, 65, new byte[4]); // serial tx
    add(out, 96, Common.Big2Little32((int)eth_rx));
    add(out, 97, Common.Big2Little32((int)eth_tx));
    add(out, 2, opt.getComment()); // text
    out.write(0); // end
    return out.toByteArray();
  }

  private static void add(ByteArrayOutputStream out, int code, byte... payload)
  {
    out.write(code);
    out.write(payload.length + 2);
    out.write(payload, 0, payload.length);
  }

  private void send(byte[] reply, SocketAddress to) throws IOException
  {
    eth_tx += reply.length;
    own.send(new DatagramPacket(reply, reply.length, to));
  }

  @Override
  public void close()
  {
    own.close();
    any.close();
  }

  public static void main(String[] args) throws Exception
  {
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      new StandInDevice(args[i], args[i + 1]);
      System.out.println("stand-in device " + args[i + 1] + " on " + args[i] + ":" + PORT);
    }
    Thread.currentThread().join();
  }
}
