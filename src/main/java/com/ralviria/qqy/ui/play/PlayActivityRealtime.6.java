package com.ralviria.qqy.ui.play;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.audio.WaveHeader;
import com.ralviria.qqy.R;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.util.Base64Utils;
import com.ralviria.qqy.util.WsUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVideoPlayer;

/**
 * 视频播放
 */
public class PlayActivityRealtime extends BasicActivity implements SurfaceHolder.Callback,
		View.OnClickListener, IVideoPlayer, GestureDetector.OnGestureListener, View.OnTouchListener{
	// 连接参数
	private String did;
	private String channelNo;
	private String account;
	private String loginSession;
	private Handler handler;
	private Handler mUIEventHandler = null;
	private Handler voiceHandler;

	private static final String TAG = PlayActivityRealtime.class.getCanonicalName();
	private AudioRecord audioRecord = null;
	//语音消息发送参数
	private static int sampleRate = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	private int recBufSize = 0;
	private Thread recordingThread = null;
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean isSendingSpeak = false;
	private List<Map<String, String>> voicelist;
	private TextView txt_voice_fullscreen;
	private TextView txt_voice;
	private String voiceBaseUrl;
	private RelativeLayout img_voice_rl;
	private ImageView img_voice;
	private RelativeLayout img_voice_fullscreen_rl;
	private ImageView img_voice_fullscreen;
	private Boolean isFullScreen;
	private boolean isVoiceRecording;
	private long voiceStartTime;
	private long voiceEndTime;
	double mean;

	private void zoom(int opt) {
		try {
			JSONObject params = new JSONObject();
			JSONObject v1 = new JSONObject();
			v1.put("value", account);
			v1.put("type", "string");
			JSONObject v2 = new JSONObject();
			v2.put("value", loginSession);
			v2.put("type", "string");
			JSONObject v3 = new JSONObject();
			v3.put("value", did);
			v3.put("type", "string");
			JSONObject v4 = new JSONObject();
			v4.put("value", channelNo);
			v4.put("type", "int");
			JSONObject pf = new JSONObject();
			pf.put("value", opt + "");
			pf.put("type", "int");
			JSONObject params1 = new JSONObject();
			params1.put("Account", v1);
			params1.put("LoginSession", v2);
			params1.put("DevID", v3);
			params1.put("ChannelNo", v4);
			params1.put("FocusParam", pf);
			params.put("setFocusHXReq", params1);

			Map<String, Object> rtn = WsUtil
					.callWs("http://mobile.service.example:9000/cxf/MobileService",
							"http://ns.service.example/ns1MobileServices/",
							"setFoucsHX", 110, params, "");
			if (rtn != null) {
				Map<String, Object> body = (Map<String, Object>) rtn
						.get("Body");
				Map<String, Object> ptz = (Map<String, Object>) body
						.get("setFocusHXRes");
				Integer result = Integer.valueOf(ptz.get("Result").toString());
				if (result == 0) {
					if (opt == 1) {
						handler.sendEmptyMessage(134);
					} else if (opt == 2) {
						handler.sendEmptyMessage(135);
					}
				} else if (result == 1) {
					if (opt == 1) {
						handler.sendEmptyMessage(136);
					} else if (opt == 2) {
						handler.sendEmptyMessage(137);
					}
				} else {
					handler.sendEmptyMessage(144);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	private void startRecording() {
		createAudioRecord();
		audioRecord.startRecording();
		isVoiceRecording = true;
		// 设置录音状态图标
		txt_voice.setVisibility(View.VISIBLE);
		txt_voice_fullscreen.setVisibility(View.VISIBLE);

		if (!isFullScreen) {
			img_voice.setImageResource(R.drawable.dj1);
			img_voice_rl.setVisibility(View.VISIBLE);
		} else {
			img_voice_fullscreen.setImageResource(R.drawable.dj1);
			img_voice_fullscreen_rl.setVisibility(View.VISIBLE);
		}

		recordingThread = new Thread(new Runnable() {

			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}

	public void createAudioRecord() {
		recBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, EncodingBitRate, recBufSize);
	}

	private void writeAudioDataToFile() {
		byte data[] = new byte[recBufSize];
		byte[] data_c = new byte[recBufSize / 2];
		String filename = getTempFilename();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (null != os) {
			int read = 0;
			while (isVoiceRecording) {
				read = audioRecord.read(data, 0, recBufSize);
				getVoiceValue(read, data);
				// 如果读取音频数据没有出现错误，就将数据写入到文件

				if (AudioRecord.ERROR_INVALID_OPERATION != read) {
					try {
						short[] shortArray = BufferUtils.byteToShortArray(data, 0, data.length, true);

						SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
						Log.i(TAG, "pcm to ulaw:" + data.length + ":" + shortArray.length + ":" + data_c.length);
						codecPCMU.pcmToCodec(shortArray, data_c);

						os.write(data_c);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 语音图标的设置
	 */
	private void getVoiceValue(int r, byte[] buffer) {
		long v = 0;
		for (int i = 0; i < buffer.length; i++) {
			v += buffer[i] * buffer[i];
		}
		mean = (double) v / r;
		synchronized (this) {
			try {
				handler.sendEmptyMessage(2326);
				wait(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 语音图标的设置
	 */
	private void setVoiceImage(double lvics) {
		if (lvics < 1000) {
			img_voice_fullscreen.setImageResource(R.drawable.dj1);
			img_voice.setImageResource(R.drawable.dj1);
		} else if (lvics > 1000 && lvics < 1500) {
			img_voice_fullscreen.setImageResource(R.drawable.dj2);
			img_voice.setImageResource(R.drawable.dj2);
		} else if (lvics > 1500 && lvics < 2000) {
			img_voice_fullscreen.setImageResource(R.drawable.dj3);
			img_voice.setImageResource(R.drawable.dj3);
		} else if (lvics > 2000 && lvics < 2300) {
			img_voice_fullscreen.setImageResource(R.drawable.dj4);
			img_voice.setImageResource(R.drawable.dj4);
		} else if (lvics > 2300 && lvics < 2500) {
			img_voice_fullscreen.setImageResource(R.drawable.dj5);
			img_voice.setImageResource(R.drawable.dj5);
		} else if (lvics > 2500 && lvics < 2700) {
			img_voice_fullscreen.setImageResource(R.drawable.dj6);
			img_voice.setImageResource(R.drawable.dj6);
		} else if (lvics > 2700 && lvics < 2900) {
			img_voice_fullscreen.setImageResource(R.drawable.dj7);
			img_voice.setImageResource(R.drawable.dj7);
		} else if (lvics > 2900) {
			img_voice_fullscreen.setImageResource(R.drawable.dj8);
			img_voice.setImageResource(R.drawable.dj8);
		}
	}

	private String getTempFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, "AudioRecorder");
		if (!file.exists()) {
			file.mkdirs();
		}
		File tempFile = new File(filepath, "record_temp.raw");
		if (tempFile.exists())
			tempFile.delete();
		return file.getAbsolutePath() + "/" + "record_temp.raw";
	}

	private String getFilename(){
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(filepath, "AudioRecorder");

		if (file.exists()){
			file.delete();
		}

		return (file.getAbsolutePath() + "/" + UUID.randomUUID().toString().replaceAll("-", "") + ".wav");
	}

	private void stopRecording() {
		if (null != audioRecord) {
			isVoiceRecording = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			recordingThread = null;
		}
		final String fileName = getFilename();
		Log.d("fileName", fileName);

		File tempFile = new File(getTempFilename());
		final long audiolength = tempFile.length();

		copyWaveFile(getTempFilename(), fileName);
		deleteTempFile();

		Thread sendThread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				uploadFile(fileName, audiolength);
				isSendingSpeak = false;
				Looper.loop();
			}
		});
		sendThread.start();
	}

	private void copyWaveFile(String inFilename, String outFilename) {
		long totalAudioLen = 0, longSampleRate = sampleRate, totalDataLen = totalAudioLen + 36, byteRate = sampleRate * 16 * 1 / 8;
		byte[] data = new byte[recBufSize];

		try {
			FileInputStream in = new FileInputStream(inFilename);
			FileOutputStream out = new FileOutputStream(outFilename);

			long ulawfileSize = in.getChannel().size();
			totalDataLen = ulawfileSize + 36;
			Log.i(TAG, "File size: " + totalDataLen);
			WaveHeader waveHeader = new WaveHeader((short) 7, (short) 1, (int) longSampleRate, (short) 8, (int) totalDataLen);
			waveHeader.write(out);

			int len;
			while ((len = in.read(data)) != -1) {
				out.write(data, 0, len);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void deleteTempFile() {
		File file = new File(getTempFilename());
		file.delete();
	}

	/**
	 * 上传录音文件并通知设备播放
	 */
	private void uploadFile(String fileName, long audiolength){
		try {
			String httpUrl = voiceBaseUrl + "tykdFtpServer/ftpsvr/uploadFtpFile.action";
			Log.i(TAG, "voiceBaseUrl : " + httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("fileContent", Base64Utils.encode(readFileToByte(fileName))));
			params.add(new BasicNameValuePair("fileID",          fileName.substring(fileName.lastIndexOf("/")+1)));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("devID", did));
			params.add(new BasicNameValuePair("channelNo",          channelNo));
			params.add(new BasicNameValuePair("loginSession", loginSession));

			HttpEntity httpentity=new UrlEncodedFormEntity(params,"UTF-8");
			httpRequest.setEntity(httpentity);
			HttpClient httpclient=new DefaultHttpClient();

			HttpResponse httpResponse=httpclient.execute(httpRequest);

			String createTime=sdf2.format(new Date());
			long l=audiolength/recBufSize;
			voiceEndTime=getCurrentSec();
			String time=String.valueOf(voiceEndTime-voiceStartTime)+"\"";
			DbUtil.insertVoice(did, time, fileName.substring(fileName.lastIndexOf("/")+1), fileName, 0, createTime);
			Map<String, String> voice=new HashMap<String, String>();
			voice.put("filetime", String.valueOf(voiceEndTime-voiceStartTime)+"\"");
			voice.put("filename", fileName.substring(fileName.lastIndexOf("/")+1));
			voice.put("filepath", fileName);
			voice.put("status", "0");
			voice.put("createtime", createTime);
			voicelist.add(voice);
			voiceHandler.sendEmptyMessage(1);

			if(httpResponse.getStatusLine().getStatusCode()==200){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject jsonObj=new JSONObject(strResult);
					if (jsonObj.getString("result").equals("0")){
						playVoice(jsonObj.getString("fileID").substring(0, jsonObj.getString("fileID").lastIndexOf(".")), jsonObj.getString("fileURL"), audiolength-44, "1");
						handler.sendEmptyMessage(65);
					}
					else{
						Toast.makeText(this, "语音对讲失败", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(66);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(66);
				}
				Log.i("LISE", strResult);
			}else{
				Log.i("LISE", "请求错误!");
				handler.sendEmptyMessage(66);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(66);
		}
	}

	private void ptzControl(int opt) {
		try {
			JSONObject params = new JSONObject();
			JSONObject v1 = new JSONObject();
			v1.put("value", account);
			v1.put("type", "string");
			JSONObject v2 = new JSONObject();
			v2.put("value", loginSession);
			v2.put("type", "string");
			JSONObject v3 = new JSONObject();
			v3.put("value", did);
			v3.put("type", "string");
			JSONObject pf = new JSONObject();
			pf.put("value", opt+"");
			pf.put("type", "int");
			JSONObject v5 = new JSONObject();
			v5.put("value", channelNo);
			v5.put("type", "int");
			JSONObject params1 = new JSONObject();
			params1.put("Account", v1);
			params1.put("LoginSession", v2);
			params1.put("DevID", v3);
			params1.put("PtzDirection", pf);
			params1.put("ChannelNo", v5);
			params.put("ptzControlReq", params1);

			Map<String, Object> rtn = WsUtil
					.callWs("http://mobile.service.example:9000/cxf/MobileService",
							"http://ns.service.example/ns1MobileServices/",
							"ptzControl", 110, params, "");
			if (rtn != null) {
				Map<String, Object> body = (Map<String, Object>) rtn
						.get("Body");
				Map<String, Object> ptz = (Map<String, Object>) body
						.get("ptzControlRes");
				Integer result = Integer.valueOf(ptz.get("Result").toString());

				if (result != 0) {
					if (result == 2) {
						showProgressDialog("登录超时");
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1500);
									PlayActivityRealtime.this.stop();
								} catch (Exception e) {

								}
							}
						}.start();
					} else if (result == 11) {
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1500);
									PlayActivityRealtime.this.stop();
								} catch (Exception e) {

								}
							}
						}.start();
					} else if (result == -1) {
						handler.sendEmptyMessage(133);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private void playVoice(String fileId, String fileUrl, long audiolength, final String flag) {
		try {
			JSONObject params = new JSONObject();
			JSONObject v1 = new JSONObject();
			v1.put("value", account);
			v1.put("type", "string");
			JSONObject v2 = new JSONObject();
			v2.put("value", loginSession);
			v2.put("type", "string");
			JSONObject v3 = new JSONObject();
			v3.put("value", did);
			v3.put("type", "string");
			JSONObject pf = new JSONObject();
			pf.put("value", channelNo);
			pf.put("type", "int");
			JSONObject v5 = new JSONObject();
			v5.put("value", fileId);
			v5.put("type", "string");
			JSONObject v6 = new JSONObject();
			v6.put("value", fileUrl);
			v6.put("type", "string");
			JSONObject v7 = new JSONObject();
			v7.put("value", audiolength);
			v7.put("type", "int");

			JSONObject params1 = new JSONObject();
			params1.put("Account", v1);
			params1.put("LoginSession", v2);
			params1.put("DevID", v3);
			params1.put("ChannelNo", pf);
			params1.put("FileID", v5);
			params1.put("FileURL", v6);
			params1.put("FileLength", v7);
			params.put("voiceControlReq", params1);

			Map<String, Object> rtn = WsUtil.callWs("http://mobile.service.example:9000/cxf/MobileService",
							"http://ns.service.example/ns1MobileServices/",
							"voiceControl", 110, params, "");
			if (rtn != null) {
				Map<String, Object> body = (Map<String, Object>) rtn.get("Body");
				Integer result = 0;
				if (result == 0){
					if(flag.equals("2")){
						mUIEventHandler.sendEmptyMessage(11);// 初始播放声音
					}
				} else if (result == 2) {
					showProgressDialog("登录超时");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlayActivityRealtime.this.stop();
								if(flag.equals("2")){
									mUIEventHandler.sendEmptyMessage(12);
								}
							} catch (Exception e) {

							}
						}
					}.start();
				} else if (result == 11) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlayActivityRealtime.this.stop();
								if(flag.equals("2")){
									mUIEventHandler.sendEmptyMessage(12);
								}
							} catch (Exception e) {

							}
						}
					}.start();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

}
