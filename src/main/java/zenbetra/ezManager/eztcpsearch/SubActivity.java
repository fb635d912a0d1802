/*
 * Shows one device's network configuration from raw bytes passed in the launching intent, lets the
 * user edit IP, DHCP and, for four product names, WLAN settings, and sends changes back over UDP
 * broadcast. onCreate parses the bytes through ezTCPInfo into the str and bool fields and then
 * into the views, and the radio listeners keep bDHCPoption, bWLANoption and cctype in step with
 * the screen. Reload runs ReloadEzTCP on a worker thread and refreshes the views on the UI thread.
 * Write runs writeBroadcast, which validates through info.SetData, encrypts and broadcasts. Worker
 * threads report outcomes only through the handler's message codes, and Back returns info.orgin to
 * the caller.
 */
package zenbetra.ezManager.eztcpsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class SubActivity extends Activity {
	
	// Broadcast destination for the write path; onCreate fills it from the serverIP system
	// property and falls back to the all-hosts broadcast address.
	String serverIP ;
	// Remote UDP port for writes, set to 50005 in onCreate; the reload class keeps its own copy.
	int serverPort ;
	static final int ACT_VIEW=0;

	TextView mTextPName;
	TextView mTextFirmver;
	TextView mTextMAC;

	EditText mEditIP;
	EditText mEditSubnet;
	EditText mEditGateway;
	EditText mEditDNSserver;

	String strPname;
	String strFirmver;
	String strMac;
	String strIP;
	String strSubnet;
	String strRecIP;
	String strGateway;
	String strDNSserver;
	// Raw configuration bytes from the launching intent; only the first parse in onCreate reads
	// them, and later state lives in info.
	byte []orgin;
	
	byte []write_send_buf;
	
	// Mirrors the IP option radios, with true meaning DHCP; when true, ComposeSendBlock stores
	// only the flag and leaves the four typed addresses out of info.
	boolean bDHCPoption;
	// True when WLAN is enabled; when false the write stores only the WLAN flag and skips
	// topology, channel, SSID and key.
	boolean bWLANoption;
	boolean phpFlag;
	RadioButton bStatic_ip;
	RadioButton bDynamic_ip;
	RadioButton bWlan_enable;
	RadioButton bWlan_disable;
	RadioButton adhoc;
	RadioButton infrastructure;
	RadioButton	softAP;
	Spinner		mChannel;
	ArrayAdapter<String> ArrChannel;
	EditText	mEditSsid;
	EditText	mEditSharedKey;
	byte		cctype;		// 0: adhoc, 1: infrastructure, 2: SoftAP
	// Spinner position as a byte: 0 for Auto and 1 to 13 for the numbered channels, because the
	// adapter's item ids equal positions.
	byte		channel;
	String strSSID;
	String strSharedKey;
	RadioGroup IPOption;
	RadioGroup wlan_option;
	RadioGroup wlan_topology_option;
	LinearLayout mWLAN;
	LinearLayout mWLANOption;
	// Parsed configuration that writes modify and send; a successful reload replaces it with a
	// freshly parsed instance.
	ezTCPInfo info;
	
	Button buttonWrite;
	Button buttonWEB;
	Button buttonReload;
	
	// Last code from info.SetData; 10 to 14, 20 and 21 are forwarded to the handler as validation
	// failures, and any other value lets the write go ahead.
	int setDataResult;
	int ReadResult; //로드 성공  : 1, 로드 실패 : 0

// Write 코드에서의 에러 발생 시 핸들러 부분
	Handler handler = new Handler(){
	    // Runs on the thread that created the activity, so background runnables post codes here
	    // instead of touching views. what 1 carries the device's write reply code in arg1, 2 and 3
	    // end a network exchange with or without a reply, and 10 to 21 are SetData validation
	    // failures.
	    public void handleMessage(Message message) {
	      if(message.what == 1){
	    	  // arg1 holds response byte 7 masked to 0..255, and the byte cast maps it back, so a
	    	  // code of 200 becomes -56 and lands in default.
	    	  byte error_code = (byte)message.arg1;
	          switch(error_code){
	          	// Success leaves Write and Reload disabled; they come back when the exchange later
	          	// ends with what 2 or with the arg1 1 message.
	          	case 0:
	          		Toast.makeText(SubActivity.this, "Success", Toast.LENGTH_SHORT).show();
	          		Log.d("UDP", "Received res_packet error code: 'Success'");
	          		break;
	          	// pack_send_data also posts code 1 itself once more than 3000 ms have passed, so
	          	// this case only re-enables the buttons and shows no toast.
	          	case 1:
	          		buttonWrite.setEnabled(true);
	          		buttonReload.setEnabled(true);
	          		break;
	          	case 2:
	          		Toast.makeText(SubActivity.this, "Fail : Password mismatch", Toast.LENGTH_SHORT).show();
	          		Log.d("UDP", "Received res_packet error code: 'Password mismatch'");
	          		buttonWrite.setEnabled(true);
		    		buttonReload.setEnabled(true);
	          		break;
	          	case 3:
	          		Toast.makeText(SubActivity.this, "Fail : Product ID mismatch", Toast.LENGTH_SHORT).show();
	          		Log.d("UDP", "Received res_packet error code: 'Product ID mismatch'");
	          		buttonWrite.setEnabled(true);
		    		buttonReload.setEnabled(true);
		    		break;
	          	case 4:
	          		Toast.makeText(SubActivity.this, "Fail : No more FLASH space", Toast.LENGTH_SHORT).show();
	          		Log.d("UDP", "Received res_packet error code: 'No more FLASH space'");
	          		buttonWrite.setEnabled(true);
		    		buttonReload.setEnabled(true);
	          		break;
	          	case 5:
	          		Toast.makeText(SubActivity.this, "Fail : No response from the ezTCP", Toast.LENGTH_SHORT).show();
	          		buttonWrite.setEnabled(true);
	          		buttonReload.setEnabled(true);
	          		break;
	          	default:
	          		Toast.makeText(SubActivity.this, "Fail : UNKNOWN", Toast.LENGTH_SHORT).show();
	          		Log.d("UDP", "Received res_packet error code: 'UNKNOWN'");
	          		buttonWrite.setEnabled(true);
	          		buttonReload.setEnabled(true);
	          		break;
	          }
	      }
	      
	      else if(message.what == 10){
	    	  Toast.makeText(SubActivity.this, "Please check the IP Address.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 11){
	    	  Toast.makeText(SubActivity.this, "Please check the Subnet Mask.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 12){
	    	  Toast.makeText(SubActivity.this, "Please check the Gateway.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 13){
	    	  Toast.makeText(SubActivity.this, "Please check the DNS Server.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 14){
	    	  Toast.makeText(SubActivity.this, "Please check the Password.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 20){
	    	  Toast.makeText(SubActivity.this, "Please check the Shared Key.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 21){
	    	  Toast.makeText(SubActivity.this, "Please check the SSID.", Toast.LENGTH_SHORT).show();
	    	  buttonWrite.setEnabled(true);
	    	  buttonReload.setEnabled(true);
	      }
	      else if(message.what == 2) {
	         	 buttonWrite.setEnabled(true);
	         	 buttonReload.setEnabled(true);
	      }
	      else if(message.what == 3) {
       	  	  Toast.makeText(SubActivity.this, "No response from the ezTCP", Toast.LENGTH_SHORT).show();
       	 	  buttonWrite.setEnabled(true);
       	 	  buttonReload.setEnabled(true);
	      }
	    }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewvalue);
        
        String version_num = getResources().getString(R.string.version_num);
        setTitle("ezManager (" + version_num + ")");
        
        // Intent로 데이터, Mac, Firmver를 받아옴
        Intent intent = getIntent();
        // The caller must pass ByteInOrgin, because a missing extra makes orgin.length throw.
        orgin = intent.getByteArrayExtra("ByteInOrgin");
        strMac = intent.getStringExtra("TextInMac");
        strFirmver = intent.getStringExtra("TextInFirmver");
        // Registers the incoming intent as the result, so the caller gets RESULT_OK with the
        // original extras unless updateNewData later replaces it.
        setResult(RESULT_OK, intent);
        
        // 뒤에 search를 위한 변수
        serverIP = System.getProperty("serverIP", "255.255.255.255");
		serverPort = 50005;

        // 받아온 데이터를 해석하여 각 항목에 저장
        info = new ezTCPInfo();
    	// The fields are copied only when setOrgin returns 1; otherwise strPname stays null and
    	// the product-name checks below throw, so valid bytes are a precondition.
    	if(1 == info.setOrgin(orgin,orgin.length))  {
    		// MAC and firmware text come from the intent rather than the parsed bytes, so they are
    		// pushed into info here.
    		info.strFirmver = strFirmver;
    		info.strMac = strMac;
    		strPname = info.strPname;
    		phpFlag = info.phpFlag;
   		    strIP = info.strIP;
            strSubnet = info.strSubNet;
            strGateway = info.strGateWay;
            strDNSserver = info.strDNS;
            bDHCPoption = info.bDhcpOption;
            bWLANoption = info.bWlanOption;
            cctype		= info.CCtype;
            channel		= info.Channel;
            strSSID		= info.strSSID;
            strSharedKey = info.strSharedKey;

       }
       buttonWrite = (Button) findViewById(R.id.write);
       buttonWEB = (Button) findViewById(R.id.web);
       buttonReload = (Button) findViewById(R.id.reload);
       mTextPName = (TextView) findViewById(R.id.product_name);
       mTextFirmver = (TextView) findViewById(R.id.firm_ver);
       mTextMAC = (TextView) findViewById(R.id.edit_mac);
       mEditIP = (EditText) findViewById(R.id.edit_ip);
       mEditSubnet = (EditText) findViewById(R.id.edit_subnet);
       mEditGateway = (EditText) findViewById(R.id.edit_gateway);
       mEditDNSserver = (EditText) findViewById(R.id.edit_dns_server);
       IPOption = (RadioGroup)findViewById(R.id.ip_option);
       // Listeners are attached before any setChecked call below, so the programmatic checks also
       // run them and keep bDHCPoption and cctype in step with the radios.
       IPOption.setOnCheckedChangeListener(mIPOptionCheck);
       bDynamic_ip =(RadioButton)findViewById(R.id.dynamic_ip_address);
       bStatic_ip =(RadioButton)findViewById(R.id.static_ip_address);

       wlan_option = (RadioGroup)findViewById(R.id.wlan_option);
       // One listener serves both WLAN groups and branches on the group id.
       wlan_option.setOnCheckedChangeListener(mWlanTopologyOptionCheck);
       wlan_topology_option = (RadioGroup)findViewById(R.id.wlan_topology_option);
       wlan_topology_option.setOnCheckedChangeListener(mWlanTopologyOptionCheck);
       bWlan_enable = (RadioButton)findViewById(R.id.wlan_enable);
       bWlan_disable = (RadioButton)findViewById(R.id.wlan_disable);
       adhoc = (RadioButton)findViewById(R.id.adhoc);
       infrastructure = (RadioButton)findViewById(R.id.infrastructure);
       softAP = (RadioButton)findViewById(R.id.softAP);
       mWLAN= (LinearLayout)findViewById(R.id.WLAN);
       mWLANOption = (LinearLayout)findViewById(R.id.WLAN_OPTION);
       
       mChannel = (Spinner) findViewById(R.id.edit_channel);
       mChannel.setPrompt("Channel 선택하세요");
       mEditSsid = (EditText) findViewById(R.id.edit_ssid);
       mEditSharedKey = (EditText) findViewById(R.id.edit_shared_key);

       mTextPName.setText(strPname);
       mTextFirmver.setText("("+ strFirmver+")");
       mTextMAC.setText(strMac);
       mEditIP.setText(strIP);
       mEditSubnet.setText(strSubnet);
       mEditGateway.setText(strGateway);
       mEditDNSserver.setText(strDNSserver);
       
	// Only these four names get the WLAN panel and the web button; every other product hides the
	// WLAN panel and shows the web button only when phpFlag is set.
	if(strPname.equals("CSW-M83") || strPname.equals("CSW-M85") || strPname.equals("CSW-H85") || strPname.equals("CSC-H64")){
		// Only this name shows the WLAN enable and disable row.
		if(strPname.equals("CSC-H64"))	{
			mWLANOption.setVisibility(View.VISIBLE);	
		}
		else {
		// The other three names force WLAN on, so their writes always carry topology, channel,
		// SSID and key.
		bWLANoption = true;
			mWLANOption.setVisibility(View.GONE);
		}
		mWLAN.setVisibility(View.VISIBLE);
		buttonWEB.setVisibility(View.VISIBLE);
		// A cctype outside 0..2 leaves every topology button unchecked.
		if(cctype==0)  adhoc.setChecked(true);
		else if(cctype==1)	infrastructure.setChecked(true);
		else if(cctype==2) softAP.setChecked(true);	
		// 채널 Spinner 부분
		String[] channel_list = { "Auto","1","2","3","4","5","6","7","8","9","10","11","12","13"};
		
		//ArrayAdapter : text를 출력가능
		ArrChannel = new ArrayAdapter<String>(this,
				R.color.spinner_item, channel_list);
		ArrChannel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mChannel.setAdapter(ArrChannel);
		// Maps the stored byte to a spinner row by its label; since the labels are in order the
		// row equals the byte, so 0x0b selects '11' at position 11, and bytes above 13 leave the
		// selection unchanged.
		switch(channel){
		case 0x00: mChannel.setSelection(ArrChannel.getPosition("Auto")); break;
		case 0x01: mChannel.setSelection(ArrChannel.getPosition("1")); break;
		case 0x02: mChannel.setSelection(ArrChannel.getPosition("2")); break;
		case 0x03: mChannel.setSelection(ArrChannel.getPosition("3")); break;
		case 0x04: mChannel.setSelection(ArrChannel.getPosition("4")); break;
		case 0x05: mChannel.setSelection(ArrChannel.getPosition("5")); break;
		case 0x06: mChannel.setSelection(ArrChannel.getPosition("6")); break;
		case 0x07: mChannel.setSelection(ArrChannel.getPosition("7")); break;
		case 0x08: mChannel.setSelection(ArrChannel.getPosition("8")); break;
		case 0x09: mChannel.setSelection(ArrChannel.getPosition("9")); break;
		case 0x0a: mChannel.setSelection(ArrChannel.getPosition("10")); break;
		case 0x0b: mChannel.setSelection(ArrChannel.getPosition("11")); break;
		case 0x0c: mChannel.setSelection(ArrChannel.getPosition("12")); break;
		case 0x0d: mChannel.setSelection(ArrChannel.getPosition("13")); break;
		default: break;
		}
		
		mChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int arg2, long arg3) {
	        	// For an ArrayAdapter the item id is the position, so choosing 'Auto' stores 0 and
	        	// choosing '7' stores 7.
	        	channel = (byte) mChannel.getItemIdAtPosition(arg2);
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
		});

		// The channel is editable for ad hoc and soft AP but not for infrastructure; the text
		// fields are filled in both branches so that a later enable shows the stored values.
		if(bWLANoption)	{
			bWlan_enable.setChecked(true);
			if(cctype == 0){
				mChannel.setEnabled(true);
			}
			else if(cctype == 1){
				mChannel.setEnabled(false);
			}
			else if(cctype == 2){
				mChannel.setEnabled(true);
			}
			mEditSsid.setText(strSSID);
			mEditSharedKey.setText(strSharedKey);
			
		}
		else	{
			// Checking Disable also runs the wlan_disable branch of the listener, which repeats
			// these disables and sets the IP fields from bDHCPoption.
			bWlan_disable.setChecked(true);
			adhoc.setEnabled(false);
			infrastructure.setEnabled(false);
			softAP.setEnabled(false);
			mChannel.setEnabled(false);
			mEditSsid.setEnabled(false);
			mEditSharedKey.setEnabled(false);
			mEditSsid.setText(strSSID);
			mEditSharedKey.setText(strSharedKey);
		}
		
	}
	else{
		if(phpFlag) {
    		mWLAN.setVisibility(View.GONE);	
    		buttonWEB.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		mWLAN.setVisibility(View.GONE);	
	    		buttonWEB.setVisibility(View.GONE);
	    	}
	}
	
	// Fields stay locked while dynamic addressing is chosen; checking the radio also fires
	// mIPOptionCheck, which sets the same state.
	if(bDHCPoption)	{
		bDynamic_ip.setEnabled(true);
		bStatic_ip.setEnabled(true);
		bDynamic_ip.setChecked(true);
		mEditIP.setEnabled(false);
		mEditSubnet.setEnabled(false);
		mEditGateway.setEnabled(false);
		mEditDNSserver.setEnabled(false);
	}
	else	{
		bDynamic_ip.setEnabled(true);
		bStatic_ip.setEnabled(true);
		bStatic_ip.setChecked(true);
		mEditIP.setEnabled(true);
		mEditSubnet.setEnabled(true);
		mEditGateway.setEnabled(true);
		mEditDNSserver.setEnabled(true);	
	}
	
	InputFilter[] filters = new InputFilter[1];
	// Accepts an edit only if the whole resulting text is a prefix of a dotted quad: up to four
	// groups of 1 to 3 digits, each at most 255.
	filters[0] = new InputFilter() {

	@Override
	public CharSequence filter(CharSequence source, int start,
		int end, Spanned dest, int dstart, int dend) {
	// Pure deletions have an empty source and are never blocked, so the user can always erase.
	if (end > start) {
		String destTxt = dest.toString();
		// Rebuilds the text as it would look after the edit: with dest '192.168.1', typing '0' at
		// the end gives '192.168.10', which passes, while typing '7' after '192.168.25' gives
		// '192.168.257', which fails the range check.
		String resultingTxt = destTxt.substring(0, dstart)
				+ source.subSequence(start, end) 
				+ destTxt.substring(dend);
		
		if (!resultingTxt
				.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
			
			// An empty replacement discards the typed characters and leaves the field unchanged.
			return "";
		} else {
           
			// split drops the trailing empty group, so '10.' checks only 10.
			String[] splits = resultingTxt.split("\\.");

			for (int i = 0; i < splits.length; i++) {
				if (Integer.valueOf(splits[i]) > 255) {
					return "";
				}
			}
		}
	}
	// Returning null tells Android to keep the input as typed.
	return null;
	}
	};
	// One filter instance is shared by all four fields; it holds no state of its own.
	mEditIP.setFilters(filters);
	mEditSubnet.setFilters(filters);
	mEditGateway.setFilters(filters);
	mEditDNSserver.setFilters(filters);

	buttonReload.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Reload stays disabled until the handler gets what 2 or 3 from ReloadEzTCP.
			buttonReload.setEnabled(false);
    		Toast.makeText(SubActivity.this, "Reloading...", Toast.LENGTH_SHORT).show();
			// Reads the device in the background, then fills the controls on the UI thread
			new Thread(new Runnable() {
				public void run() {
			// run() is called directly, so the search finishes on this worker thread before the UI
			// update below is posted.
			new ReloadEzTCP().run();
			runOnUiThread(new Runnable() {
				public void run() {
			// ReadResult is 1 only when a reply passed the magic and flag checks in
			// ComposeRecvBlock; otherwise the controls keep what they showed.
			if(ReadResult == 1){
				mTextPName.setText(strPname);
				mTextFirmver.setText("("+ strFirmver+")");
				mTextMAC.setText(strMac);
				mEditIP.setText(strIP);
				mEditSubnet.setText(strSubnet);
				mEditGateway.setText(strGateway);
				mEditDNSserver.setText(strDNSserver);
				Log.d("UDP", "컨트롤에 들어갈 옵션 값 : " + bDHCPoption);
				if(strPname.equals("CSW-M83") || strPname.equals("CSW-M85") || strPname.equals("CSW-H85") || strPname.equals("CSC-H64")){
					if(strPname.equals("CSC-H64"))	{
						mWLANOption.setVisibility(View.VISIBLE);	
					}
					else {
						bWlan_enable.setChecked(true);
						mWLANOption.setVisibility(View.GONE);
					}
					mWLAN.setVisibility(View.VISIBLE);
					buttonWEB.setVisibility(View.VISIBLE);
					if(cctype==0)  adhoc.setChecked(true);
					else if(cctype==1)	infrastructure.setChecked(true);
					else if(cctype==2) softAP.setChecked(true);	
					// Reuses the adapter built in onCreate, which only exists if onCreate took the
					// WLAN path.
					ArrChannel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mChannel.setAdapter(ArrChannel);
					// Only bytes 1 to 13 are matched here, so a stored 0 leaves the selection as
					// setAdapter left it.
					switch(channel){
						case 0x01: mChannel.setSelection(ArrChannel.getPosition("1")); break;
						case 0x02: mChannel.setSelection(ArrChannel.getPosition("2")); break;
						case 0x03: mChannel.setSelection(ArrChannel.getPosition("3")); break;
						case 0x04: mChannel.setSelection(ArrChannel.getPosition("4")); break;
						case 0x05: mChannel.setSelection(ArrChannel.getPosition("5")); break;
						case 0x06: mChannel.setSelection(ArrChannel.getPosition("6")); break;
						case 0x07: mChannel.setSelection(ArrChannel.getPosition("7")); break;
						case 0x08: mChannel.setSelection(ArrChannel.getPosition("8")); break;
						case 0x09: mChannel.setSelection(ArrChannel.getPosition("9")); break;
						case 0x0a: mChannel.setSelection(ArrChannel.getPosition("10")); break;
						case 0x0b: mChannel.setSelection(ArrChannel.getPosition("11")); break;
						case 0x0c: mChannel.setSelection(ArrChannel.getPosition("12")); break;
						case 0x0d: mChannel.setSelection(ArrChannel.getPosition("13")); break;
						default: break;
					}
        			
					mChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          		        @Override
        		        public void onItemSelected(AdapterView<?> arg0, View arg1,
        		                int arg2, long arg3) {
        		            channel = (byte) mChannel.getItemIdAtPosition(arg2);
        		        }
        		        @Override
        		        public void onNothingSelected(AdapterView<?> arg0) {
        		        }
					});
    			
					if(bWLANoption)	{
						bWlan_enable.setChecked(true);
						if(cctype == 0){
							mChannel.setEnabled(true);
						}
						else if(cctype == 1){
							mChannel.setEnabled(false);
						}
						else if(cctype == 2){
							mChannel.setEnabled(true);
						}
						mEditSsid.setText(strSSID);
						mEditSharedKey.setText(strSharedKey);
					}
					else	{
						bWlan_disable.setChecked(true);
						adhoc.setEnabled(false);
						infrastructure.setEnabled(false);
						softAP.setEnabled(false);
						mChannel.setEnabled(false);
						mEditSsid.setEnabled(false);
						mEditSharedKey.setEnabled(false);
						mEditSsid.setText(strSSID);
						mEditSharedKey.setText(strSharedKey);
					}
				}
				else{
					if(phpFlag) {
						mWLAN.setVisibility(View.GONE);	
						buttonWEB.setVisibility(View.VISIBLE);
					}
					else {
						mWLAN.setVisibility(View.GONE);	
						buttonWEB.setVisibility(View.GONE);
					}
				}
				if(bDHCPoption)	{
					bDynamic_ip.setEnabled(true);
        			bStatic_ip.setEnabled(true);
        			bDynamic_ip.setChecked(true);
        			mEditIP.setEnabled(false);
        			mEditSubnet.setEnabled(false);
        			mEditGateway.setEnabled(false);
        			mEditDNSserver.setEnabled(false);
				}
				else	{
					bDynamic_ip.setEnabled(true);
					bStatic_ip.setEnabled(true);
					bStatic_ip.setChecked(true);
					mEditIP.setEnabled(true);
					mEditSubnet.setEnabled(true);
					mEditGateway.setEnabled(true);
					mEditDNSserver.setEnabled(true);	
				}		
    		}
				}
			});
				}
			}).start();
			
          }
       });
    }

	// RadioGroup을 체크했을 때 일어나는 이벤트를 구현하는 부분
	RadioGroup.OnCheckedChangeListener mIPOptionCheck = new RadioGroup.OnCheckedChangeListener() {
	    // Fired whenever the checked IP radio changes, whether by the user or by setChecked, and
	    // records the choice in bDHCPoption for the write.
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	       if (group.getId() == R.id.ip_option) {
	            switch(checkedId) {
	                case R.id.static_ip_address:
	                	mEditIP.setEnabled(true);
	                	mEditSubnet.setEnabled(true);
	                	mEditGateway.setEnabled(true);
	                	mEditDNSserver.setEnabled(true);
	                	bDHCPoption=false;
	                	break;
	                case R.id.dynamic_ip_address:
	                	mEditIP.setEnabled(false);
	                	mEditSubnet.setEnabled(false);
	                	mEditGateway.setEnabled(false);
	                	mEditDNSserver.setEnabled(false);
	                	bDHCPoption=true;
	                	break;
	            }
	        }
       }	
	};
	
	RadioGroup.OnCheckedChangeListener mWlanTopologyOptionCheck = new RadioGroup.OnCheckedChangeListener() {
		//wlan
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	       // wlan_enable restores the topology buttons and then applies the rules of the current
	       // cctype, so the screen matches the topology chosen before.
	       if (group.getId() == R.id.wlan_option) {
	            switch(checkedId) {
	                case R.id.wlan_enable:
	                	bWLANoption=true;

	                	adhoc.setEnabled(true);
	    			    infrastructure.setEnabled(true);
	    			    softAP.setEnabled(true);
						if(cctype == 0){
							mChannel.setEnabled(true);
							mEditSsid.setEnabled(true);
	                		mEditSharedKey.setEnabled(true);
	                		if(bDHCPoption)	{
	                		    // bDHCPoption is true here, so this rechecks the dynamic radio,
	                		    // which in turn runs mIPOptionCheck.
	                		    bDynamic_ip.setChecked(bDHCPoption);
	    	        			mEditIP.setEnabled(false);
	    	        			mEditSubnet.setEnabled(false);
	    	        			mEditGateway.setEnabled(false);
	    	        			mEditDNSserver.setEnabled(false);
	    	        			bStatic_ip.setEnabled(true);
	    	        			bDynamic_ip.setEnabled(true);
	    	        		}
	    	        		else	{
	    	        			mEditIP.setEnabled(true);
	    	        			mEditSubnet.setEnabled(true);
	    	        			mEditGateway.setEnabled(true);
	    	        			mEditDNSserver.setEnabled(true);
	    	        			bStatic_ip.setEnabled(true);
	    	        			bDynamic_ip.setEnabled(true);
	    	        		}
						}
						else if(cctype == 1){
							mChannel.setEnabled(false);
							mEditSsid.setEnabled(true);
	                		mEditSharedKey.setEnabled(true);
	                		if(bDHCPoption)	{		
                			    bDynamic_ip.setChecked(bDHCPoption);
	    	        			mEditIP.setEnabled(false);
	    	        			mEditSubnet.setEnabled(false);
	    	        			mEditGateway.setEnabled(false);
	    	        			mEditDNSserver.setEnabled(false);
	    	        			bStatic_ip.setEnabled(true);
	    	        			bDynamic_ip.setEnabled(true);
	    	        		}
	    	        		else	{
	    	        			mEditIP.setEnabled(true);
	    	        			mEditSubnet.setEnabled(true);
	    	        			mEditGateway.setEnabled(true);
	    	        			mEditDNSserver.setEnabled(true);
	    	        			bStatic_ip.setEnabled(true);
	    	        			bDynamic_ip.setEnabled(true);
	    	        		}
						}
						else if(cctype == 2){
	                		mChannel.setEnabled(true);
	                		mEditSsid.setEnabled(true);
	                		mEditSharedKey.setEnabled(true);
	                        mEditIP.setEnabled(false);
	                    	mEditSubnet.setEnabled(false);
	                    	mEditGateway.setEnabled(false);
	                    	mEditDNSserver.setEnabled(false);
	                    	bStatic_ip.setEnabled(false);
	                    	bDynamic_ip.setEnabled(false);    
	                	}
	                	break;
	                case R.id.wlan_disable:
	                	// Clearing the flag makes the write store only the WLAN flag; the
	                	// topology, channel and text values stay in their controls.
	                	bWLANoption=false;
	                	adhoc.setEnabled(false);
	    			    infrastructure.setEnabled(false);
	    			    softAP.setEnabled(false);
	    				mChannel.setEnabled(false);
	                	mEditSsid.setEnabled(false);
	                	mEditSharedKey.setEnabled(false);
	                	if(bDHCPoption)	{
	                		bDynamic_ip.setChecked(true);
        	    			mEditIP.setEnabled(false);
        	    			mEditSubnet.setEnabled(false);
        	    			mEditGateway.setEnabled(false);
        	    			mEditDNSserver.setEnabled(false);
        	    			bStatic_ip.setEnabled(true);
        	    			bDynamic_ip.setEnabled(true);
        	    		}
        	    		else	{
        	    			bStatic_ip.setChecked(true);
        	    			mEditIP.setEnabled(true);
        	    			mEditSubnet.setEnabled(true);
        	    			mEditGateway.setEnabled(true);
        	    			mEditDNSserver.setEnabled(true);
        	    			bStatic_ip.setEnabled(true);
        	    			bDynamic_ip.setEnabled(true);
        	    		}
	                	break;
	           
	            }
	        }
	       
	         //Wlan Topology   
	     
	        if (group.getId() == R.id.wlan_topology_option) {
	            switch(checkedId) {
	                case R.id.adhoc:
			                 Log.d("UDP", "adhoc");
			                 mChannel.setEnabled(true);
			                 cctype=0x00;
			                 if(bDHCPoption)	{
			                	 bDynamic_ip.setChecked(bDHCPoption);
				    			 mEditIP.setEnabled(false);
				    			 mEditSubnet.setEnabled(false);
				    			 mEditGateway.setEnabled(false);
				    			 mEditDNSserver.setEnabled(false);
			    	        	 bStatic_ip.setEnabled(true);
			    	        	 bDynamic_ip.setEnabled(true);
			    	         }
			    	         else	{
			    	        	 mEditIP.setEnabled(true);
			    	        	 mEditSubnet.setEnabled(true);
			    	        	 mEditGateway.setEnabled(true);
			    				 mEditDNSserver.setEnabled(true);
			    				 bStatic_ip.setEnabled(true);
			    				 bDynamic_ip.setEnabled(true);
			    			}
	                	break;
                
	                case R.id.infrastructure:
		                	 // Infrastructure offers no channel choice, so the spinner is locked,
		                	 // but channel keeps its last value and is still written.
		                	 mChannel.setEnabled(false);
		                	 cctype=0x01;
		                	 if(bDHCPoption)	{
		                		 bDynamic_ip.setChecked(bDHCPoption);
				    			 mEditIP.setEnabled(false);
				    			 mEditSubnet.setEnabled(false);
				    			 mEditGateway.setEnabled(false);
				    			 mEditDNSserver.setEnabled(false);
			    	        	 bStatic_ip.setEnabled(true);
			    	        	 bDynamic_ip.setEnabled(true);
			    	         }
			    	         else	{
			    	        	 mEditIP.setEnabled(true);
			    	        	 mEditSubnet.setEnabled(true);
			    	        	 mEditGateway.setEnabled(true);
			    				 mEditDNSserver.setEnabled(true);
			    				 bStatic_ip.setEnabled(true);
			    				 bDynamic_ip.setEnabled(true);
			    	         }

	                	break;

	                case R.id.softAP:
	                		mChannel.setEnabled(true);
	         			    cctype=0x02;
	         			    mEditIP.setEnabled(false);
	                    	mEditSubnet.setEnabled(false);
	                    	mEditGateway.setEnabled(false);
	                    	mEditDNSserver.setEnabled(false);
	                    	bStatic_ip.setEnabled(false);
	                    	bDynamic_ip.setEnabled(false);
							break;
	            }
	        }
	    }
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 777 is the request code used when the Write dialog opens PasswordActivity; only a
		// RESULT_OK return starts the write.
		if(requestCode == 777){
			if(resultCode == RESULT_OK){
				Log.d("UDP","onActivityResult 함수 ");
				buttonWrite.setEnabled(false);
          		buttonReload.setEnabled(false);
        		// The password is stored in info before the write thread starts, so SetData sees
        		// it.
        		info.SetPassword(data.getStringExtra("password"));
        		new Thread(new writeBroadcast()).start();
        	}
		}
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
        boolean b = true;
        switch(keyCode){
            // Back is consumed: updateNewData returns the current bytes and finishes, and
            // returning true stops the default back handling.
            case KeyEvent.KEYCODE_BACK:
            	updateNewData();
            	break;
         
            default:
                b = super.onKeyDown(keyCode,event);
                break;
        }
        return b;
    }
	
	// Handles the Write and Web buttons, telling them apart by view id.
	public void mOnClick(View v)	{
		switch(v.getId())	{
			case R.id.write:
				AlertDialog.Builder builder_write = new AlertDialog.Builder(this);
		        builder_write.setTitle("Write");
		        builder_write.setMessage("Do you want to apply your changes ? [Yes] will make your device reboot.");
		        builder_write.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When passwordFlag is set, the write waits for the password screen and
						// continues in onActivityResult; otherwise it starts at once.
						if(info.passwordFlag == true){
							Intent intent = new Intent(SubActivity.this, PasswordActivity.class);
			        		startActivityForResult(intent, 777);
						}
						else{	
							// The buttons are disabled before the thread starts and come back only
							// through handler messages.
							buttonWrite.setEnabled(false);
							buttonReload.setEnabled(false);
							new Thread(new writeBroadcast()).start();
						}
					}});
		        builder_write.setNegativeButton("No", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//nothing
					}});
		        builder_write.show();
				break;
			case R.id.web:
				AlertDialog.Builder builder_web = new AlertDialog.Builder(this);
		        builder_web.setTitle("Web page");
		        builder_web.setMessage("Only the background Soft AP function can use the Web configuration. Do you want to move to the web page of ezTCP ? ");
		        builder_web.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String Product_url = "http://10.1.0.1";
					// Opens the device's fixed web address in whatever app handles ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Product_url));
					startActivity(intent);
				}});
				builder_web.setNegativeButton("No", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				//nothing
				}});
				builder_web.show();
				break;
		}
	}
	
    // Hands info.orgin back to the caller under the same ByteInOrgin key the activity was started
    // with, replacing the result set in onCreate.
    private void updateNewData() {
        Intent intent = new Intent();
        intent.putExtra("ByteInOrgin", info.orgin);
	    setResult(RESULT_OK,intent);
	    finish();
	}
    
    //검색
    public class ReloadEzTCP implements Runnable  {
		DatagramSocket socket;
		/**
		 * Set once any reply longer than the header arrives; the catch block uses it to choose
		 * between what 2 and what 3.
		 */
		boolean bSuccess = false;
	    private static final String serverIP = System.getProperty("serverIP", "255.255.255.255");
		private static final int serverPort = 50005;
		/**
		 * Sixteen-byte key; only bytes 14 and 15 change, set for each reply from bytes 8 and 9 of
		 * that reply.
		 */
		private byte[] rc4_keys = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00 };

		@Override
		public void run()  {
 			try  {
				InetAddress serverAddr = InetAddress.getByName(serverIP);
				// The socket listens on the same port the search is sent to.
				socket = new DatagramSocket(serverPort);
				// Each receive waits at most 2000 ms, and a quiet period that long throws
				// SocketTimeoutException.
				socket.setSoTimeout(2000);
				socket.setBroadcast(true);
				//Broadcast Search
				//EZ Manaer가 Broadcast Search 시 전송하는 패킷
				ezTCPHead Head = new ezTCPHead();
				Head.SetType ((byte) 2);
				Head.SetMac(strMac);
				Head.MakeSearchFile();
				DatagramPacket packet = new DatagramPacket(Head.sendbuf,Head.sendbuf.length, serverAddr, serverPort);
				socket.send(packet);
				//Response str
				byte []buf = new byte[2048];
				DatagramPacket res_packet = new DatagramPacket(buf, buf.length);
				long lStartTime =System.currentTimeMillis();
				while(true)	{
					socket.receive(res_packet);
					strRecIP = res_packet.getAddress().toString();
					strRecIP = strRecIP.substring(1);
					int n_receiveed = res_packet.getLength();
					// 헤더(32바이트)만 있는 패킷은 무시
					if(n_receiveed != 32){
						// %02x on a Byte prints its unsigned value, so byte -85 prints 'ab'; each
						// reply overwrites strMac and strFirmver, so the last reply wins.
						strMac = String.format("%02x:%02x:%02x:%02x:%02x:%02x",(buf[10]),(buf[11]),(buf[12]),(buf[13]),(buf[14]),(buf[15]));
						// Major and minor versions come from bytes 17 and 18 as signed decimals,
						// and byte 19 goes to ChangetoAlpabet for the suffix.
						String FVersion = String.format("%d.%d",(buf[17]),(buf[18]));
						int nFRevision = buf[19];
						String sFRevision = Common.ChangetoAlpabet(nFRevision);
						strFirmver = FVersion+sFRevision;
						bSuccess = true;
						// Later replies overwrite ReadResult, so the UI sees the value from the
						// last packet read.
						ReadResult = ComposeRecvBlock(buf,res_packet.getLength());
						// This elapsed-time check runs only after a reply, so while replies keep
						// arriving the loop ends with what 2 after 2000 ms; otherwise the timeout
						// exception ends it.
						if(System.currentTimeMillis() - lStartTime > 2000)
				       	{
				       		Message message = handler.obtainMessage(2,"");
				       		handler.sendMessage(message);
				       		socket.close();
				       		break;
				       	}
					}
				}
				
			} catch (Exception e) {	
				// Any exception, including the normal timeout, lands here: no reply gives what 3
				// and at least one reply gives what 2, and both re-enable the buttons.
				if(!bSuccess){
		      		Message message = handler.obtainMessage(3,"");
		      		handler.sendMessage(message);
		      		if(socket != null) socket.close();
		      	 }
		         else{
		         	Log.e("UDP","C: Error",e);
		 	        Message message = handler.obtainMessage(2,"");
		 	        handler.sendMessage(message);
		 	        if(socket != null) socket.close();
		         }
			}
		}

		/**
		 * Returns 1 when the reply has the expected magic and bit 0x80 of byte 5 set, even if
		 * setOrgin rejects the data, and 0 for header-only or unmatched packets.
		 */
		private int ComposeRecvBlock(byte []RecvBuf, int nLen)	{
			// nDataSize excludes the 32-byte header, so a 300-byte reply gives 268 bytes of
			// payload.
			int nMagic,nDataSize = nLen - 32;
			if(nLen > 0 && nDataSize > 0)	{
				byte []RC4 = new byte[ 256 ];
				byte []RC4Buf = new byte[ 2048 ];
				// Reads bytes 0 to 3 as a big-endian int; masking each shifted byte drops sign
				// extension, so the bytes 2A 76 4E 01 give 0x2A764E01.
				nMagic = ( RecvBuf[ 0 ] << 24 ) & 0xFF000000;
				nMagic |= ( RecvBuf[ 1 ] << 16 ) & 0xFF0000;
				nMagic |= ( RecvBuf[ 2 ] << 8 ) & 0xFF00;
				nMagic |= ( RecvBuf[ 3 ] & 0xFF );

				if(nMagic == 0x2A764E01 && (RecvBuf[5] & 0x80) != 0)	{

					// Bytes 8 and 9 of the reply complete the key for this reply only; the other
					// key bytes stay fixed.
					rc4_keys[ 14 ] = (byte)( RecvBuf[ 8 ]  & 0xFF );
					rc4_keys[ 15 ] = (byte)( RecvBuf[ 9 ] & 0xFF );
					Common Util = new Common();
					Util.rc4_init( RC4, rc4_keys, 16 );
					// rc4_crypt gets the whole receive buffer and the payload length, and setOrgin
					// then gets RC4Buf with nDataSize.
					Util.rc4_crypt( RC4, RC4Buf, RecvBuf,nDataSize);
		       		
		       		ezTCPInfo info = new ezTCPInfo();
			    	if(1 == info.setOrgin(RC4Buf,nDataSize))  {
			    		// A successfully parsed instance replaces the activity's info, so later
			    		// writes start from the reloaded bytes; the local variable shadows that
			    		// field.
			    		SubActivity.this.info = info;
			    		// MAC and firmware come from the header parsed in run, not from the
			    		// payload.
			    		info.strFirmver = strFirmver;
			    		info.strMac = strMac;
			    		strPname = info.strPname;
			    		phpFlag = info.phpFlag;
			   		    strIP = info.strIP;
			            strSubnet = info.strSubNet;
			            strGateway = info.strGateWay;
			            strDNSserver = info.strDNS;
			            bDHCPoption = info.bDhcpOption;
			            bWLANoption = info.bWlanOption;
			            cctype		= info.CCtype;
			            channel		= info.Channel;
			            strSSID		= info.strSSID;
			            strSharedKey = info.strSharedKey;
			       }
			    	return 1;
				}
				else
					return 0;
			}

			return 0;
		}
	}
    
  //Write 명령
    public class writeBroadcast implements Runnable  {
		DatagramSocket socket;
		/**
		 * Set when a 0x81/0x03 reply arrives; the catch block uses it to choose between what 2 and
		 * what 3.
		 */
		boolean bSuccess = false;
		/**
		 * Bytes 14 and 15 are replaced with the CRC before each encryption.
		 */
		private byte[] rc4_keys = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, (byte) 0x00, (byte) 0x00 };

		@Override
		@SuppressLint("ParserError")
		public void run()  {
 			// Exceptions from composing are only logged here; pack_send_data reports its own
 			// network failures to the handler.
 			try  {
			  	Log.d("UDP", "write_send_buf 만들기 : "+info.orgin[20]+"."+info.orgin[21]+"."+info.orgin[22]+"."+info.orgin[23]);
			    
				ComposeSendBlock(info.orgin, info.nLength);
				
			} catch (Exception e) {	
				
					Log.d("UDP", "C: Error1");
					e.printStackTrace();
			
				
			}
		}
		

		/**
		 * Copies the screen state into info, lets SetData check it and, on success, encrypts
		 * info.orgin and broadcasts header plus payload; returns 1 only when a packet was sent and
		 * 0 on a validation code or an empty length.
		 */
		private int ComposeSendBlock(byte []RecvBuf, int nLen)	{
		  	
		  Log.d("UDP", "ComposeSendBlock 함수 안");
			if(nLen > 0)	{
				byte []RC4 = new byte[ 256 ];
				byte []RC4Buf = new byte[1460];
				// With DHCP only the flag is stored; the typed addresses reach info only for
				// static addressing.
				if(bDHCPoption) info.SetDHCP(bDHCPoption);
				else {
					info.SetDHCP(bDHCPoption);
					info.SetIP(mEditIP.getText().toString());
					info.SetSubNet(mEditSubnet.getText().toString());
					info.SetGateWay(mEditGateway.getText().toString());
					info.SetDNS(mEditDNSserver.getText().toString());
				}
				
				if(bWLANoption)	{
					info.SetWLAN(bWLANoption);
					info.SetCctype(cctype);
					info.SetChannel(channel);
					info.SetSSID(mEditSsid.getText().toString());
					info.SetSharedKey(mEditSharedKey.getText().toString());
				}
				else info.SetWLAN(bWLANoption);
				
				
				// The listed codes stop the write here and re-enable the buttons through the
				// handler; any other value falls to default and sends.
				setDataResult = info.SetData();

				switch (setDataResult) {

				case 10:
					Log.d("UDP", "setDataResult compose : " + setDataResult);
					Message message10 = handler.obtainMessage(10,"");
					handler.sendMessage(message10);
					break;
				case 11:
					Log.d("UDP", "setDataResult compose : " + setDataResult);
						Message message11 = handler.obtainMessage(11,"");
						handler.sendMessage(message11);
						break;
				case 12:
					Log.d("UDP", "setDataResult compose : " + setDataResult);
						Message message12 = handler.obtainMessage(12,"");
						handler.sendMessage(message12);
						break;
				case 13:
					Log.d("UDP", "setDataResult compose : " + setDataResult);
						Message message13 = handler.obtainMessage(13,"");
						handler.sendMessage(message13);
						break;
				// Code 14 makes the handler ask the user to check the password.
				case 14:
							Message message14 = handler.obtainMessage(14,"");
							handler.sendMessage(message14);
							break;
				case 20:
					Log.d("UDP", "setDataResult compose : " + setDataResult);
						Message message20 = handler.obtainMessage(20,"");
						handler.sendMessage(message20);
						break;
				case 21:
					Log.d("UDP", "setDataResult compose : " + setDataResult);
						Message message21 = handler.obtainMessage(21,"");
						handler.sendMessage(message21);
						break;

				default:
					Common Util = new Common();
		        	// The CRC covers info.orgin after SetData; its low byte goes to key byte 14
		        	// and its high byte to key byte 15, so 0x1234 gives 0x34 then 0x12, and the
		        	// same value goes into the header.
		        	short crc_value = Util.crc16( info.orgin,  info.nLength );
		        	rc4_keys[ 14 ] = (byte)( crc_value & 0xFF );
		        	rc4_keys[ 15 ] = (byte)( ( crc_value >> 8 ) & 0xFF );
					
		        	Util.rc4_init( RC4, rc4_keys, 16 );
		        	// RC4Buf holds 1460 bytes, so nLength must fit in that for the copy below.
		        	Util.rc4_crypt_no_header( RC4, RC4Buf, RecvBuf, nLen );
		        	    	
		        	ezTCPHead write_Head = new ezTCPHead();
			    	write_Head.SetMac( strMac );
			        write_Head.SetFlags((byte) 1);
				    write_Head.SetType((byte) 3);
				    write_Head.SetCRC( crc_value );
				    write_Head.MakeWriteFile();
					 
					// The packet is the header followed by the encrypted payload: the first 32
					// header bytes are copied and the payload starts at offset 32, so nLength 300
					// with a 32-byte header gives 332 bytes.
					int buf_size = write_Head.sendbuf.length+info.nLength;
					byte []orgin_buf = new byte[buf_size];
					
					for( int i = 0 ; i < 32;i++)
					{
						orgin_buf[ i ] = write_Head.sendbuf[ i ];
					}
					for( int i = 0 ; i <  info.nLength;i++)
					{
						orgin_buf[ i + 32 ] = RC4Buf[ i ] ;
					}
					
		        	pack_send_data(orgin_buf, buf_size);
		        	return 1;
				}	  

			}
			return 0;
		}

	    /**
	     * Broadcasts the write packet from local port 50005 and reads replies, waiting up to 3000
	     * ms for each; every 0x81/0x03 reply posts its byte 7 as a write result, and the loop ends
	     * by the elapsed-time break or a receive timeout.
	     */
	    private void pack_send_data( byte b_buf[], int nData_len )	{
		    
	    	Log.d("UDP", "pack_send_data 함수 안");
	    	try	{
	    		//Write 명령 Broadcast
				InetAddress serverAddr = InetAddress.getByName(serverIP);
				// A failure to bind 50005 is caught below and reported as what 3.
				socket = new DatagramSocket(50005);
				socket.setSoTimeout(3000);
				socket.setBroadcast(true);

				DatagramPacket packet = new DatagramPacket(b_buf, nData_len, serverAddr, serverPort);
				socket.send(packet);
			    Log.d("UDP", "Send");

				//Response str
				byte []response_buf = new byte[2048];
				DatagramPacket res_packet = new DatagramPacket(response_buf,response_buf.length);
				long lStartTime =System.currentTimeMillis();

				while(true)	{
					
					socket.receive(res_packet);
					// 자신이 보낸 Write 요청 패킷은 무시
					if((response_buf[5] & 0xFF) == 0x01 && (response_buf[6] & 0xFF) == 0x03)
						continue;
					
							Log.d("UDP", "response_buf[5]: '"+(byte)(response_buf[5]&0xFF)+"'");
							Log.d("UDP", "response_buf[6]: '"+(byte)(response_buf[6]&0xFF)+"'");
						// Only a reply with byte 5 = 0x81 and byte 6 = 0x03 counts; other packets
						// are read and dropped.
						if((response_buf[5] & 0xFF) == 0x81 && (response_buf[6] & 0xFF) == 0x03)
						{
							bSuccess = true;
							int error_code = response_buf[7]&0xFF;
							// The error code travels in arg1 so the handler can switch on it.
							Message message = handler.obtainMessage(1, error_code, 0);
							handler.sendMessage(message);
							
							// Once 3000 ms have passed since sending, a reply also triggers the
							// final arg1 1 message and ends the loop.
							if(System.currentTimeMillis() - lStartTime > 3000)
				        	{
								message = handler.obtainMessage(1, 1, 0);
								handler.sendMessage(message);
								
				        		socket.close();
								
				        		break;
				        	}
						}
						
				}

			}
			catch (Exception e)
			{
					
				// A receive timeout is the usual way out: what 3 if no write reply came and what 2
				// otherwise, and both re-enable the buttons.
				if(!bSuccess)
		         {
		      		Message message = handler.obtainMessage(3,"");
	       		    handler.sendMessage(message);
		       		if(socket != null) socket.close();
		         }
		         else
		         {
		        	Message message = handler.obtainMessage(2,"");
	       		    handler.sendMessage(message);
		       		if(socket != null) socket.close();
		         }
			}
	    }
	}
}
