package prisatra.lib;

import prisatra.df.Etc_Opt;
import prisatra.df.Ezcfg;
import prisatra.df.Ezcfg_Head;
import prisatra.df.Ezcfg_Tail;
import prisatra.df.Res_Env;
import prisatra.df.Spe_Env;
import prisatra.df.Stat_Env;
import prisatra.df.Wlan_Env;
import prisatra.df.Wlancfg;
import prisatra.secure.Lock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/*
 * TCP/IP configuration utility library for ezTCP products.
 */

public class PrisaTra
{
  private byte[] send_buf;
  private byte[] recv_buf;

  private byte[] stat_buf;

  int udp_port;

  private InetAddress broadcast;

  private InetAddress eztcpaddress;

  private DatagramSocket socket;
  private DatagramPacket send;
  private DatagramPacket recv;

  private int m_env_count;

  private int m_req_type;

  private int m_req_flags;

  private int m_recv_ok;

  private int m_max_env_count;

  private Spe_Env m_env_base[];

  private Wlan_Env m_wlan_base[];
  private Etc_Opt m_etc_base[];

  private Ezcfg m_send_ezcfg;

  private Ezcfg m_recv_ezcfg;

  private Wlancfg m_send_wlan;
  private Wlancfg m_recv_wlan;

  public final static int BROADCAST = 1;
  public final static int UNICAST = 2;

  private String version = "ezConfig library for JAVA v1.1b";

  private void Init()
  {
    m_send_ezcfg = new Ezcfg();
    m_send_wlan = new Wlancfg();

    send_buf = new byte[420]; // / send data is 420

    m_send_ezcfg.getEnv().InitSpeEnv();
  }

  private void OpenSocket() throws Exception
  {
    udp_port = 50005;
    socket = new DatagramSocket();

    broadcast = InetAddress.getByName(System.getProperty("prisatra.broadcast", "255.255.255.255"));

    m_env_count = 0;
    m_req_type = 0;
    m_req_flags = 0;
    m_recv_ok = 0;

    m_max_env_count = 256;
  }

  private void OpenSocket(InetAddress addr) throws Exception
  {
    udp_port = 50005;
    socket = new DatagramSocket();

    eztcpaddress = addr;

    m_env_count = 0;
    m_req_type = 0;
    m_req_flags = 0;
    m_recv_ok = 0;

    m_max_env_count = 256;
  }

  private void ComposeSendBlock()
  {
    Ezcfg_Head send_head = m_send_ezcfg.getHead();

    Spe_Env send_env = m_send_ezcfg.getEnv();

    Ezcfg_Tail send_tail = m_send_ezcfg.getTail();

    Ezcfg_Tail send_wlan_tail = m_send_wlan.getTail();

    send_head.setVer((byte)16);
    send_head.setType((byte)m_req_type);
    send_head.setErr((byte)0);
    send_head.setFlags((byte)(Common.EZCFG_FLAG_ENC | m_req_flags));

    send_head.setAddr(send_env.getEth_addr());

    send_head.setKey(Lock.ezlock_key16(send_head.toBytes(), 30));

    send_tail.setFcs16(Lock.comp_fcs16(m_send_ezcfg.toBytes(), 252));

    send_tail.setKey(Lock.cal_crc(m_send_ezcfg.toBytes(), 254));
    send_tail.setKey(Lock.augment_message_crc(send_tail.getKey()));

    // get key and send
    send_wlan_tail.setFcs16(Lock.comp_fcs16(m_send_wlan.toBytes(), Wlan_Env.BYTE_SIZE));

    send_wlan_tail.setKey(Lock.cal_crc(m_send_wlan.toBytes(), 162));
    send_wlan_tail.setKey(Lock.augment_message_crc(send_wlan_tail.getKey()));

    int offset = 0;

    // 256-byte ezcfg block followed by the 164-byte wlan block
    Common.BufferCopy(send_buf, m_send_ezcfg.toBytes(), offset, 0, Ezcfg.BYTE_SIZE);
    offset = offset + Ezcfg.BYTE_SIZE;

    Common.BufferCopy(send_buf, m_send_wlan.toBytes(), offset, 0, Wlancfg.BYTE_SIZE);
    offset = offset + Wlancfg.BYTE_SIZE;

    Lock.ezlock_crypt16(send_tail.getKey(), send_buf, 32, 220);
    Lock.ezlock_crypt16(send_wlan_tail.getKey(), send_buf, Ezcfg.BYTE_SIZE, Wlan_Env.BYTE_SIZE);
  }

  private void ComposeRecvBlock(int data_len)
  {
    int offset = 0;
    int i = 0;
    int env_idx = 0;
    int found = 0;

    byte[] tmp_buf;
    byte[] wlan_buf;

    // the reply accepted first stays; only a read by IP collects every reply
    if (m_recv_ok == 1 && m_req_type != Common.EZCFG_TYPE_RCFG)
    {
      return;
    }

    m_recv_ezcfg = new Ezcfg();
    m_recv_wlan = new Wlancfg();
    tmp_buf = new byte[Ezcfg.BYTE_SIZE];
    wlan_buf = new byte[Wlancfg.BYTE_SIZE];

    if (data_len >= Ezcfg.BYTE_SIZE)
    {
      Common.BufferCopy(tmp_buf, recv_buf, 0, offset, Ezcfg.BYTE_SIZE);
      offset = offset + Ezcfg.BYTE_SIZE;
      Common.BufferCopy(wlan_buf, recv_buf, 0, offset, Wlancfg.BYTE_SIZE);
      offset = offset + Wlancfg.BYTE_SIZE;

      m_recv_ezcfg.fromBytes(tmp_buf);

      if (m_env_count >= m_max_env_count)
      {
        System.out.println("Exceed maximum env count");
        return;
      }

      Ezcfg_Head recv_head = m_recv_ezcfg.getHead();

      Ezcfg_Tail recv_tail = m_recv_ezcfg.getTail();

      if (recv_head.getMagic() != 0xd589b1fe)
      {
        System.out.println("Wrong magic number");
        return;
      }

      // reply flag
      if ((recv_head.getFlags() & Common.EZCFG_FLAG_REPLY) != Common.EZCFG_FLAG_REPLY)
      {
        System.out.println("not reply flag");
        return;
      }

      // encrypted body
      if ((recv_head.getFlags() & Common.EZCFG_FLAG_ENC) == Common.EZCFG_FLAG_ENC)
      {
        Lock.ezlock_decrypt16(recv_tail.getKey(), tmp_buf, 32, 220);
        m_recv_ezcfg.fromBytes(tmp_buf);
      }

      if (!Lock.test_fcs16(tmp_buf, 252) && !Lock.test_fcs16_ccitt(tmp_buf, 252))
      {
        System.out.println("CRC fail...");
        return;
      }

      if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
      {
        m_recv_wlan.fromBytes(wlan_buf);
        Ezcfg_Tail wlan_tail = m_recv_wlan.getTail();

        Lock.ezlock_decrypt16(wlan_tail.getKey(), wlan_buf, 0, Wlan_Env.BYTE_SIZE);

        m_recv_wlan.fromBytes(wlan_buf);
      }

      if (m_req_type == Common.EZCFG_TYPE_PROBE)
      {
        Spe_Env find_env = m_recv_ezcfg.getEnv();

        Spe_Env compare_env;

        for (found = 0, env_idx = 0; env_idx < m_env_count; env_idx++)
        {
          found = 0;
          compare_env = m_env_base[env_idx];
          if (Common.BufferCompare(find_env.getEth_addr(), compare_env.getEth_addr(), 6))
          {
            found = 1;
          }
          if (found == 1)
          {
            break;
          }
        }

        if (found == 0) // need to insert
        {
          if (data_len > Ezcfg.BYTE_SIZE)
          {
            m_wlan_base[m_env_count] = m_recv_wlan.getWlan();
            m_recv_ezcfg.getEnv().setWlanCfg(true);
          }
          else
          {
            m_wlan_base[m_env_count] = new Wlan_Env();
            m_recv_ezcfg.getEnv().setWlanCfg(false);
          }
          m_env_base[m_env_count] = m_recv_ezcfg.getEnv();
          m_etc_base[m_env_count] = m_recv_ezcfg.getOpt();
          m_env_count = m_env_count + 1;
        }
      }
      else
      {
        if ((recv_head.getFlags() & Common.EZCFG_FLAG_RCFG) == Common.EZCFG_FLAG_RCFG) // search by ip
        {
          env_idx = 0;
          found = 0;
          m_recv_ok = 1;

          Spe_Env find_env = m_recv_ezcfg.getEnv();

          if (m_req_type == Common.EZCFG_TYPE_RCFG)
          {
            for (env_idx = 0; env_idx < m_env_count; env_idx++)
            {
              if (find_env.getLocal_ip() == m_env_base[env_idx].getLocal_ip())
                break;
            }

            if (env_idx == m_env_count)
            {
              if (data_len > Ezcfg.BYTE_SIZE)
              {
                m_wlan_base[m_env_count] = m_recv_wlan.getWlan();
                m_recv_ezcfg.getEnv().setWlanCfg(true);
              }
              else
              {
                m_wlan_base[m_env_count] = new Wlan_Env();
                m_recv_ezcfg.getEnv().setWlanCfg(false);
              }
              m_env_base[m_env_count] = m_recv_ezcfg.getEnv();
              m_etc_base[m_env_count] = m_recv_ezcfg.getOpt();
              m_env_count = m_env_count + 1;
            } // if ( env_idx ==  m_env_count)
          }
          else
          {
            m_recv_ok = 1;
            find_env = m_recv_ezcfg.getEnv();
            if (m_env_count > 0)
            {
              for (i = 0; i < m_env_count; i++)
              {
                if (find_env.getLocal_ip() != m_env_base[i].getLocal_ip())
                {
                }
                else
                {
                  if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
                  {
                    m_wlan_base[i] = m_recv_wlan.getWlan();
                    find_env.setWlanCfg(true);
                  }
                  else
                  {
                    m_wlan_base[i] = new Wlan_Env();
                    find_env.setWlanCfg(false);
                  }

                  m_env_base[i] = find_env;
                  m_etc_base[i] = m_recv_ezcfg.getOpt();
                  break;
                }
              }
              if (i == m_env_count)
              {
                m_env_count = 1;
                if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
                {
                  m_wlan_base[0] = m_recv_wlan.getWlan();
                  m_recv_ezcfg.getEnv().setWlanCfg(true);
                }
                else
                {
                  m_wlan_base[0] = new Wlan_Env();
                  m_recv_ezcfg.getEnv().setWlanCfg(false);
                }

                m_env_base[0] = m_recv_ezcfg.getEnv();
                m_etc_base[0] = m_recv_ezcfg.getOpt();
              }
            }
            else
            {
              m_env_count = 1;
              if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
              {
                m_wlan_base[0] = m_recv_wlan.getWlan();
                m_recv_ezcfg.getEnv().setWlanCfg(true);
              }
              else
              {
                m_wlan_base[0] = new Wlan_Env();
                m_recv_ezcfg.getEnv().setWlanCfg(false);
              }
              m_env_base[0] = m_recv_ezcfg.getEnv();
              m_etc_base[0] = m_recv_ezcfg.getOpt();
            }
          }

          // status data follows the ezcfg block
          if (m_req_type == Common.EZCFG_TYPE_STAT)
          {
            stat_buf = new byte[data_len - Ezcfg.BYTE_SIZE];
            Common.BufferCopy(stat_buf, recv_buf, 0, Ezcfg.BYTE_SIZE, data_len - Ezcfg.BYTE_SIZE);
          }
        }
        else // activate compare ethernet MAC address
        {
          if (Common.BufferCompare(recv_head.getAddr(), m_send_ezcfg.getHead().getAddr(), 6))
          {
            env_idx = 0;
            found = 0;
            m_recv_ok = 1;

            if (m_env_count > 0)
            {
              Spe_Env find_env = m_recv_ezcfg.getEnv();

              Spe_Env compare_env;
              for (env_idx = 0; env_idx < m_env_count; env_idx++)
              {
                found = 0;
                compare_env = m_env_base[env_idx];
                if (Common.BufferCompare(find_env.getEth_addr(), compare_env.getEth_addr(), 6))
                {
                  found = 1;
                }
                if (found == 1)
                {
                  break;
                }
              }

              if (found == 1)
              {
                if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
                {
                  m_wlan_base[env_idx] = m_recv_wlan.getWlan();
                  find_env.setWlanCfg(true);
                }
                else
                {
                  m_wlan_base[env_idx] = new Wlan_Env();
                  find_env.setWlanCfg(false);
                }
                m_env_base[env_idx] = find_env;
                m_etc_base[env_idx] = m_recv_ezcfg.getOpt();
              }
              if (env_idx == m_env_count)
              {
                m_env_count = 1;
                if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
                {
                  m_wlan_base[0] = m_recv_wlan.getWlan();
                  m_recv_ezcfg.getEnv().setWlanCfg(true);
                }
                else
                {
                  m_wlan_base[0] = new Wlan_Env();
                  m_recv_ezcfg.getEnv().setWlanCfg(false);
                }
                m_env_base[0] = m_recv_ezcfg.getEnv();
                m_etc_base[0] = m_recv_ezcfg.getOpt();
              }
            }
            else
            {
              m_env_count = 1;
              if (data_len > Ezcfg.BYTE_SIZE && m_req_type != Common.EZCFG_TYPE_STAT)
              {
                m_wlan_base[0] = m_recv_wlan.getWlan();
                m_recv_ezcfg.getEnv().setWlanCfg(true);
              }
              else
              {
                m_wlan_base[0] = new Wlan_Env();
                m_recv_ezcfg.getEnv().setWlanCfg(false);
              }
              m_env_base[0] = m_recv_ezcfg.getEnv();
              m_etc_base[0] = m_recv_ezcfg.getOpt();
            }

            // status data follows the ezcfg block
            if (m_req_type == Common.EZCFG_TYPE_STAT)
            {
              stat_buf = new byte[data_len - Ezcfg.BYTE_SIZE];
              Common.BufferCopy(stat_buf, recv_buf, 0, Ezcfg.BYTE_SIZE, data_len - Ezcfg.BYTE_SIZE);
            }
          }
        }
      }
    }
  }

  // type 1 : broadcast
  // type 2 : unicast
  private void SendBlock(int where) throws Exception
  {
    if (where == BROADCAST)
    {
      send = new DatagramPacket(send_buf, 420, broadcast, udp_port);

      socket.setBroadcast(true);
    }
    else if (where == UNICAST)
    {
      send = new DatagramPacket(send_buf, 420, eztcpaddress, udp_port);
    }

    socket.send(send);
    Thread.sleep(10L);
    socket.send(send);
  } // SendBlock

  private void ReceiveBlock(int milsec) throws Exception
  {
    recv_buf = new byte[1460];

    recv = new DatagramPacket(recv_buf, 1460);
    socket.setSoTimeout(milsec);

    try
    {
      for (;;)
      {
        // a previous receive shrinks the packet length
        recv.setLength(recv_buf.length);
        socket.receive(recv);
        recv_buf = recv.getData();
        int data_len = recv.getLength();
        if (data_len > 0)
        {
          ComposeRecvBlock(data_len);
        }
      }
    }
    catch (SocketTimeoutException ste)
    {
      if ((m_req_type & 3) == 3)
      {
        if (m_recv_ok != 1)
        {
          throw ste;
        }
      }
    }
    finally
    {
      socket.close();
    }
  } // ReceiveBlock

  // public method

  /**
   * This function returns version of PrisaTra.
   */
  public String GetLibVerEzTCP()
  {
    return version;
  }

  /*!
  * This API allows the user to discover ezTCP products on a local area network.
  * @param eztcpenv - a list of ethernet setting parameters of <i>ezTCP</i> product devices.
  * @param eztcpwenv - a list of wireless setting parameters of <i>ezTCP</i> product devices.
  * @param eztcpopt - a list of auxilary information of <i>ezTCP</i> product devices.
  * @param res_env - the number of <i>ezTCPs</i> in the local network.
  */
  public void ProbeEzTCP(Spe_Env[] eztcpenv, Wlan_Env[] eztcpwenv, Etc_Opt[] eztcpopt, Res_Env res_env) throws Exception
  {
    m_env_base = eztcpenv;
    m_wlan_base = eztcpwenv;
    m_etc_base = eztcpopt;
    OpenSocket();
    Init();
    m_req_type = Common.EZCFG_TYPE_PROBE;
    ComposeSendBlock();
    SendBlock(BROADCAST);
    ReceiveBlock(2000);

    res_env.setResultCount(m_env_count);
    res_env.setErr(Common.EZTCP_NO_ERR);
  }

  /*!
  * This API reads the settings of a REMOTE ezTCP product.
  * @param addr - the IP address of the <i>ezTCP</i> product device that the user wants to discover.
  * @param eztcpenv - a list of ethernet setting parameters of <i>ezTCP</i> product devices.
  * @param eztcpwenv - a list of wireless setting parameters of <i>ezTCP</i> product devices.
  * @param eztcpopt - a list of auxilary information of <i>ezTCP</i> product devices.
  * @param res_env - the number of <i>ezTCPs</i> found.
  */
  public void RemoteReadEzTCP(InetAddress addr, Spe_Env[] eztcpenv, Wlan_Env[] eztcpwenv, Etc_Opt[] eztcpopt, Res_Env res_env) throws Exception
  {
    m_env_base = eztcpenv;
    m_wlan_base = eztcpwenv;
    m_etc_base = eztcpopt;
    OpenSocket(addr);
    Init();
    m_req_type = Common.EZCFG_TYPE_RCFG;
    m_req_flags = Common.EZCFG_FLAG_RCFG;

    ComposeSendBlock();
    SendBlock(UNICAST);
    ReceiveBlock(2000);

    res_env.setResultCount(m_env_count);
    res_env.setErr(Common.EZTCP_NO_ERR);
  }

  /*!
  * This API reads the current status of specific <i>ezTCPs</i>.
  * @param eztcpenv - ethernet setting parameters of the <i>ezTCP</i> product device to query.
  * @param eztcpstat - the current status of the <i>ezTCP</i> will be responded.
  * @param res_env - the number of <i>ezTCPs</i> in the local network.
  */
  public void StatusEzTCP(Spe_Env eztcpenv, Stat_Env eztcpstat, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];
    OpenSocket();
    Init();
    m_send_ezcfg.setEnv(eztcpenv);
    m_req_type = Common.EZCFG_TYPE_STAT;
    ComposeSendBlock();
    SendBlock(BROADCAST);
    ReceiveBlock(2000);

    res_env.setResultCount(m_env_count);

    if (m_recv_ok == 1)
    {
      eztcpstat.fromBytes(stat_buf);
    }
    else
    {
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API reads the current status of REMOTE <i>ezTCPs.</i>
  * @param addr - the IP address of the <i>ezTCP</i> product device that the user wants to read out status.
  * @param eztcpenv - ethernet setting parameters of the <i>ezTCP</i> product device to query.
  * @param eztcpstat - the current status of the <i>ezTCP</i> will be responded.
  * @param res_env - the number of <i>ezTCPs</i> found.
  */
  public void RemoteStatusEzTCP(InetAddress addr, Spe_Env eztcpenv, Stat_Env eztcpstat, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];

    OpenSocket(addr);
    Init();
    m_send_ezcfg.setEnv(eztcpenv);
    m_req_type = Common.EZCFG_TYPE_STAT;
    m_req_flags = Common.EZCFG_FLAG_RCFG;
    ComposeSendBlock();
    SendBlock(UNICAST);
    ReceiveBlock(2000);

    res_env.setResultCount(m_env_count);

    if (m_recv_ok == 1)
    {
      eztcpstat.fromBytes(stat_buf);
    }
    else
    {
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API sets the configuration parameters such as ethernet parameter, option parameters and auxiliary information to remote <i>ezTCPs</i>.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param eztcpwenv - wireless setting parameters for remote <i>ezTCPs</i>.
  * @param eztcpopt - option parameters.
  * @param res_env - the result count and error code.
  */
  public void WriteEzTCP(Spe_Env eztcpenv, Wlan_Env eztcpwenv, Etc_Opt eztcpopt, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];

    OpenSocket();
    Init();
    m_send_ezcfg.setEnv(eztcpenv);
    m_send_wlan.setWlan(eztcpwenv);
    m_send_ezcfg.setOpt(eztcpopt);

    m_req_type = Common.EZCFG_TYPE_WCFG;

    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }

    ComposeSendBlock();
    SendBlock(BROADCAST);
    try
    {
      ReceiveBlock(3000);

      if (Common.BufferCompare(m_send_ezcfg.getEnv().getEth_addr(), m_recv_ezcfg.getEnv().getEth_addr(), 6))
      {
        m_recv_ok = 1;
      }
      else
      {
        m_recv_ok = 0;
      }
    }
    catch (SocketTimeoutException ste)
    {
      // no reply: check whether the device is still reachable
      Spe_Env[] probe_env = new Spe_Env[256];
      Wlan_Env[] probe_wlan = new Wlan_Env[256];
      Etc_Opt[] probe_opt = new Etc_Opt[256];
      Res_Env probe_res = new Res_Env();

      for (int j = 0; j < 3; j++)
      {
        ProbeEzTCP(probe_env, probe_wlan, probe_opt, probe_res);

        int cnt;

        if (probe_res.getResultCount() > 0)
          for (cnt = 0; cnt < probe_res.getResultCount(); cnt++)
          {
            if (Common.BufferCompare(probe_env[cnt].getEth_addr(), eztcpenv.getEth_addr(), 6))
            {
              m_recv_ok = 1;
            }
          }
        if (m_recv_ok == 1)
        {
          break;
        }
      }
    }

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      // rejected by the device
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API sets the configuration parameters such as ethernet parameter, option parameters and auxiliary information to REMOTE <i>ezTCPs</i>.
  * @param addr - the IP address of the <i>ezTCP</i> product device that the user wants to write.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param eztcpwenv - wireless setting parameters for remote <i>ezTCPs</i>.
  * @param eztcpopt - option parameters.
  * @param res_env - the result count and error code.
  */
  public void RemoteWriteEzTCP(InetAddress addr, Spe_Env eztcpenv, Wlan_Env eztcpwenv, Etc_Opt eztcpopt, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];
    byte[] arr_addr = addr.getAddress();

    OpenSocket(addr);
    Init();

    m_send_ezcfg.setEnv(eztcpenv);

    m_send_wlan.setWlan(eztcpwenv);

    m_send_ezcfg.setOpt(eztcpopt);

    m_req_type = Common.EZCFG_TYPE_WCFG;
    m_req_flags = Common.EZCFG_FLAG_RCFG;

    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }

    ComposeSendBlock();
    SendBlock(UNICAST);
    try
    {
      ReceiveBlock(3000);
      byte[] arr_local_ip = Common.BigInt2BigByte(m_recv_ezcfg.getEnv().getLocal_ip());

      if (Common.BufferCompare(arr_local_ip, arr_addr, 4) || (m_send_ezcfg.getEnv().getLocal_ip() == m_recv_ezcfg.getEnv().getLocal_ip()))
      {
        m_recv_ok = 1;
      }
      else
        m_recv_ok = 0;
    }
    catch (SocketTimeoutException ste)
    {
      // no reply: check whether the device is still reachable
      Spe_Env[] probe_env = new Spe_Env[256];
      Wlan_Env[] probe_wlan = new Wlan_Env[256];
      Etc_Opt[] probe_opt = new Etc_Opt[256];
      Res_Env probe_res = new Res_Env();

      for (int j = 0; j < 3; j++)
      {
        RemoteReadEzTCP(addr, probe_env, probe_wlan, probe_opt, probe_res);
        int cnt;

        if (probe_res.getResultCount() > 0)
          for (cnt = 0; cnt < probe_res.getResultCount(); cnt++)
          {
            byte[] arr_local_ip = Common.BigInt2BigByte(probe_env[cnt].getLocal_ip());
            if (Common.BufferCompare(arr_addr, arr_local_ip, 4))
            {
              m_recv_ok = 1;
            }
          }
        if (m_recv_ok == 1)
        {
          break;
        }
      }
    }

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API changes the password of specific <i>ezTCPs</i>.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param ChangePwd - the new password will be required.
  * @param res_env - the result count and error code.
  */
  public void ChangePwdEzTCP(Spe_Env eztcpenv, String ChangePwd, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];
    OpenSocket();
    Init();

    m_send_ezcfg.setEnv(eztcpenv);
    byte[] pwd = new byte[Common.PASSWD_SIZE];
    byte temp[] = ChangePwd.getBytes();
    int pwd_len = temp.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : temp.length;
    Common.BufferCopy(pwd, temp, 0, 0, pwd_len);
    m_send_ezcfg.setPasswd(pwd);

    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }
    if (Lock.or_passwd(m_send_ezcfg.getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getPasswd());
    }

    m_req_type = Common.EZCFG_TYPE_WPWD;

    ComposeSendBlock();
    SendBlock(BROADCAST);
    ReceiveBlock(3000);

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API changes the password of REMOTE <i>ezTCPs</i>.
  * @param addr - the IP address of the <i>ezTCP</i> product device whose password the user wants to change.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param ChangePwd - the new password will be required.
  * @param res_env - the result count and error code.
  */
  public void RemoteChangePwdEzTCP(InetAddress addr, Spe_Env eztcpenv, String ChangePwd, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];

    OpenSocket(addr);
    Init();

    m_send_ezcfg.setEnv(eztcpenv);
    byte[] pwd = new byte[Common.PASSWD_SIZE];
    byte temp[] = ChangePwd.getBytes();
    int pwd_len = temp.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : temp.length;
    Common.BufferCopy(pwd, temp, 0, 0, pwd_len);

    m_send_ezcfg.setPasswd(pwd);

    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }
    if (Lock.or_passwd(m_send_ezcfg.getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getPasswd());
    }

    m_req_type = Common.EZCFG_TYPE_WPWD;
    m_req_flags = Common.EZCFG_FLAG_RCFG;

    ComposeSendBlock();
    SendBlock(UNICAST);
    ReceiveBlock(3000);

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API closes opened TCP connection with specific <i>ezTCPs</i>.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param Pwd - the password will be required.
  * @param res_env - the result count and error code.
  */
  public void CloseTCP(Spe_Env eztcpenv, String Pwd, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];
    OpenSocket();
    Init();

    m_send_ezcfg.setEnv(eztcpenv);
    byte[] pwd_buf = new byte[Common.PASSWD_SIZE];
    byte[] temp = Pwd.getBytes();
    int pwd_len = temp.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : temp.length;
    Common.BufferCopy(pwd_buf, temp, 0, 0, pwd_len);
    m_send_ezcfg.getEnv().setPasswd(pwd_buf);

    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }

    m_req_type = Common.EZCFG_TYPE_CLOSE_TCP;

    ComposeSendBlock();
    SendBlock(BROADCAST);
    ReceiveBlock(3000);

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API closes opened TCP connection with REMOTE <i>ezTCPs</i>.
  * @param addr - the IP address of the <i>ezTCP</i> product device that the user wants to close TCP connection.
  * @param eztcpenv - ethernet setting parameter for REMOTE <i>ezTCPs</i>.
  * @param Pwd - the password will be required.
  * @param res_env - the result count and error code.
  */
  public void RemoteCloseTCP(InetAddress addr, Spe_Env eztcpenv, String Pwd, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];

    OpenSocket(addr);
    Init();

    m_send_ezcfg.setEnv(eztcpenv);
    byte[] pwd_buf = new byte[Common.PASSWD_SIZE];
    byte[] temp = Pwd.getBytes();
    int pwd_len = temp.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : temp.length;
    Common.BufferCopy(pwd_buf, temp, 0, 0, pwd_len);
    m_send_ezcfg.getEnv().setPasswd(pwd_buf);
    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }
    m_req_type = Common.EZCFG_TYPE_CLOSE_TCP;
    m_req_flags = Common.EZCFG_FLAG_RCFG;

    ComposeSendBlock();
    SendBlock(UNICAST);
    ReceiveBlock(3000);
    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API reboots specific <i>ezTCPs</i>.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param Pwd - the password will be required for reboot
  * @param res_env - the result count and error code.
  */
  public void ResetEzTCP(Spe_Env eztcpenv, String Pwd, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];

    OpenSocket();
    Init();

    m_send_ezcfg.setEnv(eztcpenv);
    byte[] pwd_buf = new byte[Common.PASSWD_SIZE];
    byte[] temp = Pwd.getBytes();
    int pwd_len = temp.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : temp.length;
    Common.BufferCopy(pwd_buf, temp, 0, 0, pwd_len);
    m_send_ezcfg.getEnv().setPasswd(pwd_buf);
    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }
    m_req_type = Common.EZCFG_TYPE_RST;

    ComposeSendBlock();
    SendBlock(BROADCAST);
    ReceiveBlock(3000);

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }

  /*!
  * This API reboots REMOTE <i>ezTCPs.</i>
  * @param addr - the IP address of the <i>ezTCP</i> product device that the user wants to reboot.
  * @param eztcpenv - ethernet setting parameter for remote <i>ezTCPs</i>.
  * @param Pwd - the password will be required for reboot
  * @param res_env - the result count and error code.
  */
  public void RemoteResetEzTCP(InetAddress addr, Spe_Env eztcpenv, String Pwd, Res_Env res_env) throws Exception
  {
    m_env_base = new Spe_Env[256];
    m_wlan_base = new Wlan_Env[256];
    m_etc_base = new Etc_Opt[256];

    OpenSocket(addr);
    Init();

    m_send_ezcfg.setEnv(eztcpenv);
    byte[] pwd_buf = new byte[Common.PASSWD_SIZE];
    byte[] temp = Pwd.getBytes();
    int pwd_len = temp.length > Common.PASSWD_SIZE ? Common.PASSWD_SIZE : temp.length;
    Common.BufferCopy(pwd_buf, temp, 0, 0, pwd_len);
    m_send_ezcfg.getEnv().setPasswd(pwd_buf);

    if (Lock.or_passwd(m_send_ezcfg.getEnv().getPasswd()) != 0)
    {
      Lock.encode_passwd(m_send_ezcfg.getEnv().getPasswd());
    }
    m_req_type = Common.EZCFG_TYPE_RST;
    m_req_flags = Common.EZCFG_FLAG_RCFG;

    ComposeSendBlock();
    SendBlock(UNICAST);
    ReceiveBlock(3000);

    if (m_recv_ok == 1)
    {
      res_env.setResultCount(1);
      if ((m_recv_ezcfg.getHead().getErr() & Common.EZCFG_ERR_NPW) == Common.EZCFG_ERR_NPW)
      {
        res_env.setErr(Common.EZTCP_ERR_PWD);
      }
      else
      {
        res_env.setErr(Common.EZTCP_NO_ERR);
      }
    }
    else
    {
      res_env.setResultCount(0);
      res_env.setErr(Common.EZTCP_ERR_RES);
    }
  }
}
