/*
 * Decodes and patches a record buffer made of back-to-back items. Each item is a code byte, an ID
 * byte, a two-byte little-endian length that counts the four header bytes, then the value.
 * setOrgin copies the received bytes into orgin, and GetData walks the items once, turning the
 * ones it knows into fields: product name, IPv4 addresses, DHCP and WLAN bits, password presence,
 * comment and wireless settings. The Set* methods then replace those fields. SetData walks the
 * same buffer again, overwriting the value bytes of each known item in place and recomputing its
 * check bytes with Common.crc16, so setOrgin must run before SetData.
 */
package zenbetra.ezManager.eztcpsearch;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Holds one record's decoded settings together with the raw buffer they came from; instances order
 * by strMac, so a sorted collection lists records by that string.
 */
@SuppressLint("ParserError")
public class ezTCPInfo implements Comparable<ezTCPInfo>{
	/**
	 * Sort key used by compareTo; nothing in this class assigns it, so it has to be set from
	 * outside before sorting.
	 */
	String strMac;
    /**
     * Filled from the product-ID item (code 0x02) or, when byte 4 of the buffer is 0x60, from the
     * name item (code 0x0C); whichever of the two is parsed last wins.
     */
    String strPname;
    String strFirmver;
    String strIP;
    String strSubNet;
    String strGateWay;
    String strDNS;
    String strComment;
    /**
     * Only set through SetPassword; SetData encodes it into the code 0x06 item when passwordFlag
     * is set.
     */
    String strPassword;
    /**
     * True when bit 0x08 of the code 0x05 flags byte is set; SetData rewrites the code 0x03
     * address items only while this is false.
     */
    boolean bDhcpOption;
    
    /**
     * Number of valid bytes in orgin; both walks stop at this bound.
     */
    int nLength;

    /**
     * Low nibble of the first value byte of the code 0x09, ID 0x00 item; Channel is the high
     * nibble of the same byte.
     */
    byte CCtype;
    byte Channel;
    String strSSID;
    /**
     * Low nibble of the second value byte of that item; SetData derives that byte from
     * strSharedKey's length instead of from this field.
     */
    byte Wep;
    String strSharedKey;
    
    /**
     * Mirrors bit 0x80 of the code 0x05 flags byte.
     */
    boolean bWlanOption;  
    
    /**
     * True when any of the first eight or fewer value bytes of the code 0x06 item is non-zero;
     * SetData writes strPassword only when it is set.
     */
    boolean passwordFlag;
    
    int intDHCP;

    /**
     * Set when the name item is taken as the product name.
     */
    boolean phpFlag;
    
    
    /**
     * Own copy of the record; GetData reads from it and SetData patches it in place.
     */
    byte[] orgin;
    
    @Override
	public int compareTo(ezTCPInfo s) {
		return this.strMac.compareTo(s.strMac);
	}
    
    /**
     * Copies the first nLen bytes element by element, so later changes to the caller's array don't
     * reach orgin, then decodes the copy. A receivedbyte shorter than nLen throws
     * ArrayIndexOutOfBoundsException.
     */
    public int setOrgin(byte[] receivedbyte, int nLen)
    {
    	this.nLength = nLen;
    	
    	this.orgin = new byte[nLength];
		for(int i=0; i<this.nLength; i++)
		{
			this.orgin[i] = receivedbyte[i];
		}
		
		int nResult = GetData();
		
		return nResult;
    }
    
    /**
     * Walks items from offset 0, advancing by each item's own length. It stops when fewer than
     * four bytes remain, or when a length is below 4 or runs past nLength. Unknown codes and IDs
     * are stepped over, and fields whose item is absent keep their previous values.
     */
    private int GetData()
    {
    	int bCode;
		int bID;
		short sLen;
		
    	int nRead_len = 0;
		while(nRead_len < this.nLength)
		{
			// A header needs four bytes; a shorter tail is ignored.
			if(this.nLength - nRead_len < 4)
				break;

			bCode = this.orgin[nRead_len];
			bID = this.orgin[nRead_len+1];
			
			// The length is little-endian: byte 2 is the low byte, made unsigned by adding 256
			// when Java's signed byte is negative, and byte 3 supplies the high byte. Example:
			// bytes 0xF0, 0x01 give -16+256 = 240, plus 0x0100, for 496. A high byte of 0x80 or
			// more makes the short negative, and the next check rejects it.
			sLen = (short) this.orgin[nRead_len+2];
			short temp_len = (short) ((this.orgin[nRead_len+3] << 8) & 0xff00);
			if(sLen < 0)
			{
				sLen += 256;
			}
			temp_len += sLen;
			sLen = temp_len;
			
			// Rejecting lengths under 4 guarantees the walk moves forward, and a length past the
			// buffer end stops it before any out-of-range read.
			if(sLen < 4 || sLen > (this.nLength - nRead_len))
				break;
			
			switch (bCode) 
			{
				case 0x02:
				{
					// The product ID is a 16-bit little-endian value in value bytes 0 and 1; for
					// example bytes 0x21, 0x00 give 0x0021. IDs missing from the table yield
					// "UNKNOWN".
					if(bID == 0x01 && sLen >= 6)
					{
						short productID = this.orgin[nRead_len+4];
						
						productID = (short) ((productID) | ((this.orgin[nRead_len+5] << 8) & 0xff00));
						
						switch(productID)
						{
							case 0x0020:
							{
								this.strPname = "CIE-H10";
								break;
							}
							case 0x0021:
							{
								this.strPname = "CIE-M10";
								break;
							}
							case 0x0022:
							{
								this.strPname = "CIE-H14";
								break;
							}
							case 0x0023:
							{
								this.strPname = "CSE-M32";
								break;
							}
							case 0x0024:
							{
								this.strPname = "CSE-H20";
								break;
							}
							case 0x0025:
							{
								this.strPname = "CSE-H21";
								break;
							}
							case 0x0026:
							{
								this.strPname = "CSE-M73";
								break;
							}
							case 0x0027:
							{
								this.strPname = "CSW-H80";
								break;
							}
							case 0x0029:
							{
								this.strPname = "CSE-H25";
								break;
							}
							case 0x002B:
							{
								this.strPname = "CSE-M53";
								break;
							}
							case 0x002C:
							{
								this.strPname = "CSE-H53";
								break;
							}
							case 0x002D:
							{
								this.strPname = "CSW-M83";
								break;
							}
							case 0x002E:
							{
								this.strPname = "CSW-M85";
								break;
							}
							case 0x002F:
							{
								this.strPname = "CSE-H55";
								break;
							}
							case 0x0030:
							{
								this.strPname = "CSC-HR2";
								break;
							}
							case 0x0031:
							{
								this.strPname = "CSE-M24";
								break;
							}
							case 0x0032:
							{
								this.strPname = "WIGS-100";
								break;
							}
							case 0x0033:
							{
								this.strPname = "CSC-H64";
								break;
							}
							case 0x0034:
							{
								this.strPname = "CIE-H12";
								break;
							}
							case 0x0035:
							{
								this.strPname = "CSW-H85";
								break;
							}
							case 0x0036:
							{
								this.strPname = "CSE-T32";
								break;
							}
							case 0x0037:
							{
								this.strPname = "CSE-M53NI";
								break;
							}
							case 0x0039:
							{
								this.strPname = "CSE-T16";
								break;
							}
							case 0x003A:
							{
								this.strPname = "CSE-T48";
								break;
							}
							case 0x003B:
							{
								this.strPname = "CSE-H53A";
								break;
							}
							case 0x003C:
							{
								this.strPname = "CSW-M84";
								break;
							}
							case 0x003D:
							{
								this.strPname = "CSE-M53N";
								break;
							}
							case 0x003E:
							{
								this.strPname = "CSE-H53N";
								break;
							}
							case 0x003F:
							{
								this.strPname = "CSE-H55N";
								break;
							}
							case 0x0060:
							{
								this.strPname = "PHP";
								break;
							}
							default:
							{
								this.strPname = "UNKNOWN";
								break;
							}
						}	
					}
					break;
				}
				case 0x03:
				{
					// The four address bytes sit at offsets 4 to 7, so shorter items are skipped;
					// the ID picks which address field receives the dotted text.
					if(sLen < 8)
						break;
					if(bID == 0x00)
					{
						// Masking with 0xff prints each byte as 0 to 255 rather than as a negative
						// number; for example (byte)0xC0 prints as 192.
						int nTemp1 = this.orgin[nRead_len+4] & 0xff;
						int nTemp2 = this.orgin[nRead_len+5] & 0xff;
						int nTemp3 = this.orgin[nRead_len+6] & 0xff;
						int nTemp4 = this.orgin[nRead_len+7] & 0xff;
						this.strIP = String.format("%d.%d.%d.%d", nTemp1, nTemp2, nTemp3, nTemp4);
					}
					else if(bID == 0x01)
					{
						int nTemp1 = this.orgin[nRead_len+4] & 0xff;
						int nTemp2 = this.orgin[nRead_len+5] & 0xff;
						int nTemp3 = this.orgin[nRead_len+6] & 0xff;
						int nTemp4 = this.orgin[nRead_len+7] & 0xff;
						this.strSubNet = String.format("%d.%d.%d.%d", nTemp1, nTemp2, nTemp3, nTemp4);
					}
					else if(bID == 0x02)
					{
						int nTemp1 = this.orgin[nRead_len+4] & 0xff;
						int nTemp2 = this.orgin[nRead_len+5] & 0xff;
						int nTemp3 = this.orgin[nRead_len+6] & 0xff;
						int nTemp4 = this.orgin[nRead_len+7] & 0xff;
						this.strGateWay = String.format("%d.%d.%d.%d", nTemp1, nTemp2, nTemp3, nTemp4);
					}
					else if(bID == 0x03)
					{
						int nTemp1 = this.orgin[nRead_len+4] & 0xff;
						int nTemp2 = this.orgin[nRead_len+5] & 0xff;
						int nTemp3 = this.orgin[nRead_len+6] & 0xff;
						int nTemp4 = this.orgin[nRead_len+7] & 0xff;
						this.strDNS = String.format("%d.%d.%d.%d", nTemp1, nTemp2, nTemp3, nTemp4);
					}
					break;
				}
				case 0x05:
				{
					// DHCP comes out true whenever bit 0x08 is set, whether or not bit 0x20 is.
					// Flags 0xA8 give DHCP true and WLAN true, while 0x20 alone gives DHCP false.
					if(bID == 0x00 && sLen >= 5)
					{
						int nTemp1 = this.orgin[nRead_len+4] & 0xff;

						if((nTemp1 & 0x28) == 0x28 )
						{
							this.bDhcpOption = true;
						}
						else if((nTemp1 & 0x28) == 0x08)
						{
							this.bDhcpOption = true;
						}
						else
						{
							this.bDhcpOption = false;
						}

						if ((nTemp1 & 0x80) == 0x080)
						{
							this.bWlanOption = true;
						}
						else
						{
							this.bWlanOption = false;
						}
					}
					break;
				}
				case 0x06:
				{
					if(bID == 0x00)	
					{
						int total_length = 0;

						// Looks at eight value bytes at most and never reads past the item.
						for (int i = 0; i < 8 && 4 + i < sLen; ++i) {

							if (this.orgin[nRead_len+4+i] != 0) {
								total_length++;
							}
							else{
								passwordFlag = true;
							}
						}

						// The final value depends only on this count, so an all-zero password
						// field reads as no password.
						if (total_length > 0) {
							passwordFlag = true;
						}
						else{
							passwordFlag= false;
						}


					}
					break;
				}
				case 0x07:
				{
					if(bID == 0x00)
					{
						// Copies up to 66 value bytes, stopping at the first zero byte or at the
						// item end, then decodes only the i bytes copied; an item of length 10
						// yields at most six bytes of text.
						byte comment[] = new byte[66];
						int i;

						for(i=0; i<66 && 4+i<sLen; i++)
						{
							if(this.orgin[nRead_len+4+i]  == 0)
								break;
							else
								comment[i] = this.orgin[nRead_len+4+i];
						}
						try {
							// If the charset is unavailable, the exception is only printed and
							// strComment keeps its previous value.
							this.strComment = new String(comment, 0, i, "EUC-KR");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 0x09:
				{
					if(bID == 0x00 && sLen >= 6)
					{
						// One byte packs two nibbles: for 0x35, CCtype becomes 5 and Channel
						// becomes 3.
						int nTemp1 = this.orgin[nRead_len+4] & 0xff;
						this.CCtype = (byte) (nTemp1 & 0xf);
						this.Channel = (byte)(((nTemp1)>> 4) & 0xf);
						int nTemp2 = this.orgin[nRead_len+5] & 0xff;
						this.Wep = (byte)(nTemp2 & 0xf);
						Log.d("UDP", "Wep : "+this.Wep);

					}
					else if(bID == 0x01)
					{
						// Same zero-terminated copy as the comment item, limited to 32 bytes.
						byte[] SSID = new byte[32];
						int i;

						for(i=0; i<32 && 4+i<sLen; i++)
						{
							if(this.orgin[nRead_len+4+i] == 0)
								break;
							else
								SSID[i] = this.orgin[nRead_len+4+i];
						}
						try {
							this.strSSID = new String(SSID, 0, i, "EUC-KR");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else if(bID == 0x08)
					{
						// Same zero-terminated copy, limited to 64 bytes.
						byte[] Shared_Key= new byte[64];
						int i;

						for(i=0; i<64 && 4+i<sLen; i++)
						{
							if(this.orgin[nRead_len+4+i] == 0)
								break;
							else
								Shared_Key[i] = this.orgin[nRead_len+4+i];
						}
						try {
							this.strSharedKey = new String(Shared_Key, 0, i, "EUC-KR");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 0x0C:
				{
					if(bID == 0x00)
					{

						byte[] Pname = new byte[16];
						int i;

						// Same zero-terminated copy, limited to 16 bytes.
						for (i = 0; i < 16 && 4 + i < sLen; i++)
						{
							if (this.orgin[nRead_len + 4 + i] == 0)
								break;
							else
								Pname[i] = this.orgin[nRead_len + 4 + i];

						}
						try {
							String env_code_name = new String(Pname, 0, i, "EUC-KR");
							// Tests byte 4 of the whole buffer, which is the first value byte of
							// the first item; when that item is the product-ID item, 0x60 is the
							// low byte of the ID the table maps to "PHP". An empty name never
							// replaces strPname.
							if(env_code_name.length() != 0 && (orgin[4] == 0x60 ))
							{
								phpFlag = true;
								strPname = env_code_name;
								Log.d("strPname", " strPname 0x0c : "+strPname);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					break;
				}
			}
			
			// Advance by the full item length, header included.
			nRead_len += sLen;
		}
		
    	return 1;
    }
    
    /**
     * Setters only change fields; orgin stays untouched until SetData runs.
     */
    public void SetIP(String strip)
    {
    	this.strIP = strip;
    }

    public void SetSubNet(String strsubnet)
    {
    	this.strSubNet = strsubnet;
    }
    
    public void SetGateWay(String strgateway)
    {
    	this.strGateWay = strgateway;
    }
    
    public void SetDNS(String strdns)
    {
    	this.strDNS = strdns;
    }
    
    public void SetDHCP(Boolean fdhcpOption)
    {
    	this.bDhcpOption = fdhcpOption;
    }
  
    public void SetWLAN(Boolean flag)
    {
    	this.bWlanOption = flag;
    }
    
    public void SetCctype(byte cctype)
    {
    	this.CCtype = cctype;
    }
    
    public void SetChannel(byte channel)
    {
    	this.Channel = channel;
    }
    
    public void SetSSID(String ssid)
    {
    	this.strSSID = ssid;
    }
    
    public void SetSharedKey(String key)
    {
    	this.strSharedKey = key;
    }
    /**
     * Stored as given; SetData later requires its EUC-KR form to be 4 to 8 bytes long.
     */
    public void SetPassword(String intPassword)
    {
    	this.strPassword = intPassword;
    }

    /**
     * Walks orgin under the same item rules as GetData, writing current field values into each
     * known item and then refreshing its check bytes. Returns 1 when the walk ends, or a code from
     * the first item whose field fails: 10 to 13 for an address not in four parts, 14 for a bad
     * password length, 20 for a short hex key, 21 for an empty SSID. On an early return, earlier
     * items are already rewritten and later ones are not.
     */
    public int SetData()
    {
    	int bCode;
		int bID;
		short sLen;
		
    	int nRead_len = 0;
		while(nRead_len < this.nLength)
		{
			if(this.nLength - nRead_len < 4)
				break;

			bCode = this.orgin[nRead_len];
			bID = this.orgin[nRead_len+1];
			
			sLen = (short) this.orgin[nRead_len+2];
			short temp_len = (short) ((this.orgin[nRead_len+3] << 8) & 0xff00);
			if(sLen < 0)
			{
				sLen += 256;
			}
			temp_len += sLen;
			sLen = temp_len;
			
			if(sLen < 4 || sLen > (this.nLength - nRead_len))
				break;
			
			int nIndex;
			int nTemp;
			String[] arr;
			switch (bCode) 
			{
				case 0x03:
				{
					// Address items are rewritten only when DHCP is off; with DHCP on they keep
					// their received bytes and check values.
					if(sLen < 12)
						break;
					if(bDhcpOption == false)
					{
						if(bID == 0x00)
						{
							arr = this.strIP.split("\\.");
							if(arr.length != 4)
								return 10;
							
							nIndex = nRead_len+4;
							for (String strIPaddr : arr) {
								nTemp = Integer.parseInt(strIPaddr);
								this.orgin[nIndex++] = (byte) nTemp;
							}

							short crc_value;
							byte[] itemData = new byte[sLen];
						    for(int i=0; i<sLen; i++)
						    	itemData[i] = this.orgin[nRead_len+i];
					    	
					    	// The check value covers the first sLen-2 bytes of the item, header
					    	// included, and is stored low byte first at offsets 10 and 11, which
					    	// are the item's last two bytes when sLen is 12.
					    	crc_value = Common.crc16(itemData, sLen - 2);
					    	this.orgin[nRead_len + 10] = (byte) (crc_value & 0xff);
					        this.orgin[nRead_len + 11] = (byte) ((crc_value >> 8) & 0xff);
						}
						else if(bID == 0x01)
						{
							arr = this.strSubNet.split("\\.");
							if(arr.length != 4)
								return 11;
							
							nIndex = nRead_len+4;
							for (String strText : arr) {
								nTemp = Integer.parseInt(strText);
								this.orgin[nIndex++] = (byte) nTemp;
							}
							
							short crc_value;
							byte[] itemData = new byte[sLen];
						    for(int i=0; i<sLen; i++)
						    	itemData[i] = this.orgin[nRead_len+i];
					    	
					    	crc_value = Common.crc16(itemData, sLen - 2);
					    	this.orgin[nRead_len + 10] = (byte) (crc_value & 0xff);
					        this.orgin[nRead_len + 11] = (byte) ((crc_value >> 8) & 0xff);
						}
						else if(bID == 0x02)
						{
							arr = this.strGateWay.split("\\.");
							if(arr.length != 4)
								return 12;
							
							nIndex = nRead_len+4;
							for (String strText : arr) {
								nTemp = Integer.parseInt(strText);
								this.orgin[nIndex++] = (byte) nTemp;
							}
							
							short crc_value;
							byte[] itemData = new byte[sLen];
						    for(int i=0; i<sLen; i++)
						    	itemData[i] = this.orgin[nRead_len+i];
					    	
					    	crc_value = Common.crc16(itemData, sLen - 2);
					    	this.orgin[nRead_len + 10] = (byte) (crc_value & 0xff);
					        this.orgin[nRead_len + 11] = (byte) ((crc_value >> 8) & 0xff);
						}
						else if(bID == 0x03)
						{
							arr = this.strDNS.split("\\.");
							if(arr.length != 4)
								return 13;
							
							nIndex = nRead_len+4;
							for (String strText : arr) {
								nTemp = Integer.parseInt(strText);
								this.orgin[nIndex++] = (byte) nTemp;
							}

							short crc_value;
							byte[] itemData = new byte[sLen];
						    for(int i=0; i<sLen; i++)
						    	itemData[i] = this.orgin[nRead_len+i];
					    	
					    	crc_value = Common.crc16(itemData, sLen - 2);
					    	this.orgin[nRead_len + 10] = (byte) (crc_value & 0xff);
					        this.orgin[nRead_len + 11] = (byte) ((crc_value >> 8) & 0xff);
						}
					}
					break;
				}
				case 0x05:
				{
					if(bID == 0x00 && sLen >= 12)
					{
						if(this.bDhcpOption)
						{
							// DHCP on sets both bits 0x20 and 0x08, and off clears both; the byte
							// is written only when it differs.
							if ((this.orgin[nRead_len + 4] & 0x28) != 0x28)
								this.orgin[nRead_len + 4] = (byte)(this.orgin[nRead_len + 4] | 0x28);
						}
						else
						{
							if ((this.orgin[nRead_len + 4] & 0x28) != 0)
								this.orgin[nRead_len + 4] = (byte)(this.orgin[nRead_len + 4] & ~0x28);
						}

						if(bWlanOption)
						{
							if ((this.orgin[nRead_len + 4] & 0x80) != 0x80) {
								Log.d("UDP", "wlan : 0->1");
								this.orgin[nRead_len + 4] = (byte) (this.orgin[nRead_len + 4] | 0x80);
							}
						} else {
							if ((this.orgin[nRead_len + 4] & 0x80) == 0x80) {
								// XOR clears bit 0x80 here, because the test just above proved it
								// set.
								this.orgin[nRead_len + 4] = (byte) (this.orgin[nRead_len + 4] ^ 0x80);
								Log.d("UDP", "wlan : 1->0");

							}
						}

						short crc_value;
						byte[] itemData = new byte[sLen];
						for(int i=0 ; i<sLen; i++)
							itemData[i] = this.orgin[nRead_len + i];

						crc_value = Common.crc16(itemData, sLen - 2);
						this.orgin[nRead_len + 10] = (byte) (crc_value & 0xff);
						this.orgin[nRead_len + 11] = (byte) ((crc_value >> 8) & 0xff);
					}
					break;
				}
				case 0x06:
				{
					if(bID == 0x00 && sLen >= 16)
					{
						// When passwordFlag is false, the value bytes stay as received and only
						// the check bytes are recomputed.
						if(passwordFlag){
							byte[] password = new byte[8];
							for(int i=0; i<8; i++)
								password[i] = 0;

							try {
								// The password is zero-padded to eight bytes; "1234" writes 31 32
								// 33 34 followed by four zeros. A length outside 4 to 8 bytes
								// returns 14 before this item is changed.
								byte[] tempPassword = this.strPassword.getBytes("EUC_KR");
								if(tempPassword.length < 4 || tempPassword.length > 8)
									return 14;

								for(int i=0; i<tempPassword.length; i++)
									password[i] = tempPassword[i];
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							nTemp = password.length;
							if(nTemp > 8)
								nTemp = 8;

							for(int x=0; x<nTemp; x++)
								this.orgin[nRead_len+4+x] = password[x];
						}

						short crc_value;
						byte[] itemData = new byte[sLen];
						for(int i=0; i<sLen; i++)
							itemData[i] = this.orgin[nRead_len + i];

						crc_value = Common.crc16(itemData, sLen - 2);
						// Check bytes go at offsets 14 and 15, the last two when sLen is 16.
						this.orgin[nRead_len + 14] = (byte) (crc_value & 0xff);
						this.orgin[nRead_len + 15] = (byte) ((crc_value >> 8) & 0xff);
					}
					break;
				}
				case 0x09:
				{
					if(bID == 0x00 && sLen >= 12)
					{
						byte cc;
						byte channel;

						// Packs Channel into the high nibble and CCtype into the low nibble, the
						// reverse of GetData; Channel 3 and CCtype 5 give 0x35.
						cc = (byte)(this.CCtype & 0xf);
						channel = (byte)((this.Channel << 4) & 0xf0);

						this.orgin[nRead_len+4] = channel;
						this.orgin[nRead_len+4] |= cc;
						
						// The second byte comes from the key length: 0 for an empty key, 1 for 1
						// to 9 characters, 2 for 10 or more.
						if(this.strSharedKey.length() == 0)
							this.orgin[nRead_len+5] = 0;
						else if(this.strSharedKey.length() < 10)
							this.orgin[nRead_len+5] = 0x01;
						else if(this.strSharedKey.length() >= 10)
							this.orgin[nRead_len+5] = 0x02;
	
						short crc_value;
						byte[] itemData = new byte[sLen];
					    for(int i = 0 ; i < sLen; i++)
					    	itemData[i] = this.orgin[nRead_len+i];
					    	
					    crc_value = Common.crc16(itemData, sLen-2);
					    this.orgin[nRead_len + 10] = (byte)(crc_value & 0xff);
					    this.orgin[nRead_len + 11] = (byte)((crc_value >> 8) & 0xff);
					}
					else if(bID == 0x01 && sLen >= 40)
					{
						int i;
						
						// An empty SSID returns 21 without touching this item. Otherwise all 32
						// value bytes are cleared first, so a shorter new SSID leaves no bytes of
						// the old one behind; longer encodings are cut to 32 bytes.
						if(this.strSSID.length() != 0)
						{
							for(i=0; i<32; i++)
								this.orgin[nRead_len+4+i] = 0;

							byte[] SSID = new byte[32];
							try {
								SSID = this.strSSID.getBytes("EUC_KR");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							nTemp = SSID.length;
							if(nTemp > 32)
								nTemp = 32;

							for(int x=0; x<nTemp; x++)
								this.orgin[nRead_len+4+x] = SSID[x];

							short crc_value;
							byte[] itemData = new byte[sLen];
						    for(i=0 ; i<sLen; i++)
						    	itemData[i] = this.orgin[nRead_len+i];
						    	
						    crc_value = Common.crc16(itemData, sLen-2);
						    this.orgin[nRead_len + 38] = (byte)(crc_value & 0xff);
						    this.orgin[nRead_len + 39] = (byte)((crc_value >> 8) & 0xff);
						}
						else
						{
							return 21;
						}

					}
					else if(bID == 0x02 && sLen >= 28)
					{
						int i, j;

						if(this.strSharedKey.length() != 0)
						{
							for(i=0;i<20;i++)
								this.orgin[nRead_len+4+i]=0;

							// Keys of 5 or 13 characters are copied as raw bytes in the platform
							// default charset, but only the first five bytes are written here,
							// even for a 13-character key.
							if(this.strSharedKey.length() == 5 || this.strSharedKey.length() == 13)
							{
								byte[] sharedKey = this.strSharedKey.getBytes();

								for(j=0; j<5; j++)
								{
									this.orgin[nRead_len+4+j] = sharedKey[j];
								}
							}
							else
							{
								// Other keys need at least 8 characters, so lengths 1 to 4, 6 and
								// 7 return 20. They are read as hex pairs into five bytes; a
								// non-hex pair becomes 0, and a missing pair writes 0. For example
								// "0A1B2C3D" writes 0A 1B 2C 3D 00.
								if(this.strSharedKey.length() < 8)
									return 20;

								for(i=0, j=0; i<10; i+=2, j++)
								{
									String SharedKey;
									int dec_sharedKey;

									if(this.strSharedKey.length() > (i+1))
									{
										SharedKey = this.strSharedKey.substring(i, i+2);

										try
										{
											dec_sharedKey = Integer.parseInt(SharedKey, 16);
										}catch(NumberFormatException e)
										{
											dec_sharedKey = 0;
										}

										this.orgin[nRead_len+4+j]=(byte)dec_sharedKey;
									}
									else
									{
										dec_sharedKey = 0;
										this.orgin[nRead_len+4+j]=(byte)dec_sharedKey;
									}
								}
							}
						}
						else
						{
							for(j=0; j<20; j++)
								this.orgin[nRead_len+4+j]=0;
						}

						short crc_value;
						byte[] itemData = new byte[sLen];
						for(i=0 ; i<sLen; i++)
							itemData[i] = this.orgin[nRead_len+i];

						crc_value = Common.crc16(itemData, sLen-2);
						// Check bytes sit after the 20-byte key area, at offsets 26 and 27.
						this.orgin[nRead_len + 26] = (byte)(crc_value & 0xff);
						this.orgin[nRead_len + 27] = (byte)((crc_value >> 8) & 0xff);
					}
					else if(bID == 0x03 && sLen >= 60)
					{
						int i, j;

						if(this.strSharedKey.length() != 0)
						{
							for(i=0;i<52;i++)
								this.orgin[nRead_len+4+i]=0;


							// Same scheme as ID 0x02 with a 52-byte area: 5- and 13-character keys
							// are copied whole, and other keys of 8 or more characters are read as
							// up to 13 hex pairs, so a 26-digit hex key fills 13 bytes.
							if(this.strSharedKey.length() == 5)
							{
								byte[] sharedKey = this.strSharedKey.getBytes();

								for(j=0; j<5; j++)
								{
									this.orgin[nRead_len+4+j] = sharedKey[j];
								}
							}
							else if(this.strSharedKey.length() == 13)
							{
								byte[] sharedKey = this.strSharedKey.getBytes();

								for(j=0; j<13; j++)
								{
									this.orgin[nRead_len+4+j] = sharedKey[j];
								}
							}
							else
							{
								if(this.strSharedKey.length() < 8)
									return 20;

								for(i=0, j=0; i<26; i+=2, j++)
								{
									String SharedKey;
									int dec_sharedKey;

									if(this.strSharedKey.length() > (i+1))
									{
										SharedKey = this.strSharedKey.substring(i, i+2);

										try
										{
											dec_sharedKey = Integer.parseInt(SharedKey, 16);
										}catch(NumberFormatException e)
										{
											dec_sharedKey = 0;
										}

										this.orgin[nRead_len+4+j]=(byte)dec_sharedKey;
									}
									else
									{
										dec_sharedKey = 0;
										this.orgin[nRead_len+4+j]=(byte)dec_sharedKey;
									}
								}
							}
						}
						else
						{
							for(j=0; j<52; j++)
								this.orgin[nRead_len+4+j]=0;
						}

						short crc_value;
						byte[] itemData = new byte[sLen];
						for(i=0 ; i<sLen; i++)
							itemData[i] = this.orgin[nRead_len+i];

						crc_value = Common.crc16(itemData, sLen-2);
						this.orgin[nRead_len + 58] = (byte)(crc_value & 0xff);
						this.orgin[nRead_len + 59] = (byte)((crc_value >> 8) & 0xff);
					}
					else if(bID == 0x08 && sLen >= 72)
					{
						// The key's EUC-KR bytes, cut to 64, replace the cleared area; if the
						// charset were unavailable, the 64-byte zero array would be written
						// instead.
						if(this.strSharedKey.length() != 0)
						{
							for(int i=0; i<64; i++)
								this.orgin[nRead_len+4+i] = 0;

							byte[] Shared_Key= new byte[64];
							try {
								Shared_Key = this.strSharedKey.getBytes("EUC_KR");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							nTemp = Shared_Key.length;
							if(nTemp > 64)
								nTemp = 64;

							for(int x=0; x<nTemp; x++)
								this.orgin[nRead_len+4+x] = Shared_Key[x];
						}
						else
						{
							for(int i=0; i<64; i++)
								this.orgin[nRead_len+4+i] = 0;
						}

						short crc_value;
						byte[] itemData = new byte[sLen];
						for(int i=0 ; i<sLen; i++)
							itemData[i] = this.orgin[nRead_len+i];

						crc_value = Common.crc16(itemData, sLen-2);
						this.orgin[nRead_len + 70] = (byte)(crc_value & 0xff);
						this.orgin[nRead_len + 71] = (byte)((crc_value >> 8) & 0xff);
					}
					else if(bID == 0x09 && sLen >= 40)
					{
						if(this.strSharedKey.length() != 0)
						{
							for(int i=0;i<32;i++)
								this.orgin[nRead_len+4+i]=0;

							byte[] PSK_Key;
							try {
								// The 32 value bytes come from sha1.make_wpapsk_key applied to the
								// SSID and the key. If it throws either checked exception, the
								// bytes stay zero from the clearing above, and the check value
								// still covers them.
								PSK_Key = sha1.make_wpapsk_key(this.strSSID, this.strSharedKey);

								for(int x=0; x<32; x++)
									this.orgin[nRead_len+4+x] = PSK_Key[x];
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (InvalidKeySpecException e) {
								e.printStackTrace();
							}
						}
						else
						{
							for(int i=0; i<32; i++)
								this.orgin[nRead_len+4+i] = 0;
						}

						short crc_value;
						byte[] itemData = new byte[sLen];
						for(int i=0; i<sLen; i++)
						{
							itemData[i] = this.orgin[nRead_len+i];
						}

						crc_value = Common.crc16(itemData, sLen-2);
						this.orgin[nRead_len + 38] = (byte)(crc_value & 0xff);
						this.orgin[nRead_len + 39] = (byte)((crc_value >> 8) & 0xff);
					}
					break;
				}
			}
			
			// Advance exactly as GetData does, so both walks visit the same items.
			nRead_len += sLen;
		}
		
    	return 1;
    }
}
