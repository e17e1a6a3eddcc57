package prisatra.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.management.UnixOperatingSystemMXBean;

import prisatra.df.Etc_Opt;
import prisatra.df.Res_Env;
import prisatra.df.Spe_Env;
import prisatra.df.Stat_Env;
import prisatra.df.Wlan_Env;
import prisatra.standin.StandInDevice;

/*
 * One test a job, through PrisaTra, against stand-in devices on 127.0.0.2 and 127.0.0.3
 * (the build points prisatra.broadcast at 127.255.255.255).
 */
class PrisaTraTest
{
  private StandInDevice device2;
  private StandInDevice device3;
  private final PrisaTra lib = new PrisaTra();
  private final Res_Env res = new Res_Env();
  /**
   * Each array has 256 slots, indexed alike. JUnit makes a new instance for each test method, so
   * these fields start empty in every test.
   */
  private final Spe_Env[] envs = new Spe_Env[256];
  private final Wlan_Env[] wlans = new Wlan_Env[256];
  private final Etc_Opt[] opts = new Etc_Opt[256];

  @BeforeEach
  void start() throws Exception
  {
    device2 = new StandInDevice("127.0.0.2", "00:30:f9:00:00:02");
    device3 = new StandInDevice("127.0.0.3", "00:30:f9:00:00:03");
  }

  @AfterEach
  void stop()
  {
    device2.close();
    device3.close();
  }

  private static byte[] mac(int last)
  {
    return new byte[] {0x00, 0x30, (byte)0xf9, 0x00, 0x00, (byte)last};
  }

  // what a caller who knows the MAC sends to a device by broadcast
  private static Spe_Env byMac(int last, String passwd)
  {
    Spe_Env env = new Spe_Env();
    env.setEth_addr(mac(last));
    env.setPasswd(passwd.getBytes());
    return env;
  }

  private static InetAddress ip(int last) throws Exception
  {
    return InetAddress.getByName("127.0.0." + last);
  }

  /**
   * fail throws, so its generic return value only lets the method compile as returning int.
   */
  private int find(int last)
  {
    for (int i = 0; i < res.getResultCount(); i++)
    {
      if (envs[i].getEth_addr()[5] == last)
        return i;
    }
    return fail("no device ...:" + last);
  }

  /**
   * Only uptimes under a minute pass the check. "0 days, 00:00:" is 14 characters, so "0 days,
   * 00:00:03" yields 3.
   */
  private static int uptimeSeconds(Stat_Env stat)
  {
    assertTrue(stat.getUptime().startsWith("0 days, 00:00:"), stat.getUptime());
    return Integer.parseInt(stat.getUptime().substring(14));
  }

  // answers the next broadcast request, after the devices have, with a datagram too short to be a reply
  private static void shortAnswerToNextBroadcast() throws Exception
  {
    DatagramSocket socket = new DatagramSocket(null);
    socket.setReuseAddress(true);
    socket.bind(new InetSocketAddress(StandInDevice.PORT));
    new Thread(() -> {
      // Closes the socket after its one exchange, and a failure here is only printed.
      try (socket)
      {
        DatagramPacket request = new DatagramPacket(new byte[1460], 1460);
        socket.receive(request);
        Thread.sleep(200);
        // Sends a one-byte datagram back to the requester's address. The broadcast write that
        // follows still has to report error 0.
        socket.send(new DatagramPacket(new byte[1], 1, request.getSocketAddress()));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }).start();
  }

  @Test
  void version()
  {
    assertEquals("ezConfig library for JAVA v1.1b", lib.GetLibVerEzTCP());
  }

  @Test
  void probeFindsBothDevices() throws Exception
  {
    UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
    long open_files = os.getOpenFileDescriptorCount();
    lib.ProbeEzTCP(envs, wlans, opts, res);
    assertEquals(open_files, os.getOpenFileDescriptorCount()); // the call's socket is closed

    assertEquals(2, res.getResultCount());
    for (int last = 2; last <= 3; last++)
    {
      int i = find(last);
      assertEquals(Common.MK_IP(127, 0, 0, last), envs[i].getLocal_ip());
      assertEquals("stand-in 127.0.0." + last, new String(opts[i].getComment()));
      assertEquals("standin", new String(wlans[i].getTarget_ssid()));
    }
  }

  @Test
  void remoteReadReturnsThatDeviceAlone() throws Exception
  {
    // Only device 3 answers a read sent to its IP, so one result comes back.
    lib.RemoteReadEzTCP(ip(3), envs, wlans, opts, res);

    assertEquals(1, res.getResultCount());
    assertArrayEquals(mac(3), envs[0].getEth_addr());
    assertEquals(Common.MK_IP(127, 0, 0, 3), envs[0].getLocal_ip());
  }

  @Test
  void statusByMacAndByIp() throws Exception
  {
    Stat_Env stat = new Stat_Env();
    lib.StatusEzTCP(byMac(2, ""), stat, res);
    assertEquals(1, res.getResultCount());
    assertEquals("00:30:F9:00:00:02", stat.getMac_addr());
    assertEquals("127.0.0.2", stat.getIp_addr());
    assertEquals("1.2A", stat.getVer());
    assertTrue(uptimeSeconds(stat) < 2);

    stat = new Stat_Env();
    lib.RemoteStatusEzTCP(ip(3), new Spe_Env(), stat, res);
    assertEquals(1, res.getResultCount());
    assertEquals("00:30:F9:00:00:03", stat.getMac_addr());
    assertEquals("127.0.0.3", stat.getIp_addr());
    assertEquals("1.2A", stat.getVer());
    assertTrue(uptimeSeconds(stat) < 5);
  }

  @Test
  void writeChangesSettingsWithTheRightPasswordOnly() throws Exception
  {
    // Settings are written read-modify-write: the probed records of devices 2 and 3 get a few
    // fields changed and are sent back whole.
    lib.ProbeEzTCP(envs, wlans, opts, res);
    int i = find(2);
    int i3 = find(3);
    Spe_Env env = envs[i];
    env.setLocal_port(5000);
    env.setDatabit(7);
    env.setStopbit(2);
    env.setParity(2);
    wlans[i].setChannel(6);
    opts[i].setComment("written".getBytes());
    // The stray one-byte answer is armed just before the broadcast write.
    shortAnswerToNextBroadcast();
    lib.WriteEzTCP(env, wlans[i], opts[i], res);
    assertEquals(0, res.getErr());

    Spe_Env env3 = envs[i3];
    env3.setLocal_port(5001);
    wlans[i3].setChannel(3);
    lib.RemoteWriteEzTCP(ip(3), env3, wlans[i3], opts[i3], res);
    assertEquals(0, res.getErr());

    env.setLocal_port(9999);
    env.setPasswd("wrong".getBytes());
    lib.WriteEzTCP(env, wlans[i], opts[i], res);
    assertEquals(-100, res.getErr());
    env3.setLocal_port(9999);
    env3.setPasswd("wrong".getBytes());
    lib.RemoteWriteEzTCP(ip(3), env3, wlans[i3], opts[i3], res);
    assertEquals(-100, res.getErr());

    lib.ProbeEzTCP(envs, wlans, opts, res);
    env = envs[find(2)];
    assertEquals(5000, env.getLocal_port());
    assertEquals(7, env.getDatabit());
    assertEquals(2, env.getStopbit());
    assertEquals(2, env.getParity());
    assertTrue(env.getRtsCts());
    assertEquals(6, wlans[find(2)].getChannel());
    assertEquals(1, wlans[find(2)].getCCType());
    assertEquals("written", new String(opts[find(2)].getComment()));
    assertEquals(5001, envs[find(3)].getLocal_port());
    assertEquals(8, envs[find(3)].getDatabit());
    assertEquals(3, wlans[find(3)].getChannel());
  }

  @Test
  void changePasswordToAShortOne() throws Exception
  {
    // With an empty old password the device takes abc. The empty old one is then wrong and gives
    // -100, and giving abc clears the password again.
    lib.ChangePwdEzTCP(byMac(2, ""), "abc", res);
    assertEquals(0, res.getErr());
    lib.ChangePwdEzTCP(byMac(2, ""), "zzz", res);
    assertEquals(-100, res.getErr());
    lib.ChangePwdEzTCP(byMac(2, "abc"), "", res);
    assertEquals(0, res.getErr());

    // A fresh Spe_Env is accepted as the device's initial password.
    lib.RemoteChangePwdEzTCP(ip(3), new Spe_Env(), "xy", res);
    assertEquals(0, res.getErr());
    Spe_Env env = new Spe_Env();
    env.setPasswd("xy".getBytes());
    lib.RemoteChangePwdEzTCP(ip(3), env, "", res);
    assertEquals(0, res.getErr());
  }

  @Test
  void closeTcpChecksThePassword() throws Exception
  {
    // The password checked is the string argument: the env carries an empty one in both calls, yet
    // "bad" is refused.
    lib.CloseTCP(byMac(2, ""), "", res);
    assertEquals(0, res.getErr());
    lib.CloseTCP(byMac(2, ""), "bad", res);
    assertEquals(-100, res.getErr());
    lib.RemoteCloseTCP(ip(3), new Spe_Env(), "", res);
    assertEquals(0, res.getErr());
    lib.RemoteCloseTCP(ip(3), new Spe_Env(), "bad", res);
    assertEquals(-100, res.getErr());
  }

  @Test
  void resetStartsTheUptimeAgain() throws Exception
  {
    Thread.sleep(2000);
    lib.ResetEzTCP(byMac(2, ""), "", res);
    assertEquals(0, res.getErr());
    Stat_Env stat = new Stat_Env();
    lib.StatusEzTCP(byMac(2, ""), stat, res);
    assertTrue(uptimeSeconds(stat) < 5); // 5 without the reset

    lib.RemoteResetEzTCP(ip(2), new Spe_Env(), "", res);
    assertEquals(0, res.getErr());
    stat = new Stat_Env();
    lib.RemoteStatusEzTCP(ip(2), new Spe_Env(), stat, res);
    assertTrue(uptimeSeconds(stat) < 5); // 8 without it
  }

  @Test
  void noAnswerGivesNoResult() throws Exception
  {
    lib.StatusEzTCP(byMac(9, ""), new Stat_Env(), res);

    assertEquals(0, res.getResultCount());
    assertEquals(-200, res.getErr());
  }
}
