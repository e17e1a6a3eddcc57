/*
 * Probes the network through PrisaTra, prints the IP address, MAC and comment of each device that
 * answered, then asks the first of them for its status. ProbeEzTCP fills the three parallel arrays
 * from index 0 and sets in res the count that the loop reads. The same res is then handed to
 * StatusEzTCP.
 */
package prisatra.example;

import prisatra.df.Etc_Opt;
import prisatra.df.Res_Env;
import prisatra.df.Spe_Env;
import prisatra.df.Stat_Env;
import prisatra.df.Wlan_Env;
import prisatra.lib.Common;
import prisatra.lib.PrisaTra;

import java.net.InetAddress;

/*
 * Finds the devices on the network, prints each one, then reads the first one's status.
 */
public class ProbeExample
{
  public static void main(String[] args) throws Exception
  {
    PrisaTra lib = new PrisaTra();
    // Each array has 256 slots, and index i of all three belongs to the same device.
    Spe_Env[] envs = new Spe_Env[256];
    Wlan_Env[] wlans = new Wlan_Env[256];
    Etc_Opt[] opts = new Etc_Opt[256];
    Res_Env res = new Res_Env();

    lib.ProbeEzTCP(envs, wlans, opts, res);
    System.out.println(res.getResultCount() + " device(s) found");
    for (int i = 0; i < res.getResultCount(); i++)
    {
      // %02X prints a signed byte as its unsigned value, so 0xF9, stored as -7, shows as F9.
      byte[] mac = envs[i].getEth_addr();
      System.out.printf("%s  %02X:%02X:%02X:%02X:%02X:%02X  %s%n",
          InetAddress.getByAddress(Common.BigInt2BigByte(envs[i].getLocal_ip())).getHostAddress(),
          mac[0], mac[1], mac[2], mac[3], mac[4], mac[5], new String(opts[i].getComment()));
    }
    // With no answer there is no first device to query.
    if (res.getResultCount() == 0)
      return;

    Stat_Env stat = new Stat_Env();
    lib.StatusEzTCP(envs[0], stat, res);
    System.out.println("status of the first: version " + stat.getVer() + ", MAC " + stat.getMac_addr()
        + ", IP " + stat.getIp_addr() + ", up " + stat.getUptime() + ", Ethernet rx " + stat.getEth_rx()
        + " tx " + stat.getEth_tx() + ", text " + stat.getText());
  }
}
