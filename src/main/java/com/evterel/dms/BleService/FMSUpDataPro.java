/*
 * Decodes framed upstream packets from a BLE sensor logger and turns each into a Handler message
 * for the app. getDataFromPacket is the single entry point. It first clears most cached values
 * through init_FMSUpDataPro. It then either appends the bytes to a pending saved-log transfer, or
 * parses a new frame's header, command and length and dispatches on the command. Decoded values
 * are stored in fields read back through getters, and the Handler is told which reply arrived,
 * usually with a bundle flag for success or failure. A saved-log transfer spans calls: command
 * 0x8003 sizes a buffer, later calls fill it, and getSavedLogData then parses it into
 * savedLoggingList, which is posted as the message object.
 */
package com.evterel.dms.BleService;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evterel.dms.Common.Constants;

import java.util.ArrayList;

/**
 * Instances keep state between calls (transfer buffer, counters, auto-sync flag). One parser must
 * therefore receive one device's packets in arrival order, or chunks of a log transfer get mixed.
 */
public class FMSUpDataPro {
	
	/**
	 * Text values decoded from reply payloads. All but deviceName are nulled by init_FMSUpDataPro
	 * at the start of every call.
	 */
	private String productDesc;
	private String acc_Event_Time;
	private String productName;
	private String productSN;
	private String manufactureSN;
	private String version_FW;
	private String mac_Address;
	private String current_Time;
	private String acc_config;
	private String deviceName;
	
	
 	/**
 	 * Limit values stored after dividing the raw 16-bit fields by 100, so a raw 2550 becomes 25.5.
 	 * Temperature limits are read as signed and humidity limits as unsigned. None of these floats
 	 * are reset by init_FMSUpDataPro, except temperature and humidity.
 	 */
 	private float max_Threshold_Temp;
 	private float min_Threshold_Temp;
 	private float max_Threshold_Humid;
 	private float max_Prethreshold_Temp;
 	private float min_Prethreshold_Temp;
 	private float min_Prethreshold_Humid;
 	private float max_Prethreshold_Humid;
 	private float temperature;
 	private float humidity;
 	private float min_Threshold_Humid;
 	
	private int low_g_Threshold;
	private int high_g_Threshold;
	private int acc_X;
	private int acc_Y;
	private int acc_Z;
	private int battery;
	private int g_Range;
	/**
	 * Raw 16-bit value from 0x8056 or from bytes 28-29 of 0x8057, stored unscaled.
	 */
	private int log_Interval;
	private int logging_Status;
	private int logging_Last_Addr;
	private int logging_Mode;
	private int logging_Delay;
	private int timezone;
	/**
	 * Built from four little-endian bytes by 0x8054 or 0x8057, and kept across calls because
	 * init_FMSUpDataPro does not touch it.
	 */
	private long activeTime;
	
	/**
	 * Chooses between the SYNC_* message codes and the manual ones for log-data and product-number
	 * replies, and suppresses the 0x9003 reply. Only setAutoSync changes it, and nothing in this
	 * class sets it back to false.
	 */
	private boolean isAutoSync = false;
	
	
	/**
	 * Decoded log records. The list is cleared when a 0x8003 transfer starts and appended to by
	 * getSavedLogData. The same list object is posted as msg.obj, so a receiver that keeps it sees
	 * it emptied by the next transfer.
	 */
	public ArrayList<SavedLoggingData> savedLoggingList = new ArrayList<SavedLoggingData>();
	/**
	 * Total payload size expected for the pending transfer, taken from the 0x8003 length field. It
	 * is zero when no transfer is pending.
	 */
	private int savedLogLength = 0;
	/**
	 * Next write position in logData. Both copy loops stop at the buffer end, so it never passes
	 * savedLogLength.
	 */
	private int savedIdx = 0;
	/**
	 * Buffer for the saved-log payload, sized from the 0x8003 length and set to null once its
	 * records are parsed.
	 */
	private byte[] logData;
	/**
	 * Receives every result. sendMessage only queues, so the receiver runs later on the Handler's
	 * thread, possibly after further packets have changed the fields.
	 */
	private final Handler mHandler;
	/**
	 * True from a 0x8003 frame without the 7D 7D tail until the chunk that completes the buffer.
	 * While it is true, incoming arrays skip frame parsing entirely.
	 */
	private boolean waitForLogData = false;
	/**
	 * Set when a byte arrives after logData is full, and cleared again in the same call once the
	 * transfer is finished.
	 */
	private boolean endLogData = false;

	private int complete_Byte;
	
	
	
	/**
	 * The handler must be non-null because almost every branch of getDataFromPacket posts to it.
	 * Field defaults come from init_FMSUpDataPro.
	 */
	public FMSUpDataPro(Context context, Handler handler)
	{
		// init Default Value
		this.mHandler = handler;
		init_FMSUpDataPro();
	}
	
	
	/**
	 * Handles one received BLE notification. The expected frame layout is: bytes 0-1 header 7E 7E,
	 * bytes 2-3 little-endian command, bytes 4-7 little-endian payload length, payload from byte
	 * 8, then a 7D 7D tail, so a whole frame is length + 10 bytes. Fields reset by
	 * init_FMSUpDataPro hold only what this call decodes. A receiver reading a getter after its
	 * queued message may therefore find the value already cleared by a later packet.
	 */
	public void getDataFromPacket(byte[] data)
    {
		// Runs on every call, continuation chunks included, so even a log chunk clears the product
		// strings, battery and live readings.
		init_FMSUpDataPro();
		
		// Replaced by obtainMessage in every branch except 0xB001, which fills in this instance's
		// what field directly.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
		
		// 로그데이터 받는 중
		if (waitForLogData)
		{
			// Continuation chunk of a saved-log transfer: the whole array is payload, with no
			// header. Bytes are copied until savedLogLength is reached, and the first byte beyond
			// that sets endLogData. Example: with length 100, a 60-byte first frame leaves
			// savedIdx at 52. A following 50-byte chunk then copies 48 bytes, and its byte 48 ends
			// the transfer, so the last 2 bytes are not stored.
			for(int i = 0; i<data.length; i++)
			{
				if(savedIdx >= savedLogLength)
				{
					endLogData = true;
					break;
				}
				
				logData[savedIdx] = data[i];
				savedIdx++;
			}
			
			// endLogData is false when a chunk fills the buffer exactly, because no extra byte
			// arrived. The next call's first byte then completes the transfer, and that call's
			// array is not parsed as a frame.
			if (endLogData)
			{
				// Transfer state is cleared before parsing, so the next call is handled as a new
				// frame.
				waitForLogData = false;
				endLogData = false;
				savedIdx = 0;
				savedLogLength = 0;
				
				// isAutoSync picks the message code; both codes carry the list itself as msg.obj.
				if(getSavedLogData(logData) == 1)
				{
					if (isAutoSync)
					{
						// 자동 동기화 결과 전송
						msg = mHandler.obtainMessage(Constants.SYNC_GET_SAVED_LOGGING_DATA);
						msg.obj = savedLoggingList;
						mHandler.sendMessage(msg);
					}
					else
					{
						// 수동 동기화 결과 전송
						msg = mHandler.obtainMessage(Constants.GET_SAVED_LOGGING_DATA);
						msg.obj = savedLoggingList;
						mHandler.sendMessage(msg);
					}
					// The buffer is dropped once its records are in savedLoggingList.
					logData = null;
				}
				else
				{
					Log.d("로그데이터", "쪼개기 실패");
				}
			}
		}
		else  // 새로 들어오는 데이터
		{
			// Eight bytes cover the header, command and length fields. A shorter array is dropped
			// before any of those indexes is read.
			if (data.length < 8)
			{
				Log.d("업스트림패킷 확인", "길이 불일치" );
				return;
			}
			
			//해더 확인
			if ( (data[0] != 0x7E) || (data[1] != 0x7E) )
			{
				// Mismatches in the header, tail and length checks are only logged. The frame is
				// not rejected, so the command switch still runs on it.
				Log.d("업스트림패킷 확인", "해더 일치하지 않음" );
			}

			//command 확인
			int command = ((data[2]&0xFF) | (data[3]&0xFF)<<8)&0x0000FFFF ;
			
			// 테일 확인
			if( ((data[data.length-1] != 0x7D) || (data[data.length-2] != 0x7D)) 
					&& ( (command != 0x8041) && (command != 0x8003) ))
			{
				// Frames for 0x8041 and 0x8003 are exempt from this check and the length check.
				// For 0x8003, a frame without the tail starts a multi-chunk transfer.
				Log.d("업스트림패킷 확인", "테일 일치하지 않음" );
			}
			
			Log.d("command : ", command+"");
			
			//길이 확인
			int length = ((data[4]&0xFF) | (data[5]&0xFF)<<8 | (data[6]&0xFF)<<16 | (data[7]&0xFF)<<24)&0xFFFFFFFF;
			Log.d("length : ", length+"");
			// A complete frame is 8 leading bytes, then the payload, then the 2-byte tail. For
			// example, a 4-byte payload gives a 14-byte frame.
			if((length + 10) != data.length)
			{
				if ( ( command != 0x8041) && (command != 0x8003) )
				Log.d("업스트림패킷 확인", "길이 불일치" );
			}
	    	
			// Scratch buffer, kept-byte count and loop index shared by the string and log cases
			// below.
			byte[] temp ={};
			int d=0;
			int i;
			
			// Most 0x80xx commands are success replies and put 1 (or true) under the bundle's
			// message key. Their 0x90xx counterparts, each being the success code plus 0x1000,
			// report failure with 0 or false. For example, 0x8045 and 0x9045 both post
			// GET_MANUFACTURE_SERIAL.
			switch (command)
			{
				// This reply uses a boolean flag, unlike the int flags of most other replies.
				// 0x9001 sends false under the same message code.
				case 0x8001: 
					msg = mHandler.obtainMessage(Constants.RES_GET_REALTIME_DATA);
					bundle.putBoolean("message",true);
					msg.setData(bundle);
					mHandler.sendMessage(msg); 
					
					break;
				
				case 0x8002:
					msg = mHandler.obtainMessage(Constants.RES_STOP_REALTIME_DATA);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
					break;
					
				// Start of a saved-log transfer. length is the size of the whole log, which may be
				// larger than this frame.
				case 0x8003:
					if (length < 0)
					{
						Log.e("로그데이터", "길이오류");
						break;
					}
					// Reset before the start notice, so records and buffer bytes from a previous
					// transfer are not mixed into this one.
					savedLoggingList.clear();
					logData = null;
					savedIdx = 0;
					
					// The start notice goes out before any log byte is decoded. Its code depends
					// on isAutoSync.
					if (isAutoSync)
					{
						Log.e("dorecieve", "setFalse");
						msg = mHandler.obtainMessage(Constants.SYNC_RECIEVE_LOGGING_DATA);
						mHandler.sendMessage(msg);
					}
					else
					{
						msg = mHandler.obtainMessage(Constants.RES_GET_SAVED_LOGGING_DATA);
						mHandler.sendMessage(msg);
					}
					
					// From here the transfer is sized; the counters are cleared again once it
					// completes.
					savedLogLength = length;
					
					logData = new byte[length];
					
					// A frame ending with the 7D 7D tail holds the whole log. It must have at
					// least length bytes after the 8 leading ones, so length 48 needs a frame of
					// 56 bytes or more.
					if(data[data.length-2] == 0x7D && data[data.length-1] == 0x7D)
					{
						Log.e("로그데이터", "첫번째 패킷이 마지막");
						if (savedLogLength > data.length - 8)
						{
							Log.e("로그데이터", "길이오류");
							logData = null;
							savedLogLength = 0;
							break;
						}
						// Copies bytes 8 through length + 7 into logData through temp. Together,
						// the two loops leave logData equal to that slice of data.
						temp = new byte[savedLogLength];
						int j = 0;
						
						for (i=8; i<savedLogLength+8; i++)
						{
							temp[j] = data[i];
							j+=1;
						}
						
						for (i=0; i<temp.length; i++)
						{
							logData[savedIdx] = temp[i];
							savedIdx = savedIdx+1;
						}
						
						// Counters are cleared and waitForLogData stays false, so the next call
						// parses a fresh frame.
						savedIdx = 0;
						savedLogLength = 0;
						
						if(getSavedLogData(logData) == 1)
						{
							if (isAutoSync)
							{
								// 자동 동기화 결과 전송
								msg = mHandler.obtainMessage(Constants.SYNC_GET_SAVED_LOGGING_DATA);
								msg.obj = savedLoggingList;
								mHandler.sendMessage(msg);
							}
							else
							{
								// 수동 동기화 결과 전송
								msg = mHandler.obtainMessage(Constants.GET_SAVED_LOGGING_DATA);
								msg.obj = savedLoggingList;
								mHandler.sendMessage(msg);
							}
							logData = null;
						}
					}
					else
					{
						Log.e("로그데이터", "계속 들어올 때");
						// No tail, so more chunks follow. Everything after the 8 leading bytes is
						// copied, up to the buffer size, and waitForLogData sends later calls to
						// the continuation branch. If this frame already covers the whole length,
						// the next call's first byte completes the transfer.
						temp = new byte[data.length-8];
						int k = 0;
						
						for (i=8; i<data.length; i++)
						{
							temp[k] = data[i];
							k+=1;
						}
						
						for (i=0; i<temp.length && savedIdx<logData.length; i++)
						{
							logData[savedIdx] = temp[i];
							savedIdx = savedIdx+1;
						}
						// 나머지 로그데이터는 다음 패킷으로 들어옴
						waitForLogData = true;
					}
					
					
					break;
					
				case 0x8004:
					// Battery is the single unsigned byte 8, in the range 0-255.
					setBattery(data[8]&0xFF);
					msg = mHandler.obtainMessage(Constants.GET_BATTERY_LEVEL);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
					break;
					
				case 0x8006: // FW Ver
					// Every payload byte, zeros included, is decoded with the platform default
					// charset. The name cases below drop zero bytes instead.
					if (!hasPayload(data, length))
					{
						Log.e("업스트림패킷 확인", "길이오류");
						break;
					}
					temp = new byte[length];
					for(i=0; i<length; i++)
					{
						temp[i] = data[i+8];
					}
					String iFw_Version = new String(temp);
					Log.d("version : ", iFw_Version);
					setVersion_FW(iFw_Version);
					msg = mHandler.obtainMessage(Constants.GET_FW_VERSION);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				// The cases from here through 0x8036 read no payload. Each one only posts its
				// message code with 1.
				case 0x8011:
					msg = mHandler.obtainMessage(Constants.SET_LOG_DATA_RESET);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8012:
					msg = mHandler.obtainMessage(Constants.SET_FW_UPDATA);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8021:
					msg = mHandler.obtainMessage(Constants.SET_CURRENT_TIME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8022:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_INTERVAL);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8025:
					msg = mHandler.obtainMessage(Constants.GET_MANUFACTURE_SERIAL);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8026:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_STATUS);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8027:
					msg = mHandler.obtainMessage(Constants.SET_ACCELERATOR_CONFIG);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8029:
					msg = mHandler.obtainMessage(Constants.SET_GET_SAVED_LOG_COMPLETE);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x802A:
					msg = mHandler.obtainMessage(Constants.SET_PRODUCT_NAME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x802B:
					msg = mHandler.obtainMessage(Constants.SET_SUPPLY_PRODUCT_NAME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x802C:
					msg = mHandler.obtainMessage(Constants.SET_PRODUCT);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x802D:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_MODE);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x802E:
					msg = mHandler.obtainMessage(Constants.SET_THRESHOLD_TEMP);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x802F:
					msg = mHandler.obtainMessage(Constants.SET_THRESHOLD_HUMID);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8030:
					msg = mHandler.obtainMessage(Constants.SET_PRE_THRESHOLD_TEMP);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8031:
					msg = mHandler.obtainMessage(Constants.SET_PRE_THRESHOLD_HUMID);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8032:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_DELAY);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8033:
					msg = mHandler.obtainMessage(Constants.SET_TIMEZONE);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8034:
					msg = mHandler.obtainMessage(Constants.SET_ACTIVE_TIME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8035:
					msg = mHandler.obtainMessage(Constants.SET_DEVICE_NAME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8036:
					msg = mHandler.obtainMessage(Constants.SET_APP_CONFIG);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				// No bundle is attached. This frame is exempt from the tail and length checks, and
				// its payload is not read.
				case 0x8041:
					msg = mHandler.obtainMessage(Constants.GET_ALL_CONFIGUREATION);
					mHandler.sendMessage(msg);
					break;
					
				// The serial is decoded like the firmware version, with zero bytes kept.
				case 0x8045: // 시리얼 번호
					if (!hasPayload(data, length))
					{
						Log.e("업스트림패킷 확인", "길이오류");
						break;
					}
					temp = new byte[length];
					for(i=0; i<length; i++)
					{
						temp[i] = data[i+8];
					}
					String iSerial = new String(temp);
					Log.d("serial : ", iSerial);
					setManufactureSN(iSerial);
					msg = mHandler.obtainMessage(Constants.GET_MANUFACTURE_SERIAL);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8046:
					// Logging status is byte 8 read unsigned.
					setLogging_Status(data[8]&0xFF);
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_STATUS);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8047:
					msg = mHandler.obtainMessage(Constants.GET_ACCELERATOR_CONFIG);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8049:
					msg = mHandler.obtainMessage(Constants.GET_SAVED_LOG_COMPLETE);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				// Every zero byte in the payload is dropped, not only trailing padding. A payload
				// 'A','B',0,0 yields "AB", and 'A',0,'B' also yields "AB".
				case 0x804A: // 제품명
					if (!hasPayload(data, length))
					{
						Log.e("업스트림패킷 확인", "길이오류");
						break;
					}
					
					temp = new byte[length];
					d = 0;
					for(i=0; i<length; i++)
					{
						if( (data[i+8]&0xFF) != 0 )
						{
							temp[d] = data[i+8];
							d+=1;
						}
					}
					
					byte[] fitProductName = new byte[d];		// 길이 줄임
					for(i=0; i<fitProductName.length; i++)
					{
						fitProductName[i] = temp[i];
					}
					String iProductName = new String(fitProductName);
					Log.d("제품명 길이 : ", iProductName.length()+"");
					Log.d("productName : ", iProductName);
					
					setProductName(iProductName);
					
					msg = mHandler.obtainMessage(Constants.GET_PRODUCT_NAME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg); 
					break;
					
				case 0x804B: // 제품 시리얼 넘버
					if (!hasPayload(data, length))
					{
						Log.e("업스트림패킷 확인", "길이오류");
						break;
					}
					
					temp = new byte[length];
					d = 0;
					for(i=0; i<length; i++)
					{
						// Testing the signed byte against zero gives the same result as the & 0xFF
						// test in 0x804A.
						if( (data[i+8]) != 0 )
						{
							temp[d] = data[i+8];
							d+=1;
						}
					}
					
					byte[] fitProductNumber = new byte[d];		// 길이 줄임
					for(i=0; i<fitProductNumber.length; i++)
					{
						fitProductNumber[i] = temp[i];
					}
					String iproductNumber = new String(fitProductNumber);
					
					Log.d("productNumber : ", iproductNumber);
					
					setProductSN(iproductNumber);
					
					// Under auto-sync, the decoded number travels in the bundle as a string under
					// message. Otherwise only the flag 1 is sent, and the value is read through
					// getProductSN.
					if (isAutoSync)
					{
						// 자동동기화로 들어간 고유번호 (setProductSN값)
						msg = mHandler.obtainMessage(Constants.SYNC_RECIEVE_PSN);
						bundle.putString("message",iproductNumber);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					else
					{
						msg = mHandler.obtainMessage(Constants.GET_PRODUCT_NUMBER);
						bundle.putInt("message",1);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					break;
					
				case 0x804C: // 제품 설명
					if (!hasPayload(data, length))
					{
						Log.e("업스트림패킷 확인", "길이오류");
						break;
					}
					
					temp = new byte[length];
					d = 0;
					// The description uses the same zero-dropping decode as the product name.
					for(i=0; i<length; i++)
					{
						if( (data[i+8]) != 0 )
						{
							temp[d] = data[i+8];
							d+=1;
						}
					}
					
					byte[] fitProductDesc = new byte[d];		// 길이 줄임
					for(i=0; i<fitProductDesc.length; i++)
					{
						fitProductDesc[i] = temp[i];
					}
					String iProductDesc = new String(fitProductDesc);
					Log.d("productDesc : ", iProductDesc);
					
					setProductDesc(iProductDesc);
					
					msg = mHandler.obtainMessage(Constants.GET_PRODUCT_DESCRIPTION);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x804D: // 기록방식(Mode)
					// Logging mode is byte 8 read unsigned. init_FMSUpDataPro does not reset it,
					// so it lasts across calls.
					setLogging_Mode(data[8]&0xFF);
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_MODE);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x804E: // 온도 상하한계값 
					// Bytes 10-11 feed the max limit and bytes 8-9 the min, each a little-endian
					// 16-bit value in hundredths.
					int hot_t = (data[10] &0xFF) | (data[11] &0xFF) <<8 &0x0000FFFF;
					int cold_t = (data[8] &0xFF) | (data[9] &0xFF) <<8 &0x0000FFFF;
					
					// 부호 있는 16비트 값으로 변환
					if ( ( (data[11] >> 7 )&0xFF ) > 0)
					{
						// (data[11] >> 7) & 0xFF is 255 when the byte's top bit is set and 0
						// otherwise. A set bit maps the value to its negative: raw 0xFF38 = 65336
						// gives ~(65336 - 65536) + 1 = ~(-200) + 1 = 200, then -200, stored as
						// -2.0.
						hot_t = ~(hot_t-0x10000) +1;						
						hot_t = hot_t * -1;
					}
					
					if ( ( (data[9] >> 7 )&0xFF ) > 0)
					{
						cold_t = ~(cold_t-0x10000) +1;
						cold_t = cold_t * -1;
					}						

					setMax_Threshold_Temp(hot_t/100f);
					setMin_Threshold_Temp(cold_t/100f);
					msg = mHandler.obtainMessage(Constants.GET_THRESHOLD_TEMP);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x804F: // 습도 상하한계값
					// Humidity limits are read unsigned, so raw 0xFFFF gives 655.35. The mask
					// removes the sign extension from the unmasked high byte.
					int hot_h = ( (data[10] &0xFF) | (data[11] &0xFF) <<8 )&0x0000FFFF;
					int cold_h = ( data[8]&0xFF | data[9] <<8 )&0x0000FFFF;
					
					setMax_Threshold_Humid( hot_h /100f);
					setMin_Threshold_Humid( cold_h /100f);
					msg = mHandler.obtainMessage(Constants.GET_THRESHOLD_HUMID);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8050: // 경고 온도 상하한계값
					// Warning limits use the same byte order, sign test and /100 scaling as
					// 0x804E.
					int hot_pt = ((data[10] &0xFF) | (data[11] <<8)) &0x0000FFFF;
					int cold_pt = ((data[8] &0xFF) | (data[9] <<8)) &0x0000FFFF;
					
					if ( ( (data[11] >> 7 )&0xFF ) > 0)
					{

						hot_pt = (~(hot_pt -0x10000)+1);
						hot_pt = hot_pt * -1;
						
					}
					
					if ( ( (data[9] >> 7 )&0xFF ) > 0)
					{
						cold_pt = (~(cold_pt -0x10000)+1 );
						cold_pt = cold_pt * -1;
						
					}
					
					setMax_Prethreshold_Temp(hot_pt /100f);
					setMin_Prethreshold_Temp(cold_pt /100f);
					msg = mHandler.obtainMessage(Constants.GET_PRE_THRESHOLD_TEMP);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8051: // 경고 습도 상하한계값
					// Warning humidity limits are unsigned, like the 0x804F limits.
					int hot_ph = (data[10] &0xFF | data[11] <<8 )&0x0000FFFF;
					int cold_ph = (data[8] &0xFF | data[9] <<8) &0x0000FFFF;
					
					setMax_Prethreshold_Humid(hot_ph /100f);
					setMin_Prethreshold_Humid(cold_ph /100f);
					msg = mHandler.obtainMessage(Constants.GET_PRE_THRESHOLD_HUMID);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8052:  // 로깅 지연
					// Delay is stored as a raw unsigned 16-bit value from bytes 8-9, without
					// scaling.
					int iLog_Delay = data[8] &0xFF | data[9] <<8 &0x0000FFFF;
					setLogging_Delay(iLog_Delay);
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_DELAY);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8053: // Timezone
					// Timezone is byte 8 stored unsigned, in the range 0-255.
					setTimezone(data[8] &0xFF);
					msg = mHandler.obtainMessage(Constants.GET_TIMEZONE);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8054:
					// Combines little-endian bytes 8-11 into one value.
					long activetime = data[8] &0xFF | data[9] <<8 &0x0000FFFF | data[10] <<16 &0x00FFFFFF 
								| data[11] << 24 &0x00FFFFFFFF;
					setActiveTime(activetime);
					msg = mHandler.obtainMessage(Constants.GET_ACTIVE_TIME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8055: // 기기 명
					// The device name uses the zero-dropping decode. deviceName is not reset by
					// init_FMSUpDataPro, so the name stays until another name reply arrives.
					if (!hasPayload(data, length))
					{
						Log.e("업스트림패킷 확인", "길이오류");
						break;
					}
					
					temp = new byte[length];
					d = 0;
					for(i=0; i<length; i++)
					{
						if( (data[i+8]) != 0 )
						{
							temp[d] = data[i+8];
							d+=1;
						}
					}
					
					byte[] fitDeviceName = new byte[d];		// 길이 줄임
					for(i=0; i<fitDeviceName.length; i++)
					{
						fitDeviceName[i] = temp[i];
					}
					String iDeviceName = new String(fitDeviceName);
					Log.d("deviceName : ", iDeviceName);
					
					setDeviceName(iDeviceName);
					
					msg = mHandler.obtainMessage(Constants.GET_DEVICE_NAME);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8056: // 기록 주기
					
					// Interval is stored as a raw unsigned 16-bit value from bytes 8-9.
					int min = ( (data[8]&0xFF) | (data[9] <<8) ) & 0x0000FFFF;
					setLog_Interval(min);
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_INTERVAL);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x8057: // 기기설정정보(묶음)
					// Bundled settings reply with a fixed layout whose last byte is 63. length 56
					// together with hasPayload requires at least 64 bytes, so every index read
					// below is in range.
					if(length < 56 || !hasPayload(data, length))
					{
						Log.e("get_app_config", "길이오류");
						break;
					}
					
					// Bytes 8-27 are a 20-byte name field. Zero bytes are dropped, as in 0x8055.
					byte[] DeviceNamePart = new byte[20];
					int opt = 0;
					
					for(i=8; i<28; i++)
					{
						if(data[i] != 0)
						{
							DeviceNamePart[opt] = data[i];
							opt++;
						}
					}
					
					byte[] fitPacketDeviceName = new byte[opt];
					for (i=0; i<opt; i++)
					{
						fitPacketDeviceName[i] = DeviceNamePart[i];
					}
					
					String appconf_DeviceName = new String(fitPacketDeviceName);
					Log.d("appconf_deviceName : ", appconf_DeviceName);
					setDeviceName(appconf_DeviceName);
					
					// Bytes 28-29: little-endian interval, unscaled.
					int logInterval =
							((data[28]&0xFF) | (data[29] <<8) ) & 0x0000FFFF;
					Log.d("appconf_logging_interval : ", logInterval+"");
					setLog_Interval(logInterval);
					
					// Bytes 30-42 are a 13-byte version field, zero bytes dropped. The buffer is
					// sized by length, which is at least 56, so it always has room.
					byte[] FW_VERSION = new byte[length];
					int fwOpt = 0;
					
					for(i=30; i<43; i++)
					{
						if(data[i] != 0)
						{
							FW_VERSION[fwOpt] = data[i];
							fwOpt++;
						}
					}
					
					byte[] appconf_FwName = new byte[fwOpt];
					for (i=0; i<appconf_FwName.length; i++)
					{
						appconf_FwName[i] = FW_VERSION[i];
					}
					
					String packetFW = new String(appconf_FwName);
					Log.d("version : ", packetFW);
					
					setVersion_FW(packetFW);
					
					// Bytes 43-46 are the signed temperature limits (max, then min), decoded as in
					// 0x804E.
					int hot_temp = ( (data[43]&0xFF) | (data[44] <<8) )&0x0000FFFF;
					if ( ( (data[44] >> 7 )&0xFF ) > 0)
					{
						hot_temp = (~(hot_temp-0x10000)+1);
						hot_temp = hot_temp * -1;
					}
					
					float h_t = hot_temp/100f;
					Log.d("h_t : ", h_t+"");
					setMax_Threshold_Temp(h_t);
					
					int cold_temp = ( (data[45]&0xFF) | (data[46] <<8) )&0x0000FFFF;
					if ( ( (data[46] >> 7 )&0xFF ) > 0)
					{
						cold_temp = (~(cold_temp-0x10000)+1 );
						cold_temp = cold_temp * -1;
					}
					float l_t = cold_temp/100f;
					Log.d("l_t : ", l_t+"");
					setMin_Threshold_Temp(l_t);
					
					// Bytes 47-50 are the unsigned humidity limits (max, then min). The logged
					// values use integer division, while the stored values keep hundredths.
					int h_h = ( (data[47]&0xFF) | (data[48] <<8) )&0x0000FFFF;
					Log.d("h_h : ", (h_h/100)+"");
					setMax_Threshold_Humid((h_h/100f));
					
					int l_h = ( (data[49]&0xFF) | (data[50] <<8) )&0x0000FFFF;
					Log.d("l_h : ", (l_h/100)+"");
					setMin_Threshold_Humid((l_h/100f));
					
					// Bytes 51-54 are the signed warning temperature limits, and bytes 55-58 the
					// unsigned warning humidity limits.
					int pre_h_t = ( (data[51]&0xFF) | (data[52] <<8) )&0x0000FFFF;
					if ( ( (data[52] >> 7 )&0xFF ) > 0)
					{
						pre_h_t = (~(pre_h_t-0x10000)+1 );
						pre_h_t = pre_h_t * -1;
					}
					Log.d("p_h_t : ", (pre_h_t/100)+"");
					setMax_Prethreshold_Temp(pre_h_t/100f);
					
					int pre_l_t = ( (data[53]&0xFF) | (data[54] <<8) )&0x0000FFFF;
					if ( ( (data[54] >> 7 )&0xFF ) > 0)
					{
						pre_l_t = (~(pre_l_t-0x10000)+1 );
						pre_l_t = pre_l_t * -1;
					}
					Log.d("p_l_t : ", (pre_l_t/100)+"");
					setMin_Prethreshold_Temp(pre_l_t/100f);
					
					int pre_h_h = ( (data[55]&0xFF) | (data[56] <<8) )&0x0000FFFF;
					Log.d("p_h_h : ", (pre_h_h/100)+"");
					setMax_Prethreshold_Humid((pre_h_h/100f));
					
					int pre_l_h = ( (data[57]&0xFF) | (data[58] <<8) )&0x0000FFFF;
					Log.d("p_l_h : ", (pre_l_h/100)+"");
					setMin_Prethreshold_Humid((pre_l_h/100f));
					
					// Bytes 59-62: little-endian active time.
					int active_t = ( (data[59]&0xFF) | (data[60]&0xFF) <<8 | (data[61]&0xFF) <<16 | (data[62]&0xFF) <<24 )&0xFFFFFFFF;
					Log.d("activetime : ", active_t+"");
					setActiveTime(active_t);
					
					// Byte 63: timezone, read unsigned.
					int timezone = (data[63]&0xFF) ;
					Log.d("timezone", timezone+"");
					setTimezone(timezone);
					
					msg = mHandler.obtainMessage(Constants.GET_APP_CONFIG);
					bundle.putInt("message",1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					
					break;
				
				// 에러 응답
				case 0x9001:
					// Failure replies follow. Most post the same code as their success counterpart
					// with 0 or false.
					msg = mHandler.obtainMessage(Constants.RES_GET_REALTIME_DATA);
					bundle.putBoolean("message",false);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9002:
					msg = mHandler.obtainMessage(Constants.RES_STOP_REALTIME_DATA);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
				
				case 0x9003:
					if (isAutoSync) break; // auto-sync reads 6 as the serial; its reply timeout fails the logger
					msg = mHandler.obtainMessage(Constants.GET_SAVED_LOGGING_DATA);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9004:
					msg = mHandler.obtainMessage(Constants.GET_BATTERY_LEVEL);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9006:  // Fw_Ver
					msg = mHandler.obtainMessage(Constants.GET_FW_VERSION);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9011:
					msg = mHandler.obtainMessage(Constants.SET_LOG_DATA_RESET);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9012:
					msg = mHandler.obtainMessage(Constants.SET_FW_UPDATA);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9021:
					msg = mHandler.obtainMessage(Constants.SET_CURRENT_TIME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg); 
					break;
					
				case 0x9022:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_INTERVAL);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9025:
					msg = mHandler.obtainMessage(Constants.GET_MANUFACTURE_SERIAL);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9026:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_STATUS);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9027:
					msg = mHandler.obtainMessage(Constants.SET_ACCELERATOR_CONFIG);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9029:
					msg = mHandler.obtainMessage(Constants.SET_GET_SAVED_LOG_COMPLETE);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x902A:
					msg = mHandler.obtainMessage(Constants.SET_PRODUCT_NAME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x902B:
					msg = mHandler.obtainMessage(Constants.SET_SUPPLY_PRODUCT_NAME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg); 
					break;
					
				case 0x902C:
					msg = mHandler.obtainMessage(Constants.SET_PRODUCT);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x902D:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_MODE);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x902E:
					msg = mHandler.obtainMessage(Constants.SET_THRESHOLD_TEMP);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x902F:
					msg = mHandler.obtainMessage(Constants.SET_THRESHOLD_HUMID);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9030:
					msg = mHandler.obtainMessage(Constants.SET_PRE_THRESHOLD_TEMP);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9031:
					msg = mHandler.obtainMessage(Constants.SET_PRE_THRESHOLD_HUMID);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9032:
					msg = mHandler.obtainMessage(Constants.SET_LOGGING_DELAY);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9033:
					msg = mHandler.obtainMessage(Constants.SET_TIMEZONE);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9034:
					msg = mHandler.obtainMessage(Constants.SET_ACTIVE_TIME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9035:
					msg = mHandler.obtainMessage(Constants.SET_DEVICE_NAME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9036:
					msg = mHandler.obtainMessage(Constants.SET_APP_CONFIG);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9041:
					msg = mHandler.obtainMessage(Constants.GET_ALL_CONFIGUREATION);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9045:
					msg = mHandler.obtainMessage(Constants.GET_MANUFACTURE_SERIAL);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9046:
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_STATUS);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9047:
					msg = mHandler.obtainMessage(Constants.GET_ACCELERATOR_CONFIG);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9049:
					msg = mHandler.obtainMessage(Constants.GET_SAVED_LOG_COMPLETE);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x904A: // 제품 이름
					msg = mHandler.obtainMessage(Constants.GET_PRODUCT_NAME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg); 
					break;
					
				case 0x904B: // 제품 시리얼 넘버
					msg = mHandler.obtainMessage(Constants.GET_PRODUCT_NUMBER);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x904C: // 제품 설명
					msg = mHandler.obtainMessage(Constants.GET_PRODUCT_DESCRIPTION);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg); 
					break;
					
				case 0x904D:
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_MODE);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x904E: // 온도 상하한계값
					msg = mHandler.obtainMessage(Constants.GET_THRESHOLD_TEMP);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x904F: // 습도 상하한계값
					msg = mHandler.obtainMessage(Constants.GET_THRESHOLD_HUMID);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9050:
					msg = mHandler.obtainMessage(Constants.GET_PRE_THRESHOLD_TEMP);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9051:
					msg = mHandler.obtainMessage(Constants.GET_PRE_THRESHOLD_HUMID);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9052:
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_DELAY);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9053:
					msg = mHandler.obtainMessage(Constants.GET_TIMEZONE);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9054:
					msg = mHandler.obtainMessage(Constants.GET_ACTIVE_TIME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9055:
					msg = mHandler.obtainMessage(Constants.GET_DEVICE_NAME);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9056:
					msg = mHandler.obtainMessage(Constants.GET_LOGGING_INTERVAL);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0x9057: // 기기설정정보
					msg = mHandler.obtainMessage(Constants.GET_APP_CONFIG);
					bundle.putInt("message",0);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				// A third outcome for the log reset: it posts flag 2 under the same code that
				// 0x8011 and 0x9011 use.
				case 0xA011:
					msg = mHandler.obtainMessage(Constants.SET_LOG_DATA_RESET);
					bundle.putInt("message",2);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					break;
					
				case 0xB001: // 실시간 Sensing 데이터
					// Live reading: bytes 8-9 are signed temperature in hundredths, bytes 10-11
					// unsigned humidity in hundredths, and byte 12 battery. For example, bytes C4
					// 09 give 0x09C4 = 2500, which is stored as 25.0.
					int iTemp = ( (data[8] &0xFF) | (data[9] &0xFF) <<8 )&0x0000FFFF;
					if ( ( (data[9] >> 7 )&0xFF ) > 0)
					{
						iTemp = ~(iTemp-0x10000) +1;
						iTemp = iTemp * -1;
					}
					setTemperature(iTemp/100f);
					setHumidity( (((data[10]&0xFF) | (data[11]&0xFF) <<8)&0x0000FFFF )/100f);
					setBattery(data[12]&0xFF);
					Log.d("실시간 데이터 : ", 
									"temp-" + getTemperature() +
							"  humid-" + getHumidity() + 
							"  battery-" + getBattery()
							);
					
					// Reuses the Message built at entry. Handler.sendMessage sets its target to
					// mHandler.
					msg.what = Constants.GET_REALTIME_DATA;
					mHandler.sendMessage(msg);
					break;
				}
	        }
		
        
		return;
    }
	 
	 
	 
	 /**
	  * Zeroes or nulls the per-reply fields. It leaves alone the limits, device name, logging
	  * mode, logging delay, timezone, active time, isAutoSync, the transfer buffer and counters,
	  * and savedLoggingList, so these persist until a later reply overwrites them.
	  */
	 public void init_FMSUpDataPro() {
		 setAcc_config(null);				// ACC config
		 setAcc_Event_Time(null);			// ACC event time
		 setAcc_X(0);						// ACC X
		 setAcc_Y(0);						// ACC Y
		 setAcc_Z(0);						// ACC Z
		 setBattery(0);			// Battery
		 setComplete_Byte(0);				// Complete byte
		 setCurrent_Time(null);		// Current Time (RTC)
		 setG_Range(0);						// G Range
		 setHigh_g_Threshold(0);			// High G threshold
		 setHumidity(0);					// Last Sensing Humidity
		 setLog_Interval(0);			// log interval
		 setLogging_Last_Addr(0);			// Logging Last Address
		 setLogging_Status(0);				// Logging Status
		 setLow_g_Threshold(0);			// Low G threshold
		 setMac_Address(null);				// Module Mac Address
		 setManufactureSN(null);			// Manufacture serial No
		 setProductDesc(null);				// Product Description
		 setProductName(null);				// Product Name
		 setProductSN(null);				// Product serial No
		 setTemperature(0);					// Last Sensing Temp
		 setVersion_FW(null);				// Module Firmware Version
	 }
	 

	/**
	 * Set only by the live-reading frame 0xB001, and zeroed at the start of every
	 * getDataFromPacket call.
	 */
	public float getTemperature() {
		return temperature;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	public float getHumidity() {
		return humidity;
	}
	public void setHumidity(float humidity) {
		this.humidity = humidity;
	}
	public int getBattery() {
		return battery;
	}
	/**
	 * Written by 0x8004 and 0xB001 from a single unsigned byte.
	 */
	public void setBattery(int battery) {
		this.battery = battery;
	}
	
	public String getAcc_Event_Time() {
		return acc_Event_Time;
	}
	public void setAcc_Event_Time(String acc_Event_Time) {
		this.acc_Event_Time = acc_Event_Time;
	}
	public int getAcc_X() {
		return acc_X;
	}
	public void setAcc_X(int acc_X) {
		this.acc_X = acc_X;
	}
	public int getAcc_Y() {
		return acc_Y;
	}
	public void setAcc_Y(int acc_Y) {
		this.acc_Y = acc_Y;
	}
	public int getAcc_Z() {
		return acc_Z;
	}
	public void setAcc_Z(int acc_Z) {
		this.acc_Z = acc_Z;
	}	
	public String getVersion_FW() {
		return version_FW;
	}
	/**
	 * Filled by 0x8006, which keeps zero bytes, and by 0x8057, which drops them. It is nulled on
	 * each call.
	 */
	public void setVersion_FW(String version_FW) {
		this.version_FW = version_FW;
	}
	public String getManufactureSN() {
		return manufactureSN;
	}
	public void setManufactureSN(String manufactureSN) {
		this.manufactureSN = manufactureSN;
	}
	public String getMac_Address() {
		return mac_Address;
	}
	public void setMac_Address(String mac_Address) {
		this.mac_Address = mac_Address;
	}
	public String getCurrent_Time() {
		return current_Time;
	}
	public void setCurrent_Time(String current_Time) {
		this.current_Time = current_Time;
	}
	/**
	 * Raw interval from 0x8056 or 0x8057, reset to 0 on each call.
	 */
	public int getLog_Interval() {
		return log_Interval;
	}
	
	public void setLog_Interval(int log_Interval) {
		this.log_Interval = log_Interval;
	}
	public int getLogging_Status() {
		return logging_Status;
	}
	public void setLogging_Status(int logging_Status) {
		this.logging_Status = logging_Status;
	}
	public int getHigh_g_Threshold() {
		return high_g_Threshold;
	}

	public void setHigh_g_Threshold(int high_g_Threshold) {
		this.high_g_Threshold = high_g_Threshold;
	}

	public int getLow_g_Threshold() {
		return low_g_Threshold;
	}
	public void setLow_g_Threshold(int low_g_Threshold) {
		this.low_g_Threshold = low_g_Threshold;
	}
	public int getG_Range() {
		return g_Range;
	}
	
	public void setG_Range(int g_Range) {
		this.g_Range = g_Range;
	}
	
	public int getLogging_Last_Addr() {
		return logging_Last_Addr;
	}
	

	public void setLogging_Last_Addr(int logging_Last_Addr) {
		this.logging_Last_Addr = logging_Last_Addr;
	}
	public String getAcc_config() {
		return acc_config;
	}
	public void setAcc_config(String acc_config) {
		this.acc_config = acc_config;
	}
	public int getComplete_Byte() {
		return complete_Byte;
	}
	public void setComplete_Byte(int complete_Byte) {
		this.complete_Byte = complete_Byte;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductSN() {
		return productSN;
	}
	public void setProductSN(String productSN) {
		this.productSN = productSN;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}


	public int getLogging_Mode() {
		return logging_Mode;
	}


	/**
	 * Raw byte from 0x804D.
	 */
	public void setLogging_Mode(int logging_Mode) {
		this.logging_Mode = logging_Mode;
	}


	/**
	 * Signed value in hundredths, converted to units by dividing by 100. It is set by 0x804E and
	 * 0x8057 and kept across calls.
	 */
	public float getMax_Threshold_Temp() {
		return max_Threshold_Temp;
	}


	public void setMax_Threshold_Temp(float max_Threshold_Temp) {
		this.max_Threshold_Temp = max_Threshold_Temp;
	}


	public float getMin_Threshold_Temp() {
		return min_Threshold_Temp;
	}


	public void setMin_Threshold_Temp(float min_Threshold_Temp) {
		this.min_Threshold_Temp = min_Threshold_Temp;
	}


	/**
	 * Unsigned value in hundredths from 0x804F or 0x8057, so 0-655.35.
	 */
	public float getMax_Threshold_Humid() {
		return max_Threshold_Humid;
	}


	public void setMax_Threshold_Humid(float max_Threshold_Humid) {
		this.max_Threshold_Humid = max_Threshold_Humid;
	}


	public float getMin_Threshold_Humid() {
		return min_Threshold_Humid;
	}


	public void setMin_Threshold_Humid(float min_Threshold_Humid) {
		this.min_Threshold_Humid = min_Threshold_Humid;
	}


	/**
	 * Warning limits come from 0x8050/0x8051 or the matching 0x8057 fields and are scaled the same
	 * way as the main limits.
	 */
	public float getMax_Prethreshold_Temp() {
		return max_Prethreshold_Temp;
	}


	public void setMax_Prethreshold_Temp(float max_Prethreshold_Temp) {
		this.max_Prethreshold_Temp = max_Prethreshold_Temp;
	}


	public float getMin_Prethreshold_Temp() {
		return min_Prethreshold_Temp;
	}


	public void setMin_Prethreshold_Temp(float min_Prethreshold_Temp) {
		this.min_Prethreshold_Temp = min_Prethreshold_Temp;
	}


	public float getMax_Prethreshold_Humid() {
		return max_Prethreshold_Humid;
	}


	public void setMax_Prethreshold_Humid(float max_Prethreshold_Humid) {
		this.max_Prethreshold_Humid = max_Prethreshold_Humid;
	}


	public float getMin_Prethreshold_Humid() {
		return min_Prethreshold_Humid;
	}


	public void setMin_Prethreshold_Humid(float min_Prethreshold_Humid) {
		this.min_Prethreshold_Humid = min_Prethreshold_Humid;
	}


	public int getLogging_Delay() {
		return logging_Delay;
	}


	public void setLogging_Delay(int logging_Delay) {
		this.logging_Delay = logging_Delay;
	}


	/**
	 * Unsigned byte from 0x8053 or byte 63 of 0x8057.
	 */
	public int getTimezone() {
		return timezone;
	}


	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}


	/**
	 * Assembled from four little-endian bytes by 0x8054 or 0x8057.
	 */
	public long getActiveTime() {
		return activeTime;
	}


	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}


	public String getDeviceName() {
		return deviceName;
	}


	/**
	 * Set by 0x8055 and 0x8057 only, with zero bytes removed.
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	
	// 0xFF 0xAA 로 시작하는 로그 레코드를 찾아 목록에 추가
	int getSavedLogData(byte[] packet)
	{
		// Tests every offset i for the FF AA marker while i + 23, the last byte a record read
		// needs, is in the buffer. Offsets from the marker: 2-3 little-endian header word, 5-8
		// little-endian log number, 13-16 and 20-23 little-endian IEEE 754 float bits for
		// temperature and humidity. Records are appended to savedLoggingList; the list is not
		// cleared here.
		int i;
		
		int log_No;
		float temp;
		float humid;
		int reserved = 0;

		for(i=0; i+23<packet.length; i++)
		{
			if ( ( (packet[i]&0xFF) == 0xFF) && ( (packet[i+1]&0xFF) == 0xAA) )
			{
				int dataHeader = ((packet[i+2]&0xFF) | (packet[i+3]&0xFF)<<8)&0x0000FFFF ;
				log_No = ((packet[i+5]&0xFF) | (packet[i+6]&0xFF)<< 8 | (packet[i+7]&0xFF)<<16 | (packet[i+8]&0xFF)<<24)&0xFFFFFFFF;
				temp = Float.intBitsToFloat(((packet[i+13]&0xFF) | (packet[i+14]&0xFF)<<8 | (packet[i+15]&0xFF)<<16 | (packet[i+16]&0xFF)<<24)&0xFFFFFFFF) ;
				humid = Float.intBitsToFloat(((packet[i+20]&0xFF) | (packet[i+21]&0xFF)<<8  | (packet[i+22]&0xFF)<<16 | (packet[i+23]&0xFF)<<24)&0xFFFFFFFF );
				reserved = 0;
				// A header word of 0x18 marks records with an extra byte at offset 27, read only
				// when that offset is inside the buffer. Other records get reserved 0.
				if (dataHeader == 0x18 && i+27 < packet.length)
				{
					reserved = packet[i+27]&0xFF;
				}
				
		        // Only humidity from 0.005 to 100 is accepted. An all-zero record decodes to 0.0
		        // and is skipped, and NaN fails both comparisons and is skipped too.
		        if ( ( humid >= 0.005 ) && ( humid <= 100f) )
		        {
		        	savedLoggingList.add(new SavedLoggingData(log_No, temp, humid, reserved));
		        }
			}			
		}
		
		// Returns 1 after the scan; callers post the list only when the result is 1.
		return 1;
	}
	
	/**
	 * Switches log-data and product-number replies to the SYNC_* codes for the rest of this
	 * instance's life.
	 */
	public void setAutoSync()
	{
		isAutoSync = true;
	}
	
	/**
	 * True when length is non-negative and a payload of that size starting at byte 8 fits in the
	 * array. For example, a 20-byte frame allows length up to 12, so the last read, data[length +
	 * 7], stays at index 19 or below.
	 */
	private static boolean hasPayload(byte[] data, int length)
	{
		return length >= 0 && length <= data.length - 8;
	}
	
}
