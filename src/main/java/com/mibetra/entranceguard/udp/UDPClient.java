/*
 * Sends hex-encoded command datagrams and watches for a door's reply. The constructor binds local
 * UDP port 2525 and starts a background thread that receives replies. When a reply holds the frame
 * it looks for, the thread posts MSG_OPENDOOR_SUCCESS to the given Handler. Callers set a hex
 * string with setMsg, then call send, which converts it to bytes and sends it to the door.host
 * address and the door.port port. closeUDP closes the socket, and that also ends the receive
 * thread.
 */
package com.mibetra.entranceguard.udp;

import android.os.Handler;
import android.util.Log;

import com.mibetra.entranceguard.http.Config;
import com.mibetra.entranceguard.utils.Hex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UDPClient {
	/**
	 * Local port bound in the constructor, and also the destination port used by send when the
	 * door.port system property is unset.
	 */
	private static final int SERVER_PORT = 2525;
	private DatagramSocket dSocket = null;
	private String msg;
	/**
	 * Reply buffer shared by every receive; datagrams longer than 16 bytes are cut to their first
	 * 16 bytes before the frame search.
	 */
	private byte backmsg[] = new byte[16];
	private Handler handler;
	public UDPClient(final Handler handler){
		this.handler = handler;
		try {
			dSocket = new DatagramSocket(SERVER_PORT);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DatagramPacket dPacket = new DatagramPacket(backmsg, backmsg.length);
				 // Runs until closeUDP closes the socket: a blocked receive then throws, the
				 // exception is printed and the closed check ends the loop. If binding failed,
				 // dSocket is null and the thread exits at once.
				 while (dSocket != null && !dSocket.isClosed()) {
					 try {
						 dSocket.receive(dPacket);
						 // Notify the handler when the reply contains the expected frame
						 if (Hex.encodeHexStr(Arrays.copyOf(dPacket.getData(), dPacket.getLength())).toUpperCase().contains("7E5A02302F0D")) {
							 // Posted from this worker thread; the Handler delivers the message on
							 // its own looper thread.
							 handler.sendEmptyMessage(Config.MsgConfig.MSG_OPENDOOR_SUCCESS);
						}
						 
					 }catch (Exception e) {
						 e.printStackTrace();
					}
				}
				
			}
		}).start();
	}
	/**
	 * Expected as a hex string that send parses into the datagram bytes, so set it before calling
	 * send.
	 */
	public void setMsg(String msg){
		this.msg=msg;
	} 
	/**
	 * Closing the socket also makes the receive thread from the constructor leave its loop.
	 */
	public void closeUDP(){
		if (dSocket != null && !dSocket.isClosed()) {
			dSocket.close();
		}
	}
	public void send() {
		if (dSocket == null) {
			return; // port 2525 could not be bound: there is no socket to send from
		}
		StringBuilder len = new StringBuilder();
		InetAddress doorAddress = null;
		try {
			// With no door.host property the datagram goes to the limited broadcast address,
			// reaching hosts on the local segment; an unresolvable name is only printed.
			doorAddress =InetAddress.getByName(System.getProperty("door.host", "255.255.255.255"));
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		if (dSocket.isClosed()) {
			dSocket.connect(doorAddress,Integer.getInteger("door.port", SERVER_PORT));
		}
		byte opdoor[] = Hex.hexStringToBytes(msg);
		int length = 0;
		if (msg != null) {
			length = msg.length();
		}
		// Sent from the socket bound to local port 2525, so a door that replies to the source port
		// reaches the receive thread.
		DatagramPacket dPacket = new DatagramPacket(opdoor,opdoor.length,doorAddress,Integer.getInteger("door.port", SERVER_PORT));
		try {
			Log.d("result", " dSocket.send");
			dSocket.send(dPacket);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("result", " dSocket.send IOException");
		}
	}
	
}
