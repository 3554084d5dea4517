import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the public DNS servers 114.114.114.114 and 8.8.8.8, which can't be
 * reached from here. A UDP server on a loopback address that answers A queries from
 * a table of names to IPs, every record with the given TTL; an unknown name gets a
 * reply with no records.
 */
public class DnsServer {
	private final DatagramSocket socket;
	private final Map<String, String[]> table;
	private final int ttl;
	private final Thread thread = new Thread(this::serve);

	public DnsServer(String address, int port, Map<String, String[]> table, int ttl) throws IOException {
		this.table = table;
		this.ttl = ttl;
		socket = new DatagramSocket(new InetSocketAddress(address, port));
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		byte[] buf = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buf, buf.length);
				socket.receive(query);
				byte[] reply = answer(Arrays.copyOf(buf, query.getLength()));
				socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
			} catch (IOException e) {
				// the socket was closed
			}
		}
	}

	private byte[] answer(byte[] query) throws IOException {
		StringBuilder name = new StringBuilder();
		int pos = 12;
		while (query[pos] != 0) {
			if (name.length() > 0)
				name.append('.');
			name.append(new String(query, pos + 1, query[pos], "US-ASCII"));
			pos += query[pos] + 1;
		}
		String[] ips = table.getOrDefault(name.toString(), new String[0]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(query, 0, 2); // id
		// Always rcode 0, even for a name not in the table; a public resolver gives NXDOMAIN
		// (rcode 3) for a name that does not exist.
		out.writeShort(0x8180); // a response, recursion desired and available
		out.writeShort(1); // the question
		out.writeShort(ips.length);
		out.writeInt(0); // no authority or additional records
		out.write(query, 12, pos + 5 - 12); // name, type and class
		for (String ip : ips) {
			out.writeShort(0xc00c); // a pointer to the question's name
			out.writeInt(0x00010001); // type A, class IN
			out.writeInt(ttl);
			out.writeShort(4);
			out.write(InetAddress.getByName(ip).getAddress());
		}
		return bytes.toByteArray();
	}

	/** Returns once the port is free again. */
	public void close() {
		socket.close();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
