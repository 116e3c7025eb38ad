package com.smarthome.app.tools;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smarthome.app.model.UdpModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static UDP helper. Each send runs on its own thread. A single receive thread listens on
 * udpPortRecv and forwards every packet to the registered handler.
 */
public class UdpDataSource {
	static int udpPortSend = 10086;
	static int udpPortbenji=60007;
	static int udpPortRecv = 60002;
	public static String bendifxip="";
	static String desIpAddr = "192.168.0.119";
	
	static Handler recvHandler = null;
	static final int RECV_BUF_SIZE = 4096;
	static boolean recvRunning = false;
	static DatagramSocket recvSocket = null;
	static DatagramPacket recvPack = null;
	
	/**
	 * The receive timeout bounds how long stopRecvProcess takes to end the receive thread.
	 */
	public static final int RECV_TIME_OUT = 2000;
	public static final int MSG_RECV_STATE_OK = 10;
	
	public static void send(String data)
	{
		new SendThread(data).start();
	}
	
	public static void setdesIpAddr(String IpAddr) {
		desIpAddr = IpAddr;
	}
	
	/**
	 * This only clears the flag. The thread exits once the current receive returns or times out,
	 * up to RECV_TIME_OUT ms, and then closes its socket.
	 */
	public static void stopRecvProcess() {
		recvRunning = false;
	}

	/**
	 * Returns false without doing anything while a receive thread is running, and without starting
	 * one when the receive port cannot be opened. A port set by setPortRecv applies from the next
	 * start.
	 */
	public static boolean startRecvProcess() {
		if (recvRunning)
			return false;
		try {
			recvSocket = new DatagramSocket(udpPortRecv);
			recvSocket.setSoTimeout(RECV_TIME_OUT);
		} catch (SocketException e1) {
			e1.printStackTrace();
			return false;
		}
		
		byte recvByteBuf[] = new byte[RECV_BUF_SIZE];
        // A single packet object is reused for every receive. Datagrams longer than 4096 bytes are
        // truncated.
        recvPack = new DatagramPacket(recvByteBuf, recvByteBuf.length);
        
        Thread recvThread = new Thread(new Runnable(){
			@Override
			public void run() {
				Log.d("TAG", "Recv Process Start!");
				while (recvRunning) {
					try {
						recvSocket.receive(recvPack);
						// Bytes are decoded with the platform default charset.
						String recvData = new String(recvPack.getData(), recvPack.getOffset(), recvPack.getLength());
						// With no handler registered, packets are read and dropped, and the Model
						// check is skipped too.
						if (recvHandler != null) {
							Message msg = new Message();
							msg.what = MSG_RECV_STATE_OK;
							msg.obj = recvData;
							bendifxip=recvPack.getAddress().toString();
							// The handler gets every packet, before and whether or not it parses
							// as JSON.
							recvHandler.sendMessage(msg);							
							JSONObject recvhongwai = new  JSONObject();
							// Invalid JSON or a missing Model leaves 0, so hongwaiflag is set only
							// for Model 11.
							int model = 0;
							try {
								recvhongwai = new JSONObject(recvData);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								model = recvhongwai.getInt("Model");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(model == 11) {
								UdpModel.hongwaiflag = 1;
							}
						}
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// receive timed out; loop again to check recvRunning
					}
				}
				recvSocket.close();
				Log.d("TAG", "Recv Process Exit!");
			}
        }); 
        // The flag is set before start so the loop condition holds on its first check.
        recvRunning = true;
        recvThread.start();
        return true;
	}
	
	public static void registerHandler(Handler hnd) {
		recvHandler = hnd;
	}
	
	public static int getPortSend() {
		return udpPortSend;
	}

	public static int getPortRecv() {
		return udpPortRecv;
	}
	
	public static void setPortSend(int port) {
		udpPortSend = port;
	}
	
	public static void setPortRecv(int port) {
		udpPortRecv = port;
	}
	
	
	/**
	 * Every send binds local port 60007 and frees it when done, also when the lookup or the send
	 * fails. If two sends overlap, the second fails to bind, and its packet is not sent; only a
	 * stack trace is printed.
	 */
	static class SendThread extends Thread implements Runnable{
		String sendData = null;
		
		SendThread(String dat){
			sendData = dat;
		}
		
		public void run(){
			DatagramPacket pack;  
	        try (DatagramSocket socket = new DatagramSocket(udpPortbenji)) {  
	            // desIpAddr and udpPortSend are read when the thread runs, not when send() was
	            // called.
	            InetAddress serverAddress = InetAddress.getByName(desIpAddr);  
	            // Encoded with the platform default charset.
	            byte[] byteData = sendData.getBytes();  
	            pack = new DatagramPacket(byteData, byteData.length, serverAddress,udpPortSend);  
	            socket.send(pack);
	        } catch (SocketException e) {  
	        	e.printStackTrace();
	        } catch (UnknownHostException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } 
		}
	}
}
