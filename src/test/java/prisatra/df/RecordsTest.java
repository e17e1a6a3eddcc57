/*
 * Unit tests for the df records. Stat_Env.fromBytes reads a status stream of records, each made of
 * a code, a length that counts those two bytes, and then the payload, and a zero code ends the
 * stream. Spe_Env, Wlan_Env and Etc_Opt must each keep every byte through fromBytes and toBytes.
 */
package prisatra.df;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RecordsTest
{
  private static byte[] bytes(int... values)
  {
    byte[] buf = new byte[values.length];
    for (int i = 0; i < values.length; i++)
      buf[i] = (byte)values[i];
    return buf;
  }

  @Test
  void statusReadsEachRecordKind()
  {
    Stat_Env stat = new Stat_Env();
    stat.fromBytes(bytes(
        1, 6, 1, 2, 0, 40,
        2, 5, 'h', 'i', 0,
        16, 8, 0x00, 0x30, 0xf9, 0x00, 0x00, 0x02,
        17, 6, 192, 168, 1, 10,
        18, 6, 255, 255, 255, 0,
        19, 6, 192, 168, 1, 1,
        32, 6, 0x40, 0x54, 0x89, 0x00,
        64, 6, 1, 0, 0, 0,
        65, 6, 2, 0, 0, 0,
        96, 6, 3, 1, 0, 0,
        97, 6, 4, 0, 0, 0,
        0));

    // The version payload 1, 2, 0, 40 reads as major 1, minor 2, revision 0 shown as A, and clock
    // 40.
    assertEquals("1.2A", stat.getVer());
    assertEquals("40M", stat.getFreq());
    assertEquals("hi", stat.getText());
    assertEquals("00:30:F9:00:00:02", stat.getMac_addr());
    assertEquals("192.168.1.10", stat.getIp_addr());
    assertEquals("255.255.255.0", stat.getSub_mask());
    assertEquals("192.168.1.1", stat.getGate_addr());
    // Uptime and counters are little-endian: 0x40, 0x54, 0x89, 0x00 is 0x895440, and the Ethernet
    // rx bytes 3, 1, 0, 0 make 3 + 256 = 259.
    assertEquals("1 days, 01:00:00", stat.getUptime()); // 9,000,000 hundredths
    assertEquals(1, stat.getSio_rx());
    assertEquals(2, stat.getSio_tx());
    assertEquals(259, stat.getEth_rx());
    assertEquals(4, stat.getEth_tx());
  }

  @Test
  void statusCountersAndUptimeFrom2To31UpStayPositive()
  {
    Stat_Env stat = new Stat_Env();
    stat.fromBytes(bytes(32, 6, 0, 0, 0, 0x80, 96, 6, 0xff, 0xff, 0xff, 0xff, 0));

    // 0x80000000 hundredths is 21,474,836 s, which is 248 days and 47,636 s, or 13:13:56. The top
    // bit is therefore read as part of the value, not as a sign.
    assertEquals("248 days, 13:13:56", stat.getUptime());
    assertEquals(4294967295L, stat.getEth_rx());
  }

  @Test
  void statusSkipsShortAndUnknownRecordsAndStopsAtEndOrOverrun()
  {
    Stat_Env stat = new Stat_Env();
    // a version record with 2 payload bytes, an unknown code 20, then a MAC
    stat.fromBytes(bytes(1, 4, 1, 2, 20, 6, 1, 1, 1, 1, 16, 8, 1, 2, 3, 4, 5, 6));
    // Length 4 leaves only two of the version's four payload bytes, so that record is skipped. The
    // unknown code 20 is stepped over by its length to reach the MAC.
    assertNull(stat.getVer());
    assertEquals("01:02:03:04:05:06", stat.getMac_addr());

    stat = new Stat_Env();
    // The zero after 'a' ends the stream, so the IP record behind it is never read.
    stat.fromBytes(bytes(2, 3, 'a', 0, 17, 6, 10, 0, 0, 1));
    assertEquals("a", stat.getText());
    assertNull(stat.getIp_addr());

    stat = new Stat_Env();
    // Here the IP record claims 7 payload bytes but only 4 remain, so it is dropped rather than
    // read past the end.
    stat.fromBytes(bytes(2, 3, 'a', 17, 9, 10, 0, 0, 1));
    assertEquals("a", stat.getText());
    assertNull(stat.getIp_addr());
  }

  /**
   * i * 7 + 3 gives 256 different bytes in a row because 7 is odd, so a field that moved or was
   * lost would change the output.
   */
  private static byte[] pattern(int size)
  {
    byte[] buf = new byte[size];
    for (int i = 0; i < size; i++)
      buf[i] = (byte)(i * 7 + 3);
    return buf;
  }

  @Test
  void recordsKeepEveryFieldThroughBytes()
  {
    Spe_Env env = new Spe_Env();
    env.fromBytes(pattern(Spe_Env.BYTE_SIZE));
    assertArrayEquals(pattern(Spe_Env.BYTE_SIZE), env.toBytes());

    Wlan_Env wlan = new Wlan_Env();
    wlan.fromBytes(pattern(Wlan_Env.BYTE_SIZE));
    assertArrayEquals(pattern(Wlan_Env.BYTE_SIZE), wlan.toBytes());

    Etc_Opt opt = new Etc_Opt();
    opt.fromBytes(pattern(Etc_Opt.BYTE_SIZE));
    assertArrayEquals(pattern(Etc_Opt.BYTE_SIZE), opt.toBytes());
  }
}
