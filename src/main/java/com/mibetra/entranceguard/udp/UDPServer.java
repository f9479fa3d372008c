/*
 * Runnable that binds local UDP port 1112 and logs each received datagram as hex until
 * setLife(false) is called. The flag is volatile, so a change made from another thread is seen by
 * the loop. It is checked only between receives, so a blocked receive keeps the thread waiting
 * until one more datagram arrives.
 */
package com.mibetra.entranceguard.udp;

import android.util.Log;

import com.mibetra.entranceguard.utils.Hex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPServer implements Runnable{
	private static final int PORT = 1112;
	private byte msg[] = new byte[28];
	private volatile boolean life = true;

	public boolean isLife() {
		return life;
	}


	public void setLife(boolean life) {
		this.life = life;
	}


	@Override
	public void run() {
		DatagramPacket dPacket = new DatagramPacket(msg, msg.length);
		DatagramSocket dSocket;
		try {
			dSocket = new DatagramSocket(PORT);	
			while (life) {
				try {
					dSocket.receive(dPacket);
					Log.d("result", Hex.encodeHexStr(dPacket.getData()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			dSocket.close();

		} catch (SocketException e) {
			e.printStackTrace();
		}
		
	}
	
	
	

}
