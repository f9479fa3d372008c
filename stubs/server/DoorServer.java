// Stand-in of the Wi-Fi door device (not the device itself): a plain UDP door that answers the app's open command.
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * java DoorServer <ip> <port> <datafile>
 *
 * Listens on UDP <ip>:<port>. The door keys are the 10th column (16 hex digits) of the "door" lines of the data
 * file. A datagram that holds the key of one of them is answered, to the sender's address and port, with
 * 7E 5A 02 30 2F 0D; anything else gets no answer. A datagram holds a door's key when it is
 * the 8 key bytes themselves (what ParkingFragment_WiFi sends: the decrypted doorkey_16).
 */
public class DoorServer {

	static final byte[] OPENED = { 0x7E, 0x5A, 0x02, 0x30, 0x2F, 0x0D };

	public static void main(String[] args) throws IOException {
		List<byte[]> keys = new ArrayList<byte[]>();
		for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length >= 10 && "door".equals(f[0])) {
				keys.add(hex(f[9].trim()));
			}
		}
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(args[0], Integer.parseInt(args[1])));
		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			socket.receive(in);
			byte[] data = Arrays.copyOf(in.getData(), in.getLength());
			for (byte[] key : keys) {
				if (Arrays.equals(data, key)) {
					socket.send(new DatagramPacket(OPENED, OPENED.length, in.getSocketAddress()));
					break;
				}
			}
		}
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
