/*
 * Builds a fixed 32-byte header packet in sendbuf. The constructor sets default fields and copies
 * the shared Common sequence counter, and setters or SetMac adjust the fields. MakeSearchFile or
 * MakeWriteFile then zeroes sendbuf and serializes the fields into it: magic big-endian at bytes
 * 0-3, version, flags and type at 4-6, the address at 10-15 and the sequence id at 20-21.
 */
package zenbetra.ezManager.eztcpsearch;

public class ezTCPHead
{
	private int magic;
	private byte ver;
	private byte flags;
	private byte type;
	private short crc;
	private byte[] addr;
	private short seq_id;
	byte[] sendbuf;
	ezTCPHead()
	{
		magic = 0x2A764E01;
		ver = 0x33;
		flags  = 0x01;
		type = 0x01;
		crc = 0x0000;
		addr = new byte[6];
		// The counter is copied once here. The Make methods increment the shared counter but not
		// this field, so repeated builds on one object reuse the same id.
		seq_id = Common.ezmanager_seq_id;
		sendbuf = new byte[32];
	}
	
	public void SetVer(byte version)
	{
		ver = version;
	}
	
	public void SetFlags(byte flag)
	{
		flags = flag;
	}
	
	public void SetType(byte typ)
	{
		type = typ;
	}
	
	public void SetError(byte error)
	{
	}
	
	public void SetCRC(short crccheck)
	{
		crc = crccheck;
	}
	
	/**
	 * Keeps the caller's array, so SetMac later writes into it. Both Make methods read six bytes
	 * from it.
	 */
	public void SetAddr(byte[] address)
	{
		addr = address;
	}
	
	/**
	 * Splits on colons and needs exactly six groups. It reads only the first two characters of
	 * each group, as high and low hex digit, and writes them into addr in place. It returns 1 on
	 * success, or 0 with addr unchanged.
	 */
	public int SetMac(String strMac)
	{
		int i;
		String [] arr;
		
		arr = strMac.split(":");
		
		if (arr.length == 6)
		{
			for (i = 0; i < arr.length; i++)
			{
				String strText = arr[i];
				int value = Common.convertHexToDec(strText.charAt(0));
				value = value * 16 + Common.convertHexToDec(strText.charAt(1));
				addr[i] = (byte)value;
			}
			return 1;
		}
		return 0;
	}
	
	public void MakeSearchFile()
	{
		int nIndex;
		int i;
		for (i = 0; i < sendbuf.length; i++)
		{
			sendbuf[i] = 0x00;
		}
		sendbuf[0] = (byte)((magic >> 24) & 0xFF);
		sendbuf[1] = (byte)((magic >> 16) & 0xFF);
		sendbuf[2] = (byte)((magic >> 8) & 0xFF);
		sendbuf[3] = (byte)((magic) & 0xFF);
		sendbuf[4] = ver;
		sendbuf[5] = flags;
		sendbuf[6] = type;
		nIndex = 10;
		for (i = 0; i < 6; i++)
		{
			sendbuf[nIndex++] = addr[i];
		}
		// Low byte first: an id of 0x0102 gives byte 20 = 0x02 and byte 21 = 0x01.
		sendbuf[20] = (byte)(seq_id & 0xFF);
		sendbuf[21] = (byte)((seq_id >> 8) & 0xFF);
		Common.ezmanager_seq_id++;
	}
	
	public void MakeWriteFile()
	{
		int nIndex;
		int i;
		for (i = 0; i < sendbuf.length; i++)
		{
			sendbuf[i] = 0x00;
		}
		sendbuf[0] = (byte)((magic >> 24) & 0xFF);
		sendbuf[1] = (byte)((magic >> 16) & 0xFF);
		sendbuf[2] = (byte)((magic >> 8) & 0xFF);
		sendbuf[3] = (byte)((magic) & 0xFF);
		sendbuf[4] = ver;
		sendbuf[5] = flags;
		sendbuf[6] = type;
		
		// Only the write packet carries the CRC, also low byte first. The search packet leaves
		// bytes 8-9 zero.
		sendbuf[8] = (byte)((crc) &  0xFF);
		sendbuf[9] = (byte)((crc >> 8) & 0xFF);
		
		nIndex = 10;
		for (i = 0; i < 6; i++)
		{
			sendbuf[nIndex++] = addr[i];
		}
		sendbuf[20] = (byte)(seq_id & 0xFF);
		sendbuf[21] = (byte)((seq_id >> 8) & 0xFF);
		Common.ezmanager_seq_id++;
	}

}
