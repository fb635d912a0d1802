/*
 * Lists the units that answer a UDP broadcast search and opens one for editing. onCreate, and each
 * press of the search button, clears the list and starts a SearchBroadcast thread. That thread
 * sends the request, decrypts each reply and adds an ezTCPInfo to arItem on the UI thread. When
 * the search ends, the thread signals handler, which re-enables the button and either sorts and
 * redraws the list or reports that nothing answered. Tapping an entry passes its raw bytes to
 * SubActivity, and bytes returned with RESULT_OK overwrite that entry's orgin array.
 */
package zenbetra.ezManager.eztcpsearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint({"ParserError", "ParserError"})
public class MainActivity extends Activity {
    static final int ACT_VIEW = 0;
    MyAdapter mAdapter;
    ListView MyList;
    ArrayList<ezTCPInfo> arItem;
    ImageView img_web;
    ImageButton mSearch_all;
    // Scratch values that the search thread writes while parsing a reply. strRecIP must be set
    // before ComposeRecvBlock runs, because that method copies it into the new entry.
    String strFirmver;
    String strMac;
    String strRecIP;
    int listpos = 0;
    int nCurPos = -1;
    // Index of the entry last opened in SubActivity; onActivityResult writes the returned bytes
    // back to this entry.
    int arrPosition = 0;
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivity.this.arrPosition = position;
            MainActivity.this.Viewvalue(position);
        }
    };
    // A Handler built with no looper binds to the thread that constructs the activity, the main
    // thread, so these view changes run there. what 1 means the search failed with an empty list.
    // what 2 means it ended with results, so the list is sorted by ezTCPInfo's natural order and
    // redrawn.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                MainActivity.this.mSearch_all.setEnabled(true);
                Toast.makeText(MainActivity.this, "No response from the ezTCP.", Toast.LENGTH_SHORT).show();
            } else if (message.what == 2) {
                MainActivity.this.mSearch_all.setEnabled(true);
                Collections.sort(MainActivity.this.arItem);
                MainActivity.this.mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String version_num = getResources().getString(R.string.version_num);
        setTitle("ezManager (" + version_num + ")");
        this.mSearch_all = (ImageButton) findViewById(R.id.Search_all);
        this.arItem = new ArrayList<>();
        this.mAdapter = new MyAdapter(this, R.layout.itemlist, this.arItem);
        this.MyList = (ListView) findViewById(R.id.list);
        this.MyList.setAdapter(this.mAdapter);
        this.MyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.MyList.setOnItemClickListener(this.mItemClickListener);
        // The button stays disabled until handler receives a message, so no second search starts
        // while the first thread still holds port 50005.
        this.mSearch_all.setEnabled(false);
        Toast.makeText(this, "Searching...", 3).show();
        this.arItem.clear();
        this.mAdapter.notifyDataSetChanged();
        new Thread(new SearchBroadcast()).start();
        this.mSearch_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.this.mSearch_all.setEnabled(false);
                Toast.makeText(MainActivity.this, "Searching...", 3).show();
                MainActivity.this.arItem.clear();
                MainActivity.this.mAdapter.notifyDataSetChanged();
                new Thread(new SearchBroadcast()).start();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Asks for confirmation, then hands the device's fixed web address to any app that can view
    // it; "No" only closes the dialog.
    public void OpenWindow(int pos) {
        AlertDialog.Builder builder_web = new AlertDialog.Builder(this);
        builder_web.setTitle("Web page");
        builder_web.setMessage("Only the background Soft AP function can use the Web configuration. Do you want to move to the web page of ezTCP ? ");
        builder_web.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String Product_url = "http://10.1.0.1";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Product_url));
                MainActivity.this.startActivity(intent);
            }
        });
        builder_web.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder_web.show();
    }

    // Uses startActivityForResult with ACT_VIEW so that onActivityResult can match the reply to
    // this request.
    public void Viewvalue(int pos) {
        Intent intent = new Intent(this, SubActivity.class);
        intent.putExtra("ByteInOrgin", this.arItem.get(pos).orgin);
        intent.putExtra("TextInMac", this.arItem.get(pos).strMac);
        intent.putExtra("TextInFirmver", this.arItem.get(pos).strFirmver);
        startActivityForResult(intent, ACT_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACT_VIEW:
                if (resultCode == RESULT_OK) {
                    Log.d("UDP", "onActivityResult 함수 case 문안");
                    byte[] orgin_update = data.getByteArrayExtra("ByteInOrgin");
                    // Copies element by element over the length of the stored array, so the
                    // returned array must be at least that long. The entry keeps the same array
                    // object.
                    for (int i = 0; i < this.arItem.get(this.arrPosition).orgin.length; i++) {
                        this.arItem.get(this.arrPosition).orgin[i] = orgin_update[i];
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Reads straight from arItem, so a change to the list shows only after notifyDataSetChanged.
    class MyAdapter extends BaseAdapter {
        Context maincon;
        LayoutInflater Inflater;
        ArrayList<ezTCPInfo> arSrc;
        int layout;

        public MyAdapter(Context context, int layoutRes, ArrayList<ezTCPInfo> src) {
            this.maincon = context;
            this.Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.arSrc = src;
            this.layout = layoutRes;
        }

        @Override
        public int getCount() {
            return this.arSrc.size();
        }

        /**
         * Returns the entry's MAC text, not the ezTCPInfo itself.
         */
        @Override
        public String getItem(int position) {
            return this.arSrc.get(position).strMac;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered and inflates a new one only when none is.
            if (convertView == null) {
                convertView = this.Inflater.inflate(this.layout, parent, false);
            }
            TextView main_txt = (TextView) convertView.findViewById(R.id.maintext);
            TextView sub_txt = (TextView) convertView.findViewById(R.id.subtext);
            Log.d("UDP", "arSrc.get(position).strComment : " + this.arSrc.get(position).strComment);
            // A null or empty comment falls back to the product name as the title.
            if (this.arSrc.get(position).strComment == null || this.arSrc.get(position).strComment.length() == 0) {
                main_txt.setText(this.arSrc.get(position).strPname);
            } else {
                main_txt.setText(this.arSrc.get(position).strComment);
            }
            sub_txt.setText(this.arSrc.get(position).strMac + "  (" + this.arSrc.get(position).strIP + ")");
            // The web icon appears for a fixed set of product names or when phpFlag is set. Its
            // listener is set again on every bind because rows are recycled, and the else branch
            // hides the icon so a recycled row keeps no stale one.
            if (this.arSrc.get(position).strPname == "CSW-M83" || this.arSrc.get(position).strPname == "CSW-M85" || this.arSrc.get(position).strPname == "CSW-H85" || this.arSrc.get(position).strPname == "CSC-H64" || this.arSrc.get(position).phpFlag) {
                ImageView web_button = (ImageView) convertView.findViewById(R.id.img_web);
                web_button.setVisibility(View.VISIBLE);
                web_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.OpenWindow(position);
                    }
                });
            } else {
                ImageView web_button = (ImageView) convertView.findViewById(R.id.img_web);
                web_button.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    // Runs on a background thread because socket calls block. It reports back only through handler
    // messages and runOnUiThread.
    public class SearchBroadcast implements Runnable {
        /**
         * The target can be overridden by the serverIP system property; the default is the limited
         * broadcast address, which needs setBroadcast(true) below.
         */
        private static final String serverIP = System.getProperty("serverIP", "255.255.255.255");
        private static final int serverPort = 50005;
        DatagramSocket socket;
        // Placeholder RC4 key; bytes 14 and 15 are filled in from each response.
        private byte[] rc4_keys = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        public SearchBroadcast() {
        }

        @Override
        public void run() {
            try {
                InetAddress serverAddr = InetAddress.getByName(serverIP);
                // Binds the same port the request goes to, so replies sent to that port arrive
                // here. If binding fails, the exception goes to the catch block.
                this.socket = new DatagramSocket(serverPort);
                // receive throws SocketTimeoutException after 3000 ms of silence, which is the
                // usual way the loop ends.
                this.socket.setSoTimeout(3000);
                this.socket.setBroadcast(true);
                ezTCPHead Head = new ezTCPHead();
                Head.MakeSearchFile();
                DatagramPacket packet = new DatagramPacket(Head.sendbuf, Head.sendbuf.length, serverAddr, serverPort);
                this.socket.send(packet);
                byte[] buf = new byte[2048];
                DatagramPacket res_packet = new DatagramPacket(buf, buf.length);
                long lStartTime = System.currentTimeMillis();
                Log.d("UDP", "lStartTime : " + lStartTime);
                // The loop ends by break only when a data reply arrives more than 2000 ms after
                // the request was sent. Example: replies at 400 ms and 1500 ms followed by silence
                // make the next receive time out near 4500 ms, so the catch block reports the
                // results.
                while (true) {
                    Log.d("UDP", "start-------------------------------------------------");
                    this.socket.receive(res_packet);
                    // Header-only (32-byte) replies carry no device data
                    if (res_packet.getLength() != 32) {
                        // Removes the first character, the slash that InetAddress.toString puts
                        // before the address when no host name is set.
                        MainActivity.this.strRecIP = res_packet.getAddress().toString().substring(1);
                        ComposeRecvBlock(buf, res_packet.getLength());
                        long lCurrentTime = System.currentTimeMillis();
                        Log.d("UDP", "lCurrentTime : " + lCurrentTime);
                        if (lCurrentTime - lStartTime > 2000) {
                            break;
                        }
                        Log.d("UDP", "end-----------------------------------------------------");
                    }
                }
                Log.e("UDP", "C: break");
                Message message = MainActivity.this.handler.obtainMessage(2, "");
                MainActivity.this.handler.sendMessage(message);
                this.socket.close();
            } catch (Exception e) {
                // Every failure lands here, the receive timeout included. With no entries the user
                // is told that nothing answered; otherwise the entries found are sorted and shown,
                // as after a normal break.
                if (MainActivity.this.arItem.isEmpty()) {
                    Message message = MainActivity.this.handler.obtainMessage(1, "");
                    MainActivity.this.handler.sendMessage(message);
                    if (this.socket != null) {
                        this.socket.close();
                    }
                    return;
                }
                Log.e("UDP", "C: Error", e);
                Message message = MainActivity.this.handler.obtainMessage(2, "");
                MainActivity.this.handler.sendMessage(message);
                if (this.socket != null) {
                    this.socket.close();
                }
            }
        }

        /**
         * Returns 0 when the reply has no payload beyond the 32-byte header, a wrong magic value
         * or a clear flag bit. It returns 1 otherwise, whether or not setOrgin accepted the data,
         * and run ignores the result.
         */
        private int ComposeRecvBlock(byte[] RecvBuf, int nLen) {
            int nDataSize = nLen - 32;
            if (nLen <= 0 || nDataSize <= 0) {
                return 0;
            }
            byte[] RC4 = new byte[256];
            byte[] RC4Buf = new byte[2048];
            // Reads bytes 0..3 as a big-endian int; the masks stop the sign extension of signed
            // bytes from spilling into higher bits.
            int nMagic = (RecvBuf[0] << 24) & 0xFF000000;
            nMagic |= (RecvBuf[1] << 16) & 0xFF0000;
            nMagic |= (RecvBuf[2] << 8) & 0xFF00;
            nMagic |= RecvBuf[3] & 0xFF;
            if (nMagic != 0x2A764E01) {
                return 0;
            }
            if ((RecvBuf[5] & 0x80) == 0) {
                return 0;
            }
            this.rc4_keys[14] = (byte) (RecvBuf[8] & 0xFF);
            this.rc4_keys[15] = (byte) (RecvBuf[9] & 0xFF);
            // A new RC4 state is built for every reply, because rc4_crypt changes it and the key
            // bytes differ from reply to reply.
            Common Util = new Common();
            Util.rc4_init(RC4, this.rc4_keys, this.rc4_keys.length);
            Util.rc4_crypt(RC4, RC4Buf, RecvBuf, nDataSize);
            ezTCPInfo info = new ezTCPInfo();
            // An entry is built and added only when setOrgin returns 1.
            if (1 == info.setOrgin(RC4Buf, nDataSize)) {
                // %02x applied to a Byte prints its unsigned value, so a byte of -85 prints as ab.
                MainActivity.this.strMac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", RecvBuf[10], RecvBuf[11], RecvBuf[12], RecvBuf[13], RecvBuf[14], RecvBuf[15]);
                // Example: bytes 17, 18 and 19 holding 1, 4 and 2 give "1.4" plus "C", which is
                // "1.4C".
                String FVersion = String.format("%d.%d", RecvBuf[17], RecvBuf[18]);
                int nFRevision = RecvBuf[19];
                String sFRevision = Common.ChangetoAlpabet(nFRevision);
                MainActivity.this.strFirmver = FVersion + sFRevision;
                info.strMac = MainActivity.this.strMac;
                info.strIP = MainActivity.this.strRecIP;
                info.strFirmver = MainActivity.this.strFirmver;
                if (info.strPname != "CSW-H80") {
                    // The list and its adapter belong to the UI thread
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.arItem.add(info);
                            MainActivity.this.mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                return 1;
            }
            return 1;
        }
    }
}
