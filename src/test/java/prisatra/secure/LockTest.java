/*
 * Tests Lock's two check sums and its cipher on the bytes of an Ezcfg block built by block. The
 * 16-bit FCS and the CCITT CRC each pass once written at offset 252, after the 252 bytes they
 * cover, and fail after a single bit flip. crypt16 followed by decrypt16 with one key restores the
 * block, and the bytes outside the range stay as they were.
 */
package prisatra.secure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import prisatra.df.Ezcfg;
import prisatra.lib.Common;

class LockTest
{
  private static Ezcfg block()
  {
    Ezcfg ezcfg = new Ezcfg();
    ezcfg.getEnv().InitSpeEnv();
    ezcfg.getOpt().setComment("comment".getBytes());
    return ezcfg;
  }

  @Test
  void composedBlockPassesFcsUntilABitChanges()
  {
    Ezcfg ezcfg = block();
    // setFcs16 puts the sum into the tail, and the second toBytes carries it at offset 252, where
    // test_fcs16 looks.
    ezcfg.getTail().setFcs16(Lock.comp_fcs16(ezcfg.toBytes(), 252));
    byte[] buf = ezcfg.toBytes();
    assertTrue(Lock.test_fcs16(buf, 252));

    buf[100] ^= 1;
    assertFalse(Lock.test_fcs16(buf, 252));
  }

  @Test
  void ccittCrcBlockPassesUntilABitChanges()
  {
    byte[] buf = block().toBytes();
    short crc = Lock.augment_message_crc(Lock.cal_crc(buf, 252));
    // The augmented CRC goes into bytes 252 and 253, in the byte order that Common.Big2Little16
    // gives.
    Common.BufferCopy(buf, Common.Big2Little16(crc), 252, 0, 2);
    assertTrue(Lock.test_fcs16_ccitt(buf, 252));

    buf[40] ^= 0x10;
    assertFalse(Lock.test_fcs16_ccitt(buf, 252));
  }

  @Test
  void cryptUndoesItselfWithinItsRange()
  {
    byte[] plain = block().toBytes();
    byte[] buf = plain.clone();

    // Offsets 32 to 251 are enciphered, since 32 + 220 = 252. The first 32 bytes and byte 252 are
    // therefore checked as unchanged.
    Lock.ezlock_crypt16((short)0x1234, buf, 32, 220);
    assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 32, 252), Arrays.copyOfRange(buf, 32, 252)));
    assertArrayEquals(Arrays.copyOf(plain, 32), Arrays.copyOf(buf, 32));
    assertEquals(plain[252], buf[252]);

    Lock.ezlock_decrypt16((short)0x1234, buf, 32, 220);
    assertArrayEquals(plain, buf);
  }
}
